/*
 * Drives the homework pager opened from the drawer under Robolectric, moving between its three
 * pages (new, due, history) and reading the titles, subjects, dates and class-image rows that each
 * page's RecyclerView has laid out. Before each test, openHomework stores the pager. page then
 * selects a position and idles the app so that page's server data has arrived before rows or
 * photos read the attached children. Expected dates are computed from TODAY, so the assertions
 * follow the server seed relative to the day of the run. The fields main and app are inherited
 * from MainScreenTest, and screenshots are saved only when the "screens" system property is set.
 */
package com.ralravik.eclass.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralravik.eclass.AppStart;
import com.ralravik.eclass.MainScreenTest;
import com.ralravik.eclass.R;
import com.ralravik.eclass.StartApp;

import app.model.NoticeEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Homework from the drawer: the seed child 2001 (3A) of parent1 at Harbour View Primary School,
 * with homework 301 (set yesterday, due in four days) and 302 (set today, due in 18 days), as the
 * seed states them from the day the server starts, and the class images of today (green) and
 * yesterday (blue).
 */
public class HomeworkJobTest extends MainScreenTest {

    /**
     * Read once when the class loads, so every expected date in a run refers to the same day, even
     * for tests that run after midnight.
     */
    private static final LocalDate TODAY = LocalDate.now();

    /**
     * Replaced before each test by openHomework; every helper and test reads pages through it.
     */
    private HomeworkPagerFragment pager;

    @Before
    public void openHomework() throws Exception {
        // openItem is inherited; the cast fails the test with a ClassCastException if the drawer
        // item shows any other fragment.
        pager = (HomeworkPagerFragment) openItem(R.id.nav_ehomework, 3000);
    }

    /**
     * Selects the page first and idles two seconds so its list is loaded and laid out, then takes
     * the fragment the adapter gives for that position; the cast assumes every page is a
     * HomeworkFragment.
     */
    private HomeworkFragment page(int position) {
        pager.viewPager.setCurrentItem(position);
        AppStart.idle(2000);
        return (HomeworkFragment) pager.pagerAdapter.instantiateItem(pager.viewPager, position);
    }

