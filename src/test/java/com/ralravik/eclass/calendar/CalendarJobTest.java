/*
 * Drives the school calendar screen under Robolectric and checks what it shows against the seed
 * events. Before each test it opens the calendar from the drawer and clicks the Refresh control.
 * It then runs by hand the service that click asked to start, so the events are loaded before any
 * check. Each test moves the month pager, takes that page's MonthFragment from the adapter, and
 * compares the title strip, day cells and event list with titles worked out from EVENTS relative
 * to TODAY. The fields and the static CalendarFragment.pager are the state these steps share.
 */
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

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The school calendar from the drawer, refreshed from Harbour View Primary School's events 501-505,
 * which the seed dates from the day the server starts; page 12 is this month.
 */
public class CalendarJobTest extends MainScreenTest {

    /**
     * Read once when the class loads; every expected date is an offset from it, so the checks
     * follow the day the tests run rather than a fixed calendar.
     */
    private static final LocalDate TODAY = LocalDate.now();
    /** The seed's events: days from today, title. */
    private static final Object[][] EVENTS = {
        {1, "Term test ends"}, {5, "Christmas concert"}, {8, "Christmas Day"}, {11, "Winter holiday"}, {29, "Sports day"},
    };

    /**
     * Set afresh by openCalendar before each test.
     */
    private CalendarFragment calendar;

    @Before
    public void openCalendar() throws Exception {
        // Casts the fragment openItem returns for the calendar drawer entry; any other fragment
        // there fails setup with a ClassCastException.
        calendar = (CalendarFragment) openItem(R.id.nav_school_calendar, 3000);

        // The refresh button fetches the school's events; the service starts as the system starts it.
        ArrayList<View> refresh = new ArrayList<>();
        // With FIND_VIEWS_WITH_CONTENT_DESCRIPTION the search matches content descriptions, not
        // visible text; if no view matches, get(0) throws and setup fails.
        main.getWindow().getDecorView().findViewsWithText(refresh, "Refresh", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        refresh.get(0).performClick();
        // Robolectric records a started service instead of running it, so the intent the click
        // sent is taken here and the service is built and started with it (flags 0, start id 1);
        // the idle then lets its results reach the calendar.
        Intent service = shadowOf(main).getNextStartedService();
        Robolectric.buildService(DateEventService.class, service).create().startCommand(0, 1);
        AppStart.idle(3000);
    }

    private MonthFragment month(int position) {
        // The pager is moved and idled first so it has built the page before the adapter is asked
        // for the fragment at that position.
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
        // dayViews can hold cells of the neighbouring months' overflow days; matching view.month
        // to the fragment's 0-based month keeps only this month's own, so a day number shown twice
        // in the grid resolves to the right cell.
        for (Object cell : month.dayViews) {
            CalendarDayView view = (CalendarDayView) cell;
            if (view.month == month.month && view.day == day) return view;
        }
        // Fails the test with the day number when the grid has no such cell of this month.
        throw new AssertionError("no cell for day " + day);
    }

    private static void tap(View cell) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart with one down time, reach the cell as a
        // short tap; the idle after them lets the event list update.
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        AppStart.idle(500);
    }

