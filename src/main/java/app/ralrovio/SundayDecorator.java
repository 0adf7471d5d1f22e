/*
 * Colours every Sunday in the attendance calendar. shouldDecorate picks the days, and decorate
 * adds the colour span, reading the colour from the fragment's context at that time.
 */
package app.ralrovio;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import android.text.style.ForegroundColorSpan;

import com.ralravik.eclass.R;

import java.util.Calendar;

public final class SundayDecorator implements DayViewDecorator
{
    /**
     * getContext is read when decorate runs, so the fragment must be attached then; otherwise
     * getContext returns null.
     */
    public final RalroVioFragment fragment;

    public SundayDecorator(RalroVioFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void decorate(DayViewFacade decoratorFacade)
    {
        ForegroundColorSpan span = new ForegroundColorSpan(fragment.getContext().getColor(R.color.lesson_attendance_sun_color));
        // add the colour span to the day's view
        // addSpan keeps the span and marks the day as decorated.
        decoratorFacade.addSpan(span);
    }

    @Override
    public final boolean shouldDecorate(CalendarDay day)
    {
        // Calendar recomputes its fields only when get is called, so setting the day before the
        // month and year still yields the intended day. The time of day taken from getInstance has
        // no effect on the weekday.
        Calendar calendar = Calendar.getInstance();
        // CalendarDay counts months from 0, like Calendar.MONTH.
        calendar.set(Calendar.DATE, day.getDay());
        calendar.set(Calendar.MONTH, day.getMonth());
        calendar.set(Calendar.YEAR, day.getYear());
        return (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
    }
}
