package app.model;

/**
 * A user known to group messaging (table group_message_user_info): a member of a message group or
 * the app's own user.
 */
public class GroupUserInfo {

    /** AppUserInfoID, the row id (0 until inserted). */
    public int id;

    public String chineseName;

    public String englishName;

    /** The user's IntranetUserID at the school. */
    public int intranetUserId;

    /** RecordType, e.g. "P" parent, "T" teacher; "TEMP" for a stand-in of a removed member. */
    public String recordType;

    /** AppParentID of the app's parent account this user belongs to (0 if none). */
    public int parentId;

    public String schoolCode;

    public GroupUserInfo(int id, String chineseName, String englishName, int intranetUserId, String recordType, int parentId, String schoolCode) {
        this.id = id;
        this.chineseName = chineseName;
        this.englishName = englishName;
        this.intranetUserId = intranetUserId;
        this.recordType = recordType;
        this.parentId = parentId;
        this.schoolCode = schoolCode;
    }

    /** Leaves id at 0 until the row is inserted. */
    public GroupUserInfo(int intranetUserId, int parentId, String chineseName, String englishName, String recordType, String schoolCode) {
        this(0, chineseName, englishName, intranetUserId, recordType, parentId, schoolCode);
    }

    public String getChineseName() {
        return chineseName;
    }

    public String getEnglishName() {
        return englishName;
    }

    /** The IntranetUserID, which tells whether two infos are the same person. */
    public int getUserId() {
        return intranetUserId;
    }

    /** The school code, which with the intranet user id keys the user's stored settings. */
    public String getUserKey() {
        return schoolCode;
    }
}
