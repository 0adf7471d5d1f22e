package app.ralrovio;

import T7.b_2;
import T7.i_2;
import T7.j_2;

import android.text.style.ForegroundColorSpan;

import androidx.fragment.app.FragmentActivity;

import com.ralravik.eclass.R;

import java.util.LinkedList;

/**
 * Colours the single day equal to todayDate. todayDate and activity must be set before the
 * calendar uses this decorator.
 */
public final class TodayDecorator implements i_2 {
    public b_2 todayDate;
    public FragmentActivity activity;

    public TodayDecorator() {
    }

    @Override
    public void a(M0.c_2 decoratorFacade) {
        ForegroundColorSpan span = new ForegroundColorSpan(activity.getColor(R.color.lesson_attendance_today_color));
        // add the colour span to the day's view
        LinkedList spans = (LinkedList) decoratorFacade.b;
        if (spans != null) {
            spans.add(new j_2(span));
            decoratorFacade.a = true;
        }
    }

    @Override
    public boolean b(b_2 day) {
        // Compares the three fields one by one, so an equal day held in another instance still
        // matches.
        return (day.a.a == todayDate.a.a &&
                day.a.b == todayDate.a.b &&
                day.a.c == todayDate.a.c);
    }
}
