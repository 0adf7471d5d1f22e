package app.model;

/**
 * A leave reason the school offers for a student (table leave_reason), in Chinese (method) and
 * English (methodEng). MethodID 0 is the free-text "other" reason.
 */
public class ReasonItem {

    public int studentId;

    public String method;

    public int methodId;

    public String methodEng;

    public ReasonItem(int studentId, String method, int methodId, String methodEng) {
        this.studentId = studentId;
        this.method = method;
        this.methodId = methodId;
        this.methodEng = methodEng;
    }
}
