/*
 * Robolectric tests of the ValriVo records screen for one child of parent1. openValriVo opens the
 * screen from the drawer and starts a fetch by calling the list's private refresh listener.
 * Helpers read the list rows as "category detail" strings, or tap a row and return the record page
 * it opens. The tests check today's list and counter, the seven-day history, and the search
 * filter. They also check the history's date range screen, with its refusal of an end before the
 * start and a range that crosses the new year, and the record page's WebView URL and progress bar.
 */
package com.ralravik.eclass.reprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralravik.eclass.AppStart;
import com.ralravik.eclass.MainScreenTest;
import com.ralravik.eclass.R;
import com.ralravik.eclass.StartApp;
import com.ralravik.eclass.schoolbus.SchoolBusJobTest;

import app.valrivo.ValriVoDatePickFragment;
import app.valrivo.ValriVoFragment;
import app.valrivo.ValriVoFragment2;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * ValriVo from the drawer, for the seed child 2002 (Chan Siu Fong) of parent1: records today
 * (bowel, meal, sleep), two days ago (log) and ten days ago (bowel).
 */
public class ValriVoJobTest extends MainScreenTest {

    /**
     * Builds a new AppStart and signs in before every test, so each test starts from the same
     * child's main screen.
     */
    @Before
    @Override
    public void openMain() throws Exception {
        app = new AppStart();
        main = SchoolBusJobTest.openChild(app, "parent1", "pass1234", "Chan Siu Fong");
    }

    /**
     * Saves a screenshot only when the "screens" system property is set; otherwise it does
     * nothing.
     */
    private static void save(android.app.Activity shown, String name) throws Exception {
        if (System.getProperty("screens") != null) StartApp.save(shown, name);
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    /** Opens ValriVo and pulls its list down, as a user fetches the records. */
    @SuppressWarnings("unchecked")
    private ValriVoFragment openValriVo() {
        ValriVoFragment valriVo = (ValriVoFragment) openItem(R.id.nav_medical_caring, 1000);
        // The refresh listener is private to the PullToRefresh view, so reflection is used to call
        // it directly in place of a pull gesture.
        PullToRefreshBase.OnRefreshListener<ListView> pull = ReflectionHelpers.getField(valriVo.valriVoListView, "mOnRefreshListener");
        pull.onRefresh(valriVo.valriVoListView);
        AppStart.idle(4000);
        return valriVo;
    }

    /** The records the list shows: "category name" a row. */
    private static List<String> records(ValriVoFragment valriVo) {
        List<String> rows = new ArrayList<>();
        ListView list = valriVo.valriVoListView.getRefreshableView();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Children without a category view, such as the two header rows, are skipped.
            if (row.findViewById(R.id.tv_valrivo_item_charactor) == null) continue;
            rows.add(text(row, R.id.tv_valrivo_item_charactor) + " " + text(row, R.id.tv_valrivo_item_detail));
        }
        return rows;
    }

    /** Taps the listed record at index (after the list's two header rows); returns the page it opens. */
    private ValriVoFragment2 openRecord(ValriVoFragment valriVo, int index) {
        ListView list = valriVo.valriVoListView.getRefreshableView();
        // The two header rows come first, so record index 3 is list position 5. getChildAt
        // subtracts the first visible position because child indexes count only laid-out views.
        int position = index + 2;
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        AppStart.idle(1000);
        return (ValriVoFragment2) shown();
    }

