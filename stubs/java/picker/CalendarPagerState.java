// Stand-in for material-calendarview's MaterialCalendarView paging state (private fields in
// com.prolificinteractive.materialcalendarview.MaterialCalendarView; its arrow click listener is
// merged into app.background.ClickHandler kind 9): the two arrow buttons and the month pager.
package picker;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CalendarPagerState {
    public final View buttonPast;
    public final View buttonFuture;
    public final ViewPager pager;

    public CalendarPagerState(View buttonPast, View buttonFuture, ViewPager pager) {
        this.buttonPast = buttonPast;
        this.buttonFuture = buttonFuture;
        this.pager = pager;
    }
}
