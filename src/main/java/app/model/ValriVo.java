package app.model;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A ValriVo (daily care) record of a student (table medical_caring). A list record of kind 7: the
 * inherited name is the line shown for it, the status name for a "bowel" record and "BehaviourOne
 * - BehaviourTwo" for any other; timestamp is midnight of the record date.
 */
public class ValriVo extends BaseRecord {

    /** AppValriVoID, the row id (0 until inserted). */
    public int valriVoId;

    /** RecordID on the school's server. */
    public int recordId;

    public String recordDate;

    public String recordTime;

    public String statusName;

    /** Charactor: the kind of record, "bowel", "sleep", "meal" or "log". */
    public String charactor;

    public String color;

    public String behaviourOne;

    public String behaviourTwo;

    /** MealSection of a "meal" record, e.g. "Breakfast", "Lunch", "Dinner". */
    public String mealSection;

    public String duration;

    public String url;

    public int studentId;

    public ValriVo(int valriVoId, int recordId, String recordDate, String recordTime, String statusName, String charactor, String color,
                   String behaviourOne, String behaviourTwo, String mealSection, String duration, String url, int studentId) {
        super(7);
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
        this.name = "bowel".equals(charactor) ? statusName : behaviourOne + " - " + behaviourTwo;
        // An unreadable date leaves the current time.
        Date date = new Date();
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(recordDate + " 00:00:00");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.timestamp = new Timestamp(date.getTime());
    }
}