    @Test
    public void valriVoFetchesTheRecordsListsTodayAndHistoryAndOpensOne() throws Exception {
        ValriVoFragment valriVo = openValriVo();
        assertEquals(Arrays.asList("Bowel Normal", "Meal Rice and vegetables - Finished all", "Sleep Nap - 1 hour"), records(valriVo));
        // The counter shows how many records are listed for today, three here.
        assertEquals("3", valriVo.newValriVoCounter.getText().toString());
        assertEquals(main.getString(R.string.today), valriVo.valriVoNewTextView.getText().toString());
        save(main, "valrivo_today");

        // History: the last seven days, the newest first.
        valriVo.valriVoHistoryB.performClick();
        AppStart.idle(1000);
        // The record of ten days ago is left out of this list because it falls outside the last
        // seven days.
        assertEquals(Arrays.asList("Sleep Nap - 1 hour", "Meal Rice and vegetables - Finished all", "Bowel Normal", "Log Blocks - Played well"),
                records(valriVo));
        save(main, "valrivo_history");

        // Index 3 in the history is the log record, whose page URL carries RecordID 704 and the
        // English language flag.
        ValriVoFragment2 page = openRecord(valriVo, 3);
        String url = shadowOf(page.webView).getLastLoadedUrl();
        assertEquals(app.server.baseUrl() + "/hvps/home/eClassApp/valriVo/record.php?RecordID=704&parLang=en", url);
        // Fetches the same URL with java.net.URL from the test server and checks the page it
        // serves.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("ValriVo record"));
        }
        save(main, "valrivo_record");
    }

    @Test
    public void valriVoSearchFiltersTheRecordsAndATapOpensTheOneFound() throws Exception {
        ValriVoFragment valriVo = openValriVo();
        // The search is an icon in the toolbar until tapped, so the title shows.
        assertFalse(valriVo.search.getActionView().isShown());
        // Tapping the menu item expands the search view before a query is set.
        shadowOf(main).clickMenuItem(R.id.search_medical_caring);
        // setQuery with submit false filters as the user types, so only the sleep record remains.
        valriVo.searchView.setQuery("sleep", false);
        AppStart.idle(1000);
        assertEquals(Arrays.asList("Sleep Nap - 1 hour"), records(valriVo));
        save(main, "valrivo_search");
        // The single match is at index 0, and its page carries RecordID 703.
        ValriVoFragment2 page = openRecord(valriVo, 0);
        assertEquals(app.server.baseUrl() + "/hvps/home/eClassApp/valriVo/record.php?RecordID=703&parLang=en",
                shadowOf(page.webView).getLastLoadedUrl());
    }

    /** Opens the history's date range screen. */
    private ValriVoDatePickFragment openRange() throws Exception {
        // Chains the fetch, the switch to history and the calendar icon, and returns the date
        // range screen opened last.
        ValriVoFragment valriVo = openValriVo();
        valriVo.valriVoHistoryB.performClick();
        AppStart.idle(1000);
        valriVo.imageCalender.performClick();
        AppStart.idle(1000);
        return (ValriVoDatePickFragment) shown();
    }

    @Test
    public void valriVoHistoryTakesADateRangePickedOnItsScreen() throws Exception {
        ValriVoDatePickFragment range = openRange();
        if (System.getProperty("screens") != null) StartApp.save(main, "valrivo_date_range");

        // An end before the start is refused.
        pick(range.endDateView, -12);
        // The end date is set 12 days back while the start is still the default, so the range is
        // refused.
        range.submitButton.performClick();
        AppStart.idle(500);
        assertEquals(main.getString(R.string.ehomework_invalid_duration), ShadowToast.getTextOfLatestToast());
        // Identity check: the same range fragment is still in front after the refusal.
        assertTrue(shown() == range);

        // From 12 days ago to today: the record of ten days ago too.
        pick(range.startDateView, -12);
        pick(range.endDateView, 0);
        // A valid range returns to the ValriVo list, which now shows history for the picked range.
        range.submitButton.performClick();
        AppStart.idle(2000);
        ValriVoFragment valriVo = (ValriVoFragment) shown();
        // Builds the expected From text the same way: today minus 12 days, in local time, as
        // yyyy-MM-dd.
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -12);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(from.getTime()), valriVo.FromTextView.getText().toString());
        // The 12-day range takes in the bowel record of ten days ago as a fifth row.
        assertEquals(Arrays.asList("Sleep Nap - 1 hour", "Meal Rice and vegetables - Finished all", "Bowel Normal",
                "Log Blocks - Played well", "Bowel Loose"), records(valriVo));
    }

    @Test
    public void valriVoHistoryTakesAShortRangeAcrossNewYear() throws Exception {
        ValriVoDatePickFragment range = openRange();
        // 20 December of last year to 5 January: under a month, so taken.
        Calendar start = Calendar.getInstance(), end = Calendar.getInstance();
        // Calendar.set keeps the current time of day and changes only the date, so start is the
        // 20th of December of the previous year.
        start.set(start.get(Calendar.YEAR) - 1, Calendar.DECEMBER, 20);
        end.set(end.get(Calendar.YEAR), Calendar.JANUARY, 5);
        long now = System.currentTimeMillis();
        // Turns each date into a day offset from now for pick(): the difference in milliseconds
        // divided by 86,400,000 and rounded, so a shift of an hour still gives whole days, such as
        // 35.96 days becoming 36.
        pick(range.startDateView, (int) Math.round((start.getTimeInMillis() - now) / 86400000.0));
        pick(range.endDateView, (int) Math.round((end.getTimeInMillis() - now) / 86400000.0));
        range.submitButton.performClick();
        AppStart.idle(2000);
        // The From text proves the range was accepted and starts on the picked date in the
        // previous year.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(start.getTime()), ((ValriVoFragment) shown()).FromTextView.getText().toString());
    }

    @Test
    public void valriVoRecordPageShowsItsProgressBarAgainForALinkFollowed() throws Exception {
        ValriVoFragment2 page = openRecord(openValriVo(), 0);
        // Robolectric's WebView loads nothing: the test reports the progress the page would.
        android.webkit.WebChromeClient chrome = shadowOf(page.webView).getWebChromeClient();
        // A load reported as complete at 100 hides the progress bar.
        chrome.onProgressChanged(page.webView, 100);
        assertEquals(View.GONE, page.progressBar.getVisibility());
        // A link followed in the page starts a second load.
        chrome.onProgressChanged(page.webView, 30);
        assertEquals(View.VISIBLE, page.progressBar.getVisibility());
        // The bar shows the new load's progress value, 30.
        assertEquals(30, page.progressBar.getProgress());
    }
}