    /** The titles the list rows show. */
    private static List<String> rows(HomeworkFragment page) {
        // Only children currently attached to the RecyclerView are read, so rows scrolled out of
        // view are missing; rows without a homework title view, such as class-image rows, are
        // skipped.
        List<String> titles = new ArrayList<>();
        RecyclerView list = page.recyclerView;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_homework_item_title);
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    /**
     * Page 0 must show only the homework set today, and page 1 both homework ordered by due date:
     * the English one due in four days comes before the one due later.
     */
    @Test
    public void listsTheChildsHomeworkAndOpensOne() throws Exception {
        // New: homework set today; due: all not yet due, the nearest first.
        assertEquals(Arrays.asList("Times tables practice"), rows(page(0)));
        HomeworkFragment due = page(1);
        assertEquals(Arrays.asList("Unit 5 workbook pages 20-22", "Times tables practice"), rows(due));
        View first = due.recyclerView.getChildAt(0);
        assertEquals("English", ((TextView) first.findViewById(R.id.tv_homework_item_subject)).getText().toString());
        // LocalDate.toString gives the ISO yyyy-MM-dd form, so the row must show the due date in
        // exactly that form, four days after TODAY.
        assertEquals(TODAY.plusDays(4).toString(), ((TextView) first.findViewById(R.id.tv_homework_item_due_date)).getText().toString());
        if (System.getProperty("screens") != null) StartApp.save(main, "homework_due");

        // The click goes to the row's inner layout, which carries the click handler, rather than
        // to the row view itself.
        first.findViewById(R.id.rl_homework_item_layout).performClick();
        AppStart.idle(2000);
        HomeworkWebFragment shown = (HomeworkWebFragment) shown();
        String url = shadowOf(shown.webView).getLastLoadedUrl();
        // The URL must carry the homework's ID 301 and the English language parameter, under the
        // test server's base URL.
        assertEquals(app.server.baseUrl() + "/hvps/page/homework.php?ID=301&parLang=en", url);
        // Fetches the loaded URL from the running test server and checks the page body, closing
        // the stream through try-with-resources.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Finish pages 20 to 22 of the English workbook."));
        }
    }

    /**
     * Binding one holder first with an entry whose two subject-side strings are empty, then with
     * the real entry, mimics a recycled row; the second bind must restore both the subject text
     * and a non-zero height.
     */
    @Test
    public void aRowReusedAfterHomeworkWithoutSubjectShowsItsSubject() throws Exception {
        HomeworkFragment due = page(1);
        HomeworkAdapter adapter = (HomeworkAdapter) due.recyclerView.getAdapter();
        RecyclerView.ViewHolder row = due.recyclerView.getChildViewHolder(due.recyclerView.getChildAt(0));
        NoticeEntry e = (NoticeEntry) adapter.items.get(0);
        // The row first shows a homework without a subject, then is reused for the English one.
        adapter.items.set(0, new NoticeEntry(e.sequence, e.module, e.noticeNumber, e.signUrl, e.targetType, e.title,
                e.noticeId, e.name, e.titleEn, e.starred, e.count, e.timestamp, "", "", e.progress, e.count2));
        // The copy differs from the real entry only in the two fields passed as empty strings.
        adapter.onBindViewHolder(row, 0);
        // The original entry goes back to position 0 and is bound to the same holder, as
        // RecyclerView does when it reuses a row.
        adapter.items.set(0, e);
        adapter.onBindViewHolder(row, 0);
        TextView subject = row.itemView.findViewById(R.id.tv_homework_item_subject);
        // Measures with at most 480 px of width and unbounded height so the subject's measured
        // height reflects its current content rather than an earlier layout.
        row.itemView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
        assertEquals("English", subject.getText().toString());
        assertTrue(subject.getMeasuredHeight() > 0);
    }

    /** The class-image rows the list shows: the row views, by their title. */
    private static List<View> photos(HomeworkFragment page, List<String> titles) {
        // Fills titles as an output list in step with the returned image views, so index i in both
        // lists refers to the same row; rows without a photo title are skipped.
        List<View> photos = new ArrayList<>();
        RecyclerView list = page.recyclerView;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_homework_today_photo_title);
            if (title == null) continue;
            titles.add(title.getText().toString());
            photos.add(list.getChildAt(i).findViewById(R.id.iv_homework_today_photo));
        }
        return photos;
    }

    /**
     * A manual refresh loads the class images below the homework; scrolling to the last position
     * attaches those rows so photos can read them.
     */
    @Test
    public void refreshingShowsTheClassImagesAndOpensOne() throws Exception {
        HomeworkFragment due = page(1);
        due.onRefresh(); // pulled down
        AppStart.idle(5000);
        due.recyclerView.scrollToPosition(due.recyclerView.getAdapter().getItemCount() - 1);
        AppStart.idle(2000);
        List<String> titles = new ArrayList<>();
        List<View> photos = photos(due, titles);
        // After the two homework rows: the images of the last seven days, the newest first.
        assertEquals(Arrays.asList("Class log today", TODAY.minusDays(1) + " Class log"), titles);
        if (System.getProperty("screens") != null) StartApp.save(main, "homework_class_images");

        // Index 1 is yesterday's image, since the titles come newest first.
        photos.get(1).performClick();
        AppStart.idle(500);
        // openNext creates the activity the click started; the extra idle lets the image load
        // before its drawable is read.
        EHomeworkImageActivity shown = (EHomeworkImageActivity) AppStart.openNext(main);
        AppStart.idle(3000);
        Bitmap image = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.iv_touch_image_view)).getDrawable()).getBitmap();
        // Yesterday's image, blue, scaled to the screen.
        assertEquals(0xff2196f3, image.getPixel(image.getWidth() / 2, image.getHeight() / 2));
        if (System.getProperty("screens") != null) StartApp.save(shown, "homework_class_image");
    }

    /**
     * The new page, once refreshed, shows only today's homework and only today's class image.
     */
    @Test
    public void theNewPageShowsTodaysClassImageOnly() throws Exception {
        HomeworkFragment fresh = page(0);
        fresh.onRefresh();
        AppStart.idle(5000);
        List<String> titles = new ArrayList<>();
        photos(fresh, titles);
        assertEquals(Arrays.asList("Times tables practice"), rows(fresh));
        assertEquals(Arrays.asList("Class log today"), titles);
    }

    @Test
    public void aRangeWithoutHomeworkShowsTheEmptyState() throws Exception {
        // Page 2 is the history page, whose date fields set the range that is listed.
        HomeworkFragment history = page(2);
        // The last seven days hold both.
        assertEquals(Arrays.asList("Times tables practice", "Unit 5 workbook pages 20-22"), rows(history));
        View empty = history.rootView.findViewById(R.id.empty_list_item_header);
        assertEquals(View.GONE, empty.getVisibility());

        // Up to the day before yesterday nothing was set.
        pick(history.toDateView, TODAY.minusDays(2));
        // With an end date two days before today, the adapter holds no items, and the empty
        // header, hidden while rows exist, must now be on screen.
        assertEquals(0, history.recyclerView.getAdapter().getItemCount());
        assertTrue(empty.isShown());
        if (System.getProperty("screens") != null) StartApp.save(main, "homework_history_empty");
    }

    /** Picks that day in the dialog the date field opens. */
    private static void pick(TextView field, LocalDate day) {
        // Clicking the field must open a DatePickerDialog; getLatestDialog returns whichever
        // dialog was shown last.
        field.performClick();
        AppStart.idle(500);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0 while LocalDate counts from 1, so March (3) is
        // passed as 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(3000);
    }

    @Test
    public void aPickedFromDateListsOnlyTheHomeworkSetSince() throws Exception {
        // Setting the from date to today narrows the default range to homework 302 alone.
        HomeworkFragment history = page(2);
        // From today (to today): only homework 302, set today.
        pick(history.fromDateView, TODAY);
        // The field's pattern gives the day without a leading zero, the short month, the year and
        // the weekday in parentheses; Locale.ENGLISH keeps month and weekday names the same on any
        // device locale.
        assertEquals(TODAY.format(DateTimeFormatter.ofPattern("d MMM, yyyy (EEE)", Locale.ENGLISH)),
                history.fromDateView.getText().toString());
        assertEquals(Arrays.asList("Times tables practice"), rows(history));
    }
}
