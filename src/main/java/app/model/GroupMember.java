package app.model;

/**
 * Links a user (AppUserInfoID) to a message group (AppMessageGroupID), with the member's type
 * (table group_member).
 */
public class GroupMember {

    /** AppGroupMemberID, the row id (0 until inserted). */
    public int id;

    public String memberType;

    /** AppUserInfoID of the member. */
    public int userId;

    /** AppMessageGroupID of the group. */
    public int groupId;

    public GroupMember(String memberType, int id, int userId, int groupId) {
        this.memberType = memberType;
        this.id = id;
        this.userId = userId;
        this.groupId = groupId;
    }

    /** Leaves id at 0 until the row is inserted. */
    public GroupMember(String memberType, int userId, int groupId) {
        this(memberType, 0, userId, groupId);
    }

    public int getUserId() {
        return userId;
    }
}
