// Stand-in for material-calendarview's OnDateSelectedListener: told of a day the user taps.
package com.prolificinteractive.materialcalendarview;

public interface OnDateSelectedListener {
    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
