package app.model;

/**
 * A person a group message member may reach, with the class or relation shown beside the name
 * (table group_target_user).
 */
public class GroupTargetRecord {

    /** AppUserInfoID of the person's group user info. */
    public int userInfoId;

    public int intranetUserId;

    public String schoolCode;

    public String userNameEn;

    public String userNameCh;

    public String classNameAndNumberEn;

    public String classNameAndNumberCh;

    public String relationEn;

    public String relationCh;

    /** UserType: 1 teacher, 2 parent, 3 other. */
    public int userType;

    public int targetType;

    public GroupTargetRecord(int userInfoId, int intranetUserId, String schoolCode, String userNameEn, String userNameCh,
                             String classNameAndNumberEn, String classNameAndNumberCh, String relationEn, String relationCh, int userType,
                             int targetType) {
        this.userInfoId = userInfoId;
        this.intranetUserId = intranetUserId;
        this.schoolCode = schoolCode;
        this.userNameEn = userNameEn;
        this.userNameCh = userNameCh;
        this.classNameAndNumberEn = classNameAndNumberEn;
        this.classNameAndNumberCh = classNameAndNumberCh;
        this.relationEn = relationEn;
        this.relationCh = relationCh;
        this.userType = userType;
        this.targetType = targetType;
    }
}
