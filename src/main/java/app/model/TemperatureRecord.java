package app.model;

/**
 * A body-temperature (and health-code / rapid-test) record of a student (table
 * temperature_record).
 */
public class TemperatureRecord {

    /** AppTemperatureRecordID, the row id (0 until inserted). */
    public int appTemperatureRecordId;

    public int appStudentId;

    /** RecordID on the school's server. */
    public int recordId;

    public String date;

    public String time;

    public String temperatureValue;

    public int canEdit;

    public int healthCodeRecordId;

    public int healthCodeCanEdit;

    public int rapidStatus;

    public TemperatureRecord(int appTemperatureRecordId, int appStudentId, int recordId, String date, String time, String temperatureValue,
                             int canEdit, int healthCodeRecordId, int healthCodeCanEdit, int rapidStatus) {
        this.appTemperatureRecordId = appTemperatureRecordId;
        this.appStudentId = appStudentId;
        this.recordId = recordId;
        this.date = date;
        this.time = time;
        this.temperatureValue = temperatureValue;
        this.canEdit = canEdit;
        this.healthCodeRecordId = healthCodeRecordId;
        this.healthCodeCanEdit = healthCodeCanEdit;
        this.rapidStatus = rapidStatus;
    }

    /** A record entered on the form, not stored yet: no ids, not editable, no health code record. */
    public TemperatureRecord(int appStudentId, int rapidStatus, String date, String time, String temperatureValue) {
        this(0, appStudentId, 0, date, time, temperatureValue, 0, 0, 0, rapidStatus);
    }
}
