package app.model;

import java.sql.Timestamp;

/**
 * A school bus leave application of a student (table school_bus_apply_leave): the day, the shift
 * not ridden and the reason.
 */
public class BusLeaveRecord {

    /** AppSchoolBusApplyLeaveID, the row id (0 until inserted). */
    public int appSchoolBusApplyLeaveId;

    public int studentId;

    /** BusApplyLeaveID on the school's server (-1 while not sent). */
    public int busApplyLeaveId;

    public Timestamp date;

    public String reason;

    public int shift;

    public BusLeaveRecord() {
    }

    public BusLeaveRecord(int appSchoolBusApplyLeaveId, int studentId, int busApplyLeaveId, Timestamp date, String reason, int shift) {
        this.appSchoolBusApplyLeaveId = appSchoolBusApplyLeaveId;
        this.studentId = studentId;
        this.busApplyLeaveId = busApplyLeaveId;
        this.date = date;
        this.reason = reason;
        this.shift = shift;
    }
}
