package app.model;

import java.sql.Timestamp;
import java.util.Date;

/**
 * A push message (notification) sent to a student's parent (table push_message). A list record of
 * kind 0: the inherited name holds the title, remark the content and timestamp the time sent.
 */
public class PushMessage extends BaseRecord {

    /** MessageID, the row id (0 until inserted). */
    public int messageId;

    public int appStudentId;

    public String schoolCode;

    /** IntranetReferenceID: the message's id on the school's server. */
    public int intranetReferenceId;

    public int isRead;

    public int isReadStatusSent;

    public int isDeleted;

    /** FromModule: the module the message tells about (e.g. "eNotice"), or empty. */
    public String fromModule;

    public String moduleRecordId;

    public int hkusphRecordEntered;

    public String attachmentUrl;

    public int responseNoted;

    public Date responseNotedTime;

    public int isImportant;

    public int isStarred;

    public int isPinned;

    public String meetingUrl;

    public String fileAttachmentUrl;

    public String fileName;

    /** CategoryID, or -1 for none. */
    public int categoryId;

    public PushMessage(int messageId, int appStudentId, String schoolCode, int intranetReferenceId, String title, String content,
                       Timestamp timeStamp, int isRead, int isReadStatusSent, int isDeleted, String fromModule, String moduleRecordId,
                       int hkusphRecordEntered, String attachmentUrl, int responseNoted, Date responseNotedTime, int isImportant,
                       int isStarred, int isPinned, String meetingUrl, String fileAttachmentUrl, String fileName, int categoryId) {
        super(0);
        this.messageId = messageId;
        this.appStudentId = appStudentId;
        this.schoolCode = schoolCode;
        this.intranetReferenceId = intranetReferenceId;
        this.name = title;
        this.remark = content;
        this.timestamp = timeStamp;
        this.isRead = isRead;
        this.isReadStatusSent = isReadStatusSent;
        this.isDeleted = isDeleted;
        this.fromModule = fromModule;
        this.moduleRecordId = moduleRecordId;
        this.hkusphRecordEntered = hkusphRecordEntered;
        this.attachmentUrl = attachmentUrl;
        this.responseNoted = responseNoted;
        this.responseNotedTime = responseNotedTime;
        this.isImportant = isImportant;
        this.isStarred = isStarred;
        this.isPinned = isPinned;
        this.meetingUrl = meetingUrl;
        this.fileAttachmentUrl = fileAttachmentUrl;
        this.fileName = fileName;
        this.categoryId = categoryId;
    }

    /** A message that is not deleted (isDeleted 0). */
    public PushMessage(int messageId, int appStudentId, String schoolCode, int intranetReferenceId, String title, String content,
                       Timestamp timeStamp, int isRead, int isReadStatusSent, String fromModule, String moduleRecordId,
                       int hkusphRecordEntered, String attachmentUrl, int responseNoted, Date responseNotedTime, int isImportant,
                       int isStarred, int isPinned, String meetingUrl, String fileAttachmentUrl, String fileName, int categoryId) {
        this(messageId, appStudentId, schoolCode, intranetReferenceId, title, content, timeStamp, isRead, isReadStatusSent, 0,
                fromModule, moduleRecordId, hkusphRecordEntered, attachmentUrl, responseNoted, responseNotedTime, isImportant,
                isStarred, isPinned, meetingUrl, fileAttachmentUrl, fileName, categoryId);
    }

    /**
     * A message just received from the server, not stored yet: messageId 0, unread, read status
     * not sent, not deleted, no HKUSPH record. Note that isPinned comes before isStarred here.
     */
    public PushMessage(int appStudentId, String schoolCode, int intranetReferenceId, String title, String content, Timestamp timeStamp,
                       String fromModule, String moduleRecordId, String attachmentUrl, int responseNoted, Date responseNotedTime,
                       int isImportant, int isPinned, int isStarred, String meetingUrl, String fileAttachmentUrl, String fileName,
                       int categoryId) {
        this(0, appStudentId, schoolCode, intranetReferenceId, title, content, timeStamp, 0, 0, 0, fromModule, moduleRecordId, 0,
                attachmentUrl, responseNoted, responseNotedTime, isImportant, isStarred, isPinned, meetingUrl, fileAttachmentUrl,
                fileName, categoryId);
    }
}
