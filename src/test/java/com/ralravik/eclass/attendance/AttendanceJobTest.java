/*
 * Tests the attendance screen, a month pager where item 12 is this month and item 11 the month
 * before. Expected counts come from seedDaysIn, which places the seed day offsets against the real
 * date, so the checks hold whatever day the tests run. Besides the days and totals shown, the
 * tests page back and return with the today item, reload the month after clearing the stored rows,
 * and show the failure toast once the test server stops.
 */
package com.ralravik.eclass.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralravik.eclass.AppStart;
import com.ralravik.eclass.MainScreenTest;
import com.ralravik.eclass.R;
import com.ralravik.eclass.StartApp;

import app.callback.MultiCallback;
import app.core.TaskHolder;
import galmevo.GalmeVoFragment;
import galmevo.GalmeVoMonthFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Attendance from the drawer: the seed child 2001 has school days today (late 12 minutes in the
 * morning), 1 day ago (early leave in the afternoon), 2 days ago (absent), 3 days ago (outing in
 * the afternoon), 35 and 36 days ago.
 */
public class AttendanceJobTest extends MainScreenTest {

    private GalmeVoMonthFragment page(GalmeVoFragment shown) {
        // The pager's current position picks which month fragment is returned.
        return (GalmeVoMonthFragment) shown.adapter.instantiateItem(shown.pager, shown.pager.getCurrentItem());
    }

    /** The day numbers the page's list shows. */
    private static List<String> days(GalmeVoMonthFragment page) {
        List<String> days = new ArrayList<>();
        // The refreshable wrapper's inner ListView holds the day rows.
        ListView list = page.listView.getRefreshableView();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView day = list.getChildAt(i).findViewById(R.id.tv_galmevo_day);
            // Children without a day view are left out, so only day rows are counted.
            if (day != null) days.add(day.getText().toString());
        }
        return days;
    }

    /** The offsets of the seed days that fall in the month monthsBack before this one. */
    private static List<Integer> seedDaysIn(int monthsBack) {
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -monthsBack);
        List<Integer> offsets = new ArrayList<>();
        // These offsets are the seed's days back from today, listed in the class comment.
        for (int offset : new int[] {0, 1, 2, 3, 35, 36}) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, -offset);
            // Both month and year must match, so the same month of another year never counts. For
            // example, on 2 March of a non-leap year, 0 and 1 fall in March, 2 and 3 in February,
            // and 35 and 36 in January.
            if (day.get(Calendar.MONTH) == month.get(Calendar.MONTH) && day.get(Calendar.YEAR) == month.get(Calendar.YEAR)) {
                offsets.add(offset);
            }
        }
        return offsets;
    }

    @Test
    public void showsThisMonthsDaysAndTotals() throws Exception {
        GalmeVoFragment shown = (GalmeVoFragment) openItem(R.id.nav_galmevo, 6000);
        // The screen opens on position 12, this month.
        assertEquals(12, shown.pager.getCurrentItem());
        GalmeVoMonthFragment page = page(shown);
        List<Integer> offsets = seedDaysIn(0);
        // The school-day total must equal the number of seed days in this month.
        assertEquals(String.valueOf(offsets.size()), page.schoolDayCount.getText().toString());
        assertEquals(offsets.size(), days(page).size());
        // Today (always in this month) comes first, as the server lists the days.
        View today = page.listView.getRefreshableView().getChildAt(1);
        // Child 1, not 0, is read as the first day row, and it must be today's date.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)),
                ((TextView) today.findViewById(R.id.tv_galmevo_day)).getText().toString());
        assertEquals("08:12", ((TextView) today.findViewById(R.id.tv_galmevo_am_time)).getText().toString());
        assertTrue(today.findViewById(R.id.tv_galmevo_am_late_status).isShown());
        // Only today is late in the seed, so the late count is 1.
        assertEquals("12", ((TextView) today.findViewById(R.id.tv_galmevo_am_late_minute)).getText().toString());
        assertEquals("1", page.lateCount.getText().toString());
        if (System.getProperty("screens") != null) StartApp.save(main, "attendance_month");
    }

    @Test
    public void pagesToLastMonthAndTodayComesBack() throws Exception {
        GalmeVoFragment shown = (GalmeVoFragment) openItem(R.id.nav_galmevo, 6000);
        // Position 11 is the previous month.
        shown.pager.setCurrentItem(11);
        AppStart.idle(2000);
        GalmeVoMonthFragment last = page(shown);
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -1);
        // The page's month field uses Calendar's zero-based month numbers.
        assertEquals(month.get(Calendar.MONTH), last.month);
        assertEquals(seedDaysIn(1).size(), days(last).size());
        assertEquals(String.valueOf(seedDaysIn(1).size()), last.schoolDayCount.getText().toString());
        if (System.getProperty("screens") != null) StartApp.save(main, "attendance_last_month");

        // The today menu item moves the pager back to 12 from any month.
        shadowOf(main).clickMenuItem(R.id.galmevo_today);
        AppStart.idle(1000);
        assertEquals(12, shown.pager.getCurrentItem());
    }

    @Test
    public void pullingLoadsTheMonthAgainAndAFailedLoadSaysSo() throws Exception {
        GalmeVoFragment shown = (GalmeVoFragment) openItem(R.id.nav_galmevo, 6000);
        GalmeVoMonthFragment page = page(shown);
        // The stored days of the month are gone; pulling fetches them again.
        SQLiteDatabase db = TaskHolder.getInstance().openDatabase();
        // Deleting every stored attendance row makes the database count below prove that the
        // refresh refetched them.
        db.execSQL("DELETE FROM galmevo");
        // Each openDatabase is paired with a closeDatabase on the TaskHolder singleton.
        TaskHolder.getInstance().closeDatabase();
        // Calling onRefresh directly stands in for the pull-down gesture.
        new MultiCallback(page, 16).onRefresh(page.listView); // pulled down
        AppStart.idle(4000);
        // The database holds this month's seed days again, read through the page's own handler
        // with its student, year and month.
        assertEquals(seedDaysIn(0).size(), page.dbHandler_.getAttendanceRecords(page.studentId, page.year, page.month).size());
        assertEquals(seedDaysIn(0).size(), days(page).size());

        // With the server stopped, the next refresh cannot load and must show the refresh_fail
        // toast.
        this.app.server.stop();
        new MultiCallback(page, 16).onRefresh(page.listView);
        AppStart.idle(4000);
        assertEquals(main.getString(R.string.refresh_fail), ShadowToast.getTextOfLatestToast());
    }
}
