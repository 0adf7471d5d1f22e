/*
 * Holds one day's bus record as public fields set only by the single constructor, which copies all
 * sixteen arguments in declaration order with no checks.
 */
package app.model;

import java.sql.Timestamp;

/**
 * A day's school bus riding record of a student (table school_bus_record): the ride to school
 * (attend) and the ride home (leave). A time not taken is null.
 */
public class BusRecord {

    /**
     * The student id comes before the row id appSchoolBusRecordId, both among the fields and as
     * the constructor's first two ints, so the two are easy to swap unnoticed.
     */
    public int appStudentId;

    /** AppSchoolBusRecordID, the row id. */
    public int appSchoolBusRecordId;

    public Timestamp date;

    /**
     * The four ride times follow one pattern: the attend pair first, then the leave pair, each
     * with arrive before take, in both field and argument order.
     */
    public Timestamp attendArriveTime;

    public Timestamp attendTakeTime;

    public Timestamp leaveArriveTime;

    public Timestamp leaveTakeTime;

    public String attendReason;

    public String attendRidingLocation;

    public String attendSchoolBusLine;

    public String leaveReason;

    public String leaveRidingLocation;

    public String leaveSchoolBusLine;

    /**
     * Three separate int codes: one status per ride and recordStatus for the whole row; their
     * values are not defined in this class.
     */
    public int attendStatus;

    public int leaveStatus;

    public int recordStatus;

    /**
     * Arguments are assigned as given, so the Timestamp objects passed in are the same objects the
     * record holds.
     */
    public BusRecord(int appStudentId, int appSchoolBusRecordId, Timestamp date, Timestamp attendArriveTime, Timestamp attendTakeTime,
                     Timestamp leaveArriveTime, Timestamp leaveTakeTime, String attendReason, String attendRidingLocation,
                     String attendSchoolBusLine, String leaveReason, String leaveRidingLocation, String leaveSchoolBusLine,
                     int attendStatus, int leaveStatus, int recordStatus) {
        this.appStudentId = appStudentId;
        this.appSchoolBusRecordId = appSchoolBusRecordId;
        this.date = date;
        this.attendArriveTime = attendArriveTime;
        this.attendTakeTime = attendTakeTime;
        this.leaveArriveTime = leaveArriveTime;
        this.leaveTakeTime = leaveTakeTime;
        this.attendReason = attendReason;
        this.attendRidingLocation = attendRidingLocation;
        this.attendSchoolBusLine = attendSchoolBusLine;
        this.leaveReason = leaveReason;
        this.leaveRidingLocation = leaveRidingLocation;
        this.leaveSchoolBusLine = leaveSchoolBusLine;
        this.attendStatus = attendStatus;
        this.leaveStatus = leaveStatus;
        this.recordStatus = recordStatus;
    }
}
