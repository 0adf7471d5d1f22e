package app.model;

/**
 * A ValriVo (daily care) record of a student (table valrivo).
 */
public class ValriVo {

    /** AppValriVoID, the row id (0 until inserted). */
    public int valriVoId;

    /** RecordID on the school's server. */
    public int recordId;

    public String recordDate;

    public String recordTime;

    public String statusName;

    public String charactor;

    public String color;

    public String behaviourOne;

    public String behaviourTwo;

    public String mealSection;

    public String duration;

    public String url;

    public int studentId;

    public ValriVo(int valriVoId, int recordId, String recordDate, String recordTime, String statusName, String charactor, String color,
                   String behaviourOne, String behaviourTwo, String mealSection, String duration, String url, int studentId) {
        this.valriVoId = valriVoId;
        this.recordId = recordId;
        this.recordDate = recordDate;
        this.recordTime = recordTime;
        this.statusName = statusName;
        this.charactor = charactor;
        this.color = color;
        this.behaviourOne = behaviourOne;
        this.behaviourTwo = behaviourTwo;
        this.mealSection = mealSection;
        this.duration = duration;
        this.url = url;
        this.studentId = studentId;
    }
}
