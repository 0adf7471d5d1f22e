// Stand-in for material-calendarview 2.x's WeekDayFormatter (minified as U7.d_2; only 1.4.3 is
// served, with another signature): the label of a day of the week.
package U7;

import org.threeten.bp.DayOfWeek;

public interface WeekDayFormatter {
    CharSequence format(DayOfWeek dayOfWeek);
}
