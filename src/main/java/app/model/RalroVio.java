package app.model;

/**
 * A student's attendance at one lesson (table lesson_attendance): the lesson, where and when it
 * was, and the attendance status with its name and reason.
 */
public class RalroVio {

    public int lessonNum;

    /** DutyStatus: the attendance status code of the lesson. */
    public int status;

    public String statusName;

    public String subjectNameEng;

    public String subjectNameCh;

    public String lessonDate;

    public String lessonTime;

    public String locationCh;

    public String locationEng;

    public String reason;

    public RalroVio(int lessonNum, int status, String statusName, String subjectNameEng, String subjectNameCh, String lessonDate,
                    String lessonTime, String locationCh, String locationEng, String reason) {
        this.lessonNum = lessonNum;
        this.status = status;
        this.statusName = statusName;
        this.subjectNameEng = subjectNameEng;
        this.subjectNameCh = subjectNameCh;
        this.lessonDate = lessonDate;
        this.lessonTime = lessonTime;
        this.locationCh = locationCh;
        this.locationEng = locationEng;
        this.reason = reason;
    }
}
