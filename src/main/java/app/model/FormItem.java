package app.model;

/**
 * A student's access right to one module (table module_access_right): RecordStatus 1 when the
 * module is on.
 */
public class FormItem {

    /** The module's name, e.g. "eNotice", "applyLeave". */
    public String moduleName;

    public int recordStatus;

    public int appStudentId;

    public FormItem(String moduleName, int recordStatus, int appStudentId) {
        this.moduleName = moduleName;
        this.recordStatus = recordStatus;
        this.appStudentId = appStudentId;
    }
}