    /** The titles the month's event list shows. */
    private static List<String> events(MonthFragment month) {
        ListView list = month.rootView.findViewById(R.id.date_event_list);
        ListAdapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        // Every row is built through the adapter with a null convert view, so all items are read,
        // including any scrolled out of sight.
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /** The titles of the seed's events in that month, by date, or the no-event line. */
    private List<String> expected(YearMonth month) {
        List<String> titles = new ArrayList<>();
        for (Object[] event : EVENTS) {
            // Titles are added in EVENTS order, which is by date since the offsets rise; for
            // example, with today the 28th of a 30-day month, offset 1 lands on the 29th and
            // stays, while offset 5 lands on the 3rd of the next month.
            if (YearMonth.from(TODAY.plusDays((Integer) event[0])).equals(month)) titles.add((String) event[1]);
        }
        // A month with no seed event expects the single no-event line the app shows instead.
        if (titles.isEmpty()) titles.add(main.getString(R.string.no_event));
        return titles;
    }

    @Test
    public void monthsShowTheSchoolsEvents() throws Exception {
        YearMonth now = YearMonth.from(TODAY);
        assertEquals(12, CalendarFragment.pager.getCurrentItem());
        MonthFragment current = month(12);
        // %02d zero-pads the month, so March shows as the year, a slash and 03.
        assertEquals(String.format("%d/%02d", now.getYear(), now.getMonthValue()), shownMonth());
        assertEquals(now.getYear(), current.year);
        // MonthFragment.month counts from 0, hence one less than getMonthValue.
        assertEquals(now.getMonthValue() - 1, current.month);
        assertEquals(expected(now), events(current));
        // Today's cell carries its cycle day.
        assertEquals("Day 3", cell(current, TODAY.getDayOfMonth()).subText);
        // Screenshots are saved only when the screens system property is set.
        if (System.getProperty("screens") != null) StartApp.save(main, "calendar_this_month");

        MonthFragment next = month(13);
        YearMonth after = now.plusMonths(1);
        assertEquals(String.format("%d/%02d", after.getYear(), after.getMonthValue()), shownMonth());
        assertEquals(after.getYear(), next.year);
        assertEquals(expected(after), events(next));

        // Every seed offset is between 1 and 29 days ahead, so the previous month, page 11, can
        // only show the no-event line.
        MonthFragment last = month(11);
        assertEquals(now.minusMonths(1).getMonthValue() - 1, last.month);
        assertEquals(Arrays.asList(main.getString(R.string.no_event)), events(last));
    }

    @Test
    public void aDayShowsItsEventAndItsDetails() throws Exception {
        LocalDate concert = TODAY.plusDays(5);
        // The page is 12 plus the months from now to the concert, so when today plus five days
        // falls in the next month the concert is on page 13.
        MonthFragment month = month(12 + (int) ChronoUnit.MONTHS.between(YearMonth.from(TODAY), YearMonth.from(concert)));
        CalendarDayView day = cell(month, concert.getDayOfMonth());
        long now = SystemClock.uptimeMillis();
        // The first tap selects the day, and the list narrows to that day's events.
        day.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        day.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        AppStart.idle(500);
        assertEquals(Arrays.asList("Christmas concert"), events(month));
        // Tapped again it lists the whole month's events, and once more the day's again.
        tap(day);
        assertEquals(expected(YearMonth.from(concert)), events(month));
        tap(day);
        assertEquals(Arrays.asList("Christmas concert"), events(month));

        ListView list = month.rootView.findViewById(R.id.date_event_list);
        // Row 0 is clicked with position 0 and id 0, which fires the list's item click; the longer
        // idle gives the detail fragment time to replace the calendar.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppStart.idle(2000);
        EventDetailFragment detail = (EventDetailFragment) shown();
        View shown = detail.getView();
        assertEquals("Christmas concert", ((TextView) shown.findViewById(R.id.Calendar_Title)).getText().toString());
        // LocalDate.toString gives the ISO form, so the screen must show the date as
        // year-month-day.
        assertEquals(concert.toString(), ((TextView) shown.findViewById(R.id.Calendar_date)).getText().toString());
        assertEquals(main.getString(R.string.school_event), ((TextView) shown.findViewById(R.id.Calendar_eventtype)).getText().toString());
        assertEquals("School hall", ((TextView) shown.findViewById(R.id.Calendar_venue)).getText().toString());
        assertEquals("Pupils sing and play for parents.\nDoors open at 2:15 pm.",
                ((TextView) shown.findViewById(R.id.Calendar_content)).getText().toString());
        if (System.getProperty("screens") != null) StartApp.save(main, "calendar_event");
    }
}
