package app.model;

/**
 * A leave type the school offers for a student (table leave_type).
 */
public class DatabaseOpenHelper {

    public int studentId;

    public int leaveTypeId;

    public String leaveTypeName;

    public DatabaseOpenHelper(int studentId, int leaveTypeId, String leaveTypeName) {
        this.studentId = studentId;
        this.leaveTypeId = leaveTypeId;
        this.leaveTypeName = leaveTypeName;
    }
}
