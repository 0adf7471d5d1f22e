package com.ralravik.eclass.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerTitleStrip;

import app.calendar.CalendarDayView;
import app.calendar.EventDetailFragment;
import app.calendar.MonthFragment;

import com.ralravik.eclass.AppStart;
import com.ralravik.eclass.MainScreenTest;
import com.ralravik.eclass.R;
import com.ralravik.eclass.StartApp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The school calendar from the drawer, refreshed from Harbour View Primary School's events 501-505
 * (December 2026 - January 2027); today is 2026-12-17, so page 12 is December 2026.
 */
public class CalendarJobTest extends MainScreenTest {

    private CalendarFragment calendar;

    @Before
    public void openCalendar() throws Exception {
        calendar = (CalendarFragment) openItem(R.id.nav_school_calendar, 3000);

        // The refresh button fetches the school's events; the service starts as the system starts it.
        ArrayList<View> refresh = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(refresh, "Refresh", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        refresh.get(0).performClick();
        Intent service = shadowOf(main).getNextStartedService();
        Robolectric.buildService(DateEventService.class, service).create().startCommand(0, 1);
        AppStart.idle(3000);
    }

    private MonthFragment month(int position) {
        CalendarFragment.pager.setCurrentItem(position);
        AppStart.idle(1000);
        return (MonthFragment) calendar.adapter.instantiateItem(CalendarFragment.pager, position);
    }

    /** The month name the title strip shows: its middle text, the current page's title. */
    private String shownMonth() {
        PagerTitleStrip strip = calendar.getView().findViewById(R.id.pager_title_strip);
        return ((TextView) strip.getChildAt(1)).getText().toString();
    }

    /** The cell of that day of the month's own days. */
    private static CalendarDayView cell(MonthFragment month, int day) {
        for (Object cell : month.dayViews) {
            CalendarDayView view = (CalendarDayView) cell;
            if (view.month == month.month && view.day == day) return view;
        }
        throw new AssertionError("no cell for day " + day);
    }

    /** The titles the month's event list shows. */
    private static List<String> events(MonthFragment month) {
        ListView list = month.rootView.findViewById(R.id.date_event_list);
        ListAdapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void monthsShowTheSchoolsEvents() throws Exception {
        assertEquals(12, CalendarFragment.pager.getCurrentItem());
        MonthFragment december = month(12);
        assertEquals("2026/12", shownMonth());
        assertEquals(2026, december.year);
        assertEquals(11, december.month);
        assertEquals(Arrays.asList("Term test ends", "Christmas concert", "Christmas Day", "Winter holiday"), events(december));
        // Today's cell carries its cycle day.
        assertEquals("Day 3", cell(december, 17).subText);
        if (System.getProperty("screens") != null) StartApp.save(main, "calendar_december");

        MonthFragment january = month(13);
        assertEquals("2027/01", shownMonth());
        assertEquals(2027, january.year);
        assertEquals(Arrays.asList("Sports day"), events(january));

        MonthFragment november = month(11);
        assertEquals(10, november.month);
        assertEquals(Arrays.asList(main.getString(R.string.no_event)), events(november));
    }

    @Test
    public void aDayShowsItsEventAndItsDetails() throws Exception {
        MonthFragment december = month(12);
        CalendarDayView day = cell(december, 22);
        long now = SystemClock.uptimeMillis();
        day.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        day.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        AppStart.idle(500);
        assertEquals(Arrays.asList("Christmas concert"), events(december));

        ListView list = december.rootView.findViewById(R.id.date_event_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppStart.idle(2000);
        EventDetailFragment detail = (EventDetailFragment) shown();
        View shown = detail.getView();
        assertEquals("Christmas concert", ((TextView) shown.findViewById(R.id.Calendar_Title)).getText().toString());
        assertEquals("2026-12-22", ((TextView) shown.findViewById(R.id.Calendar_date)).getText().toString());
        assertEquals(main.getString(R.string.school_event), ((TextView) shown.findViewById(R.id.Calendar_eventtype)).getText().toString());
        assertEquals("School hall", ((TextView) shown.findViewById(R.id.Calendar_venue)).getText().toString());
        assertEquals("Pupils sing and play for parents.\nDoors open at 2:15 pm.",
                ((TextView) shown.findViewById(R.id.Calendar_content)).getText().toString());
        if (System.getProperty("screens") != null) StartApp.save(main, "calendar_event");
    }
}
