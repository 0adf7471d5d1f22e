package app.model;

/**
 * A student's leave application settings of the school (table leave_setting). The int flags are 1
 * for on.
 */
public class LeaveApply {

    public int appStudentId;

    /** IsRequireDocument: a supporting document must follow the application. */
    public int isRequireDocument;

    /** DocumentSubmitWithinDay: days after the application within which the document is due. */
    public int documentSubmitWithinDay;

    public String documentSubmitRemarks;

    public int isRequirePassword;

    public int hideAddAttachmentButton;

    /** ApplyLeaveCutOffTimingAM / PM, e.g. "08:00": the latest time to apply for the next day. */
    public String applyLeaveCutOffTimingAm;

    public String applyLeaveCutOffTimingPm;

    /** DaysBeforeApplyLeave: how many days ahead a leave must be applied for (0 for none). */
    public int daysBeforeApplyLeave;

    public int enableApplyLeaveCutOffTiming;

    /** HideAMPM: leave is taken in whole days only. */
    public int hideAmPm;

    /** MaxApplyLeaveDay: the longest leave in days (0 for no limit). */
    public int maxApplyLeaveDay;

    /** EnableApplyLeaveHomeworkPassSetting: a homework delivery method is chosen. */
    public int enableApplyLeaveHomeworkPassSetting;

    public int enableApplyLeaveReasonSetting;

    public int enableLeaveType;

    public int allowPastDateApplyLeave;
}
