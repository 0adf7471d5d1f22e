/*
 * Drives the drawer's lesson-attendance screen for one seeded child of parent1 and checks what it
 * shows. The test reads today's lesson list, then turns the calendar back a month to check the
 * heading. It then picks yesterday, presses the today button and opens the second lesson's detail
 * dialog. The helpers read only on-screen rows and tap calendar labels found by their view tag, so
 * each check reads the list after a pause.
 */
package com.ralravik.eclass.reprint;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.ralravik.eclass.AppStart;
import com.ralravik.eclass.MainScreenTest;
import com.ralravik.eclass.R;
import com.ralravik.eclass.StartApp;
import com.ralravik.eclass.schoolbus.SchoolBusJobTest;

import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.ralrovio.RalroVioDialog;
import app.ralrovio.RalroVioFragment;

/**
 * Lesson attendance from the drawer, for the seed child 2002 (Chan Siu Fong) of parent1: today
 * Mathematics (on time), English Language (late, missed the bus) and Music (leave, family matter);
 * yesterday General Studies; the month shown heads the calendar.
 */
public class RalroVioJobTest extends MainScreenTest {

    @Before
    @Override
    public void openMain() throws Exception {
        // Replaces the base setup: before every test it logs in as parent1 and opens the named
        // child, so that main is that child's screen.
        app = new AppStart();
        main = SchoolBusJobTest.openChild(app, "parent1", "pass1234", "Chan Siu Fong");
    }

    /** The subjects the lesson list shows. */
    private static List<String> subjects(RalroVioFragment page) {
        List<String> rows = new ArrayList<>();
        // Only child views the RecyclerView has laid out are read, in layout order, so rows
        // scrolled off screen are not counted.
        RecyclerView list = page.lessonRecyclerView;
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_lesson_subject)).getText().toString());
        }
        return rows;
    }

    /** Taps the calendar's label of the given day. */
    private static void pick(ViewGroup calendar, CalendarDay day) {
        // Walks the calendar two levels deep and clicks every view whose tag equals the day; if no
        // label matches, nothing is clicked.
        for (int r = 0; r < calendar.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) calendar.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                if (day.equals(row.getChildAt(c).getTag())) row.getChildAt(c).performClick();
            }
        }
        // Gives the click time to reload the lesson list before the caller reads it.
        AppStart.idle(500);
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    @Test
    public void theLessonsOfAPickedDayListAndOpenAndTodayReturns() throws Exception {
        RalroVioFragment page = (RalroVioFragment) openItem(R.id.nav_lesson_attendance, 5000);
        assertEquals(Arrays.asList("Mathematics", "English Language", "Music"), subjects(page));
        // Screenshots are saved only when the "screens" system property is set.
        if (System.getProperty("screens") != null) StartApp.save(main, "lesson_attendance_today");
        // The heading names the month shown, also after turning to the month before.
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        assertEquals(month, text(page.getView(), R.id.tv_year_month));
        // In January, add(MONTH, -1) moves to December of the year before, so the heading's year
        // changes as well.
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.MONTH, -1);
        page.calendarView.setCurrentDate(CalendarDay.from(earlier.get(Calendar.YEAR), earlier.get(Calendar.MONTH), 1));
        assertEquals(new SimpleDateFormat("yyyy-MM").format(earlier.getTime()), text(page.getView(), R.id.tv_year_month));

        Calendar before = Calendar.getInstance();
        before.add(Calendar.DATE, -1);
        CalendarDay yesterday = CalendarDay.from(before.get(Calendar.YEAR), before.get(Calendar.MONTH), before.get(Calendar.DAY_OF_MONTH));
        // Showing yesterday's month first matters on the first of a month, when yesterday's label
        // is only on the previous page.
        page.calendarView.setCurrentDate(yesterday);
        pick(page.calendarView, yesterday);
        AppStart.idle(500);
        assertEquals(Arrays.asList("General Studies"), subjects(page));

        page.todayButton.performClick();
        AppStart.idle(500);
        // The today button must reset both the selection and the page, after the calendar was
        // turned above.
        assertEquals(CalendarDay.today(), page.calendarView.getSelectedDate());
        assertEquals(month, text(page.getView(), R.id.tv_year_month));
        assertEquals(Arrays.asList("Mathematics", "English Language", "Music"), subjects(page));

        // Row 1 is the second lesson, English Language, by the order asserted just before.
        page.lessonRecyclerView.getChildAt(1).performClick();
        AppStart.idle(1000);
        View dialog = null;
        // Scans every attached fragment and keeps the view of the last RalroVioDialog; if none is
        // found, dialog stays null and the text lookups below fail.
        for (Fragment shown : main.getSupportFragmentManager().getFragments()) {
            if (shown instanceof RalroVioDialog) dialog = shown.getView();
        }
        assertEquals("English Language", text(dialog, R.id.tv_subject));
        assertEquals("09:10-09:45", text(dialog, R.id.tv_time));
        assertEquals("Room 301", text(dialog, R.id.tv_location));
        // The status is compared with the string resource, so the check holds in any language.
        assertEquals(main.getString(R.string.lesson_attendance_late), text(dialog, R.id.tv_status));
        assertEquals("Missed the bus", text(dialog, R.id.tv_status_reason));
        if (System.getProperty("screens") != null) StartApp.save(main, "lesson_attendance_dialog");
    }
}
