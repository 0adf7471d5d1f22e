/*
 * Holds one leave application as public fields; the full constructor passes every value but the
 * row id to the shorter one and then sets appLeaveRecordId, so each other field is assigned in one
 * place only.
 */
package app.model;

/**
 * A leave application of a student (table leave_record).
 */
public class LeaveRecord {

    /** AppLeaveRecordID, the row id (0 until inserted). */
    public int appLeaveRecordId;

    public int studentId;

    /** RecordID on the school's server. */
    public int recordId;

    /**
     * The application, start and end dates are strings in whatever form the caller supplies;
     * nothing here parses or checks them, and start and end each carry their own type string and
     * session int.
     */
    public String applicationDate;

    public int attendanceType;

    public String startDate;

    public String startDateType;

    public String endDate;

    public String endDateType;

    public int startSession;

    public int endSession;

    /** Duration in days. */
    public float duration;

    /**
     * The leave type's id and name are kept side by side; nothing here ties the name to the id, so
     * callers set both together.
     */
    public int leaveTypeId;

    public String leaveTypeName;

    public String reason;

    /**
     * rejectReason sits beside reason; approvalStatus and documentStatus are separate int codes
     * whose values this class does not define.
     */
    public String rejectReason;

    public int approvalStatus;

    public int documentStatus;

    /** MethodID and Method: how the supporting document is delivered. */
    public int methodId;

    public String method;

    /** RecordModifyTime and RecordModifyUser (empty when not known). */
    public String modifyTime;

    public String modifyUser;

    /**
     * Runs the shorter constructor first, since Java requires a this(...) call to come first, then
     * overwrites the 0 it left in appLeaveRecordId; the other 21 arguments are passed on in the
     * same order.
     */
    public LeaveRecord(int appLeaveRecordId, int studentId, int recordId, String applicationDate, int attendanceType, String startDate,
                       String startDateType, String endDate, String endDateType, int startSession, int endSession, float duration,
                       int leaveTypeId, String leaveTypeName, String reason, String rejectReason, int approvalStatus, int documentStatus,
                       int methodId, String method, String modifyTime, String modifyUser) {
        this(studentId, recordId, applicationDate, attendanceType, startDate, startDateType, endDate, endDateType, startSession,
                endSession, duration, leaveTypeId, leaveTypeName, reason, rejectReason, approvalStatus, documentStatus, methodId, method,
                modifyTime, modifyUser);
        this.appLeaveRecordId = appLeaveRecordId;
    }

    /** Leaves appLeaveRecordId at 0 until the row is inserted. */
    public LeaveRecord(int studentId, int recordId, String applicationDate, int attendanceType, String startDate, String startDateType,
                       String endDate, String endDateType, int startSession, int endSession, float duration, int leaveTypeId,
                       String leaveTypeName, String reason, String rejectReason, int approvalStatus, int documentStatus, int methodId,
                       String method, String modifyTime, String modifyUser) {
        // Every field but appLeaveRecordId is set here, one per argument; many neighbouring
        // parameters share a type, so an argument in the wrong slot still compiles.
        this.studentId = studentId;
        this.recordId = recordId;
        this.applicationDate = applicationDate;
        this.attendanceType = attendanceType;
        this.startDate = startDate;
        this.startDateType = startDateType;
        this.endDate = endDate;
        this.endDateType = endDateType;
        this.startSession = startSession;
        this.endSession = endSession;
        this.duration = duration;
        this.leaveTypeId = leaveTypeId;
        this.leaveTypeName = leaveTypeName;
        this.reason = reason;
        this.rejectReason = rejectReason;
        this.approvalStatus = approvalStatus;
        this.documentStatus = documentStatus;
        this.methodId = methodId;
        this.method = method;
        this.modifyTime = modifyTime;
        this.modifyUser = modifyUser;
    }
}
