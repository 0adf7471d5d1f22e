package app.calendar;

/**
 * The owner of a calendar day view that is told when a day is tapped. The day view reads the
 * calendar it belongs to from the listener itself.
 */
public interface DayClickListener {
}
