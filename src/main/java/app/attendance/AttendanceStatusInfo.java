package app.attendance;

/**
 * Today's attendance of a student as the home header shows it, read from table
 * student_attendance by HomeFeedTask: the status codes ("arrival,leave", for example "T,ELAM"),
 * the arrival and leave times, the lunch out and back times, and whether the lunch times are
 * shown (detailedMode, column showLunchTimeInOutAtHomepage). A time of "---" means none was
 * recorded.
 */
public final class AttendanceStatusInfo {
    public String statusCodes;
    public String arriveTime;
    public String leaveTime;
    /** The lunch out time. */
    public String arriveRemark;
    /** The lunch back time. */
    public String leaveRemark;
    public boolean detailedMode;
}
