package app.model;

import java.sql.Timestamp;

/**
 * A teacher's comment message to a student's parent (table teacher_comment_messages). A Link2
 * (list record of kind 5): the inherited name holds the comment text, icon the poster's name and
 * timestamp the time it was last changed.
 */
public class TeacherComment extends Link2 {

    /** DateModified as stored, "yyyy-MM-dd HH:mm:ss". */
    public String dateModified;

    public String postUserDisplayName;

    public int appStudentId;

    public int isRead;

    /** OnTop: 1 when the comment is pinned to the top. */
    public int onTop;

    public TeacherComment(String content, String dateModified, String postUserDisplayName, int appStudentId, int isRead, int onTop,
                          Timestamp timestamp) {
        // As Link2 holds it: content, date, poster, student, isRead as the count, OnTop as the level.
        super(content, dateModified, postUserDisplayName, appStudentId, isRead, onTop, timestamp);
        this.dateModified = dateModified;
        this.postUserDisplayName = postUserDisplayName;
        this.appStudentId = appStudentId;
        this.isRead = isRead;
        this.onTop = onTop;
    }
}
