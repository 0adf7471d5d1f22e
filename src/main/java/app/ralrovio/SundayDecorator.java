package app.ralrovio;

import T7.b_2;
import T7.i_2;
import T7.j_2;

import android.text.style.ForegroundColorSpan;

import com.ralravik.eclass.R;

import java.util.Calendar;
import java.util.LinkedList;

/**
 * Colours every Sunday with the Sunday colour.
 */
public final class SundayDecorator implements i_2
{
    public final RalroVioFragment fragment;

    public SundayDecorator(RalroVioFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void a(M0.c_2 decoratorFacade)
    {
        ForegroundColorSpan span = new ForegroundColorSpan(fragment.getContext().getColor(R.color.lesson_attendance_sun_color));
        // add the colour span to the day's view
        LinkedList spans = (LinkedList) decoratorFacade.b;
        // The span is added, and the flag set, only when the span list exists.
        if (spans != null) {
            spans.add(new j_2(span));
            decoratorFacade.a = true;
        }
    }

    @Override
    public final boolean b(b_2 day)
    {
        Calendar calendar = Calendar.getInstance();
        // The month is 1-based here and 0-based in Calendar, so 3 becomes Calendar.MONTH 2, March.
        calendar.set(Calendar.DATE, day.a.c);
        calendar.set(Calendar.MONTH, day.a.b - 1);
        calendar.set(Calendar.YEAR, day.a.a);
        return (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
    }
}
