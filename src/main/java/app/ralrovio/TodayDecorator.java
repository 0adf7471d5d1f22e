/*
 * Colours the calendar's today date. shouldDecorate matches a day against todayDate by year, month
 * and day, and decorate adds the colour span. Both public fields must be set before the decorator
 * is added.
 */
package app.ralrovio;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import android.text.style.ForegroundColorSpan;

import androidx.fragment.app.FragmentActivity;

import com.ralravik.eclass.R;


public final class TodayDecorator implements DayViewDecorator {
    public CalendarDay todayDate;
    /**
     * Used to resolve the colour, so decorate throws if it is null.
     */
    public FragmentActivity activity;

    public TodayDecorator() {
    }

    @Override
    public void decorate(DayViewFacade decoratorFacade) {
        ForegroundColorSpan span = new ForegroundColorSpan(activity.getColor(R.color.lesson_attendance_today_color));
        // add the colour span to the day's view
        // addSpan keeps the span and marks the day as decorated.
        decoratorFacade.addSpan(span);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // The fields are compared one by one, so any CalendarDay with the same year, month and day
        // matches.
        return (day.getYear() == todayDate.getYear() &&
                day.getMonth() == todayDate.getMonth() &&
                day.getDay() == todayDate.getDay());
    }
}
