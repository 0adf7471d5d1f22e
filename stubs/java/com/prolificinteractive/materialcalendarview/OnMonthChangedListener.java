// Stand-in for material-calendarview's OnMonthChangedListener: told of the month the calendar turns to.
package com.prolificinteractive.materialcalendarview;

public interface OnMonthChangedListener {
    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
