package app.model;

import java.sql.Timestamp;

/**
 * A school calendar event of a student (table date_event).
 */
public class CalendarEvent {

    /** AppEventID, the row id (0 when not known). */
    public int appEventId;

    /** IntranetEventID: the event's id on the school's server. */
    public int eventId;

    public int studentId;

    /** EventType: "PH" public holiday, "SH" school holiday, "SE" school event, "AE" academic event, "GE" group event. */
    public String eventType;

    public Timestamp date;

    public String title;

    public String description;

    public String venue;

    public String nature;

    public CalendarEvent(int eventId, int studentId, String eventType, Timestamp date, String title, String description, String venue,
                         String nature) {
        this(eventId, studentId, eventType, date, title, description, venue, nature, 0);
    }

    public CalendarEvent(int eventId, int studentId, String eventType, Timestamp date, String title, String description, String venue,
                         String nature, int appEventId) {
        this.eventId = eventId;
        this.studentId = studentId;
        this.eventType = eventType;
        this.date = date;
        this.title = title;
        this.description = description;
        this.venue = venue;
        this.nature = nature;
        this.appEventId = appEventId;
    }
}
