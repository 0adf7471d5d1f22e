package app.model;

/**
 * One school day of a student's attendance as kept in table galmevo: the morning and afternoon
 * status codes, the leave status, the session times and late minutes, and the month totals that
 * every day row of the month carries.
 */
public class AttendanceRecord {

    public int appStudentId;
    public int year;
    public int month;
    public int day;
    public int amStatus;
    public int pmStatus;
    public int leaveStatus;
    public String amTimeString;
    public String pmTimeString;
    public int amLateMinutes;
    public int pmLateMinutes;
    public float lateCount;
    public float outingCount;
    public float earlyLeaveCount;
    public float absentCount;
    /** Negative when the school sent no present count. */
    public float presentCount;

    public AttendanceRecord() {
    }

    public AttendanceRecord(int appStudentId, int year, int month, int day, int amStatus, int pmStatus, int leaveStatus,
                            String amTimeString, String pmTimeString, int amLateMinutes, int pmLateMinutes,
                            float lateCount, float outingCount, float earlyLeaveCount, float absentCount, float presentCount) {
        this.appStudentId = appStudentId;
        this.year = year;
        this.month = month;
        this.day = day;
        this.amStatus = amStatus;
        this.pmStatus = pmStatus;
        this.leaveStatus = leaveStatus;
        this.amTimeString = amTimeString;
        this.pmTimeString = pmTimeString;
        this.amLateMinutes = amLateMinutes;
        this.pmLateMinutes = pmLateMinutes;
        this.lateCount = lateCount;
        this.outingCount = outingCount;
        this.earlyLeaveCount = earlyLeaveCount;
        this.absentCount = absentCount;
        this.presentCount = presentCount;
    }
}
