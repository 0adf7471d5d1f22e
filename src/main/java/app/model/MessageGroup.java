package app.model;

import java.util.Date;

/**
 * A message group of group messaging (table message_group), as seen by one app user.
 */
public class MessageGroup {

    /** AppMessageGroupID, the row id (0 until inserted). */
    public int id;

    public String chineseName;

    public String englishName;

    /** The group's GroupID on the school's server. */
    public int groupId;

    public Date latestMessageDate;

    /** AppUserInfoID of the app user this group row belongs to. */
    public int userId;

    public String schoolCode;

    public int communicationMode;

    public int groupType;

    public int apiVersion;

    /** GroupUserType: OneToOneUserType, 1 teacher, 2 parent, 3 other, 0 none. */
    public int userType;

    /** IsAllowMemberReply (CanReply): 1 when members may reply. */
    public int allowMemberReply;

    /** IsArchive: 1 when archived. */
    public int archive;

    /** AllowReplyTime (ReplyLimit) in minutes after the latest message; 0 for no limit. */
    public int replyTime;

    /** 1 while the group is ticked in a list where groups are chosen (not stored). */
    public int selected;

    public MessageGroup(int id, String chineseName, String englishName, int groupId, Date latestMessageDate, int userId, String schoolCode,
                        int communicationMode, int groupType, int apiVersion, int userType, int allowMemberReply, int archive, int replyTime) {
        this.id = id;
        this.chineseName = chineseName;
        this.englishName = englishName;
        this.groupId = groupId;
        this.latestMessageDate = latestMessageDate;
        this.userId = userId;
        this.schoolCode = schoolCode;
        this.communicationMode = communicationMode;
        this.groupType = groupType;
        this.apiVersion = apiVersion;
        this.userType = userType;
        this.allowMemberReply = allowMemberReply;
        this.archive = archive;
        this.replyTime = replyTime;
    }

    /** A group not stored yet: id 0 and no latest message date. */
    public MessageGroup(String chineseName, String englishName, int groupId, int userId, String schoolCode,
                        int communicationMode, int groupType, int apiVersion, int userType, int allowMemberReply, int archive, int replyTime) {
        this(0, chineseName, englishName, groupId, null, userId, schoolCode, communicationMode, groupType, apiVersion, userType,
                allowMemberReply, archive, replyTime);
    }
}
