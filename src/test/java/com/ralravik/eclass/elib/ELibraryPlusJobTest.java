/*
 * Drives the eLibrary Plus screens of the running app against the test server and checks what they
 * show and store. A @Before hook points the app's e-book service at the server through a system
 * property, and an @After hook clears it, so each test starts on the same service. openPager and
 * page walk from the drawer to the four-tab pager. openIndex, tap and dialog drive the e-book
 * index's WebView and the dialog fragments it raises, and assertReaderOpensTheBook checks the
 * reader activity started at the end. waitFor and AppStart.idle let background work finish before
 * each assertion.
 */
package com.ralravik.eclass.elib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ralravik.eclass.AppStart;
import com.ralravik.eclass.MainScreenTest;
import com.ralravik.eclass.R;
import com.ralravik.eclass.StartApp;
import com.ralravik.eclass.elibraryplus.BorrowedBooksFragment;
import com.ralravik.eclass.elibraryplus.EBookIndexFragment;
import com.ralravik.eclass.elibraryplus.ElibraryPlusLandingFragment;
import com.ralravik.eclass.elibraryplus.ElibraryPlusPagerFragment;
import com.ralravik.eclass.elibraryplus.ElibraryPlusWebFragment;
import com.ralravik.eclass.elibraryplus.OutstandingPenaltyFragment;
import com.ralravik.eclass.elibraryplus.ReservedBooksFragment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * eLibrary Plus from the drawer, for the seed child 2001 (3A) of parent1: the e-book index page
 * (books 501 and 502; parent1 may read 501 and 503), and behind the physical-books button the
 * reserve page and the loans, reservations and penalties the school server holds for the child,
 * with dates relative to today.
 */
public class ELibraryPlusJobTest extends MainScreenTest {

    /**
     * Path appended to the server's base URL; the retry test reuses it with a different host, so
     * only the host changes.
     */
    private static final String EBOOKS = "/ebooks/api/v1";

    @Before
    public void pointAtEbookService() {
        // Runs before each test; the retry test overwrites the property mid-test and calls this
        // method again to restore it.
        System.setProperty("eclass.ebookUrl", app.server.baseUrl() + EBOOKS);
    }

    @After
    public void clearEbookService() {
        // Cleared so a property left by one test cannot reach the next test's app.
        System.clearProperty("eclass.ebookUrl");
    }

    /**
     * Today shifted by offset days, as yyyy-MM-dd: day(-5) is five days back and day(9) nine days
     * ahead, matching the seed's dates relative to today.
     */
    private static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add carries across month and year ends, so a negative offset near the start of
        // a month still gives a valid date.
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    /**
     * Lets the app run until done holds, up to a minute (its background tasks share one queue),
     * then a moment more, as a user sees it drawn: a dialog's buttons get their listeners only
     * once its show has been handed on.
     */
    private static void waitFor(BooleanSupplier done) {
        // The deadline is wall-clock time; each loop turn idles the app 200 ms, so a condition
        // that never holds fails after about a minute instead of hanging.
        long end = System.currentTimeMillis() + 60000;
        boolean met;
        while (!(met = done.getAsBoolean()) && System.currentTimeMillis() < end) AppStart.idle(200);
        assertTrue(met);
        AppStart.idle(200);
    }

    /** The text of view id in each row the list shows. */
    private static List<String> column(RecyclerView list, int id) {
        // Only rows attached to the RecyclerView are read, so a row scrolled off screen is missing
        // from the result.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Throws if a row lacks a TextView with that id.
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private ElibraryPlusPagerFragment openPager() {
        // The tap opens the landing page; the physical-books button must be visible before it is
        // tapped.
        ElibraryPlusLandingFragment landing = (ElibraryPlusLandingFragment) openItem(R.id.nav_elib_plus, 3000);
        View button = landing.getView().findViewById(R.id.btnPbooks);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        AppStart.idle(3000);
        // The fragment shown after the tap must be the pager, or the cast fails.
        return (ElibraryPlusPagerFragment) shown();
    }

    private Object page(ElibraryPlusPagerFragment pager, int position) {
        // Moving the pager and idling lets the page create its fragment and load its data before
        // it is read.
        pager.viewPager.setCurrentItem(position);
        AppStart.idle(2000);
        // The item the adapter gives for position, which callers cast to that tab's fragment type.
        return pager.pagerAdapter.instantiateItem(pager.viewPager, position);
    }

    @Test
    public void tabsListTheLoansReservationsAndPenaltiesTheSchoolHolds() throws Exception {
        ElibraryPlusPagerFragment pager = openPager();
        // Tabs in order: 0 the reserve web page, 1 loans, 2 reservations, 3 penalties.
        assertEquals(4, pager.pagerAdapter.getCount());
        assertEquals("Penalty", pager.pagerAdapter.getPageTitle(3).toString());

        ElibraryPlusWebFragment reserve = (ElibraryPlusWebFragment) page(pager, 0);
        // The reserve page URL carries parent 1001, child 2001 and language en.
        assertEquals(app.server.baseUrl() + "/hvps/home/eClassApp/eLibPlus/reserve.php?ParentID=1001&studentUid=2001&parLang=en",
                shadowOf(reserve.wvWebview).getLastLoadedUrl());

        BorrowedBooksFragment borrowed = (BorrowedBooksFragment) page(pager, 1);
        RecyclerView loans = borrowed.recyclerView;
        assertEquals(Arrays.asList("Charlotte's Web", "Matilda"), column(loans, R.id.title_text_view));
        // Expected dates come from day(), so the check holds on any run day: the overdue loan was
        // borrowed 20 days ago and was due 6 days ago.
        assertEquals(Arrays.asList(day(-20), day(-5)), column(loans, R.id.borrow_date_text_view));
        assertEquals(Arrays.asList(day(-6), day(9)), column(loans, R.id.due_date_text_view));
        assertEquals(Arrays.asList("1", "0"), column(loans, R.id.renew_count_text_view));
        assertEquals(Arrays.asList("Overdue", "Can renew"), column(loans, R.id.status_text_view));
        if (System.getProperty("screens") != null) StartApp.save(main, "elib_borrowed");

        // Search keeps the titles that hold the words typed.
        assertTrue(pager.menuHelper.searchItem.isVisible());
        // setQuery with submit false filters as typing does; "mati" keeps only the title that
        // contains it.
        pager.menuHelper.searchView.setQuery("mati", false);
        AppStart.idle(1000);
        assertEquals(Arrays.asList("Matilda"), column(loans, R.id.title_text_view));
        // The query is cleared before the refresh, so the result below reflects the server change,
        // not the filter.
        pager.menuHelper.searchView.setQuery("", false);
        AppStart.idle(1000);

        // The overdue book is returned at the library: a pull to refresh shows what the server holds now.
        Object store = ReflectionHelpers.getField(app.server, "store");
        JSONObject child = ((JSONObject) ReflectionHelpers.getField(store, "seed")).getJSONArray("schools").getJSONObject(0)
                .getJSONArray("parents").getJSONObject(0).getJSONArray("children").getJSONObject(0);
        // Removing elibLoans[0] drops the overdue loan, as though it had been returned.
        child.getJSONArray("elibLoans").remove(0);
        // Called directly, as a pull-to-refresh gesture would call it.
        borrowed.onRefresh();
        waitFor(() -> column(loans, R.id.title_text_view).equals(Arrays.asList("Matilda")));
        // The spinner must stop once the reload is done.
        assertFalse(borrowed.swipeRefresh.isRefreshing());

        ReservedBooksFragment reserved = (ReservedBooksFragment) page(pager, 2);
        assertEquals(Arrays.asList("The Secret Garden", "Stuart Little"), column(reserved.recyclerView, R.id.title_text_view));
        assertEquals(Arrays.asList(day(-3), day(-1)), column(reserved.recyclerView, R.id.request_date_text_view));
        assertEquals(Arrays.asList("Book ready", "Book waiting"), column(reserved.recyclerView, R.id.status_text_view));
        pager.menuHelper.searchView.setQuery("secret", false);
        AppStart.idle(1000);
        assertEquals(Arrays.asList("The Secret Garden"), column(reserved.recyclerView, R.id.title_text_view));
        if (System.getProperty("screens") != null) StartApp.save(main, "elib_reserved");
        // Cleared so the penalty tab starts unfiltered.
        pager.menuHelper.searchView.setQuery("", false);

        OutstandingPenaltyFragment penalty = (OutstandingPenaltyFragment) page(pager, 3);
        RecyclerView fines = penalty.recyclerView;
        assertEquals(Arrays.asList("The BFG", "Fantastic Mr Fox"), column(fines, R.id.title_text_view));
        assertEquals(Arrays.asList("Lost", "Overdue for 5 days"), column(fines, R.id.reason_text_view));
        // The two fines, 45.0 and 2.5, add up to the overall 47.5 checked below.
        assertEquals(Arrays.asList("$45.0", "$2.5"), column(fines, R.id.outstanding_penalty_text_view));
        assertEquals(Arrays.asList(day(-60), day(-40)), column(fines, R.id.due_date_text_view));
        assertEquals("$47.5", ((TextView) penalty.getView().findViewById(R.id.overall_penalty_text_view)).getText().toString());
        // This layout has no user name view.
        assertNull(penalty.getView().findViewById(R.id.tv_user_name));
        if (System.getProperty("screens") != null) StartApp.save(main, "elib_penalty");
    }

    @Test
    public void theHomeCardOpensThePagerAtTheTabOfTheBook() throws Exception {
        // The home feed's list; each waitFor turn scrolls to its last item so late cards get laid
        // out, then looks for the reservation card.
        RecyclerView home = shown().getView().findViewById(R.id.recycler_view);
        // A one-element array lets the lambda hand the found row back.
        View[] row = new View[1];
        waitFor(() -> {
            home.scrollToPosition(home.getAdapter().getItemCount() - 1);
            AppStart.idle(200);
            for (int i = 0; i < home.getChildCount(); i++) {
                TextView title = home.getChildAt(i).findViewById(R.id.title_text_view);
                if (title != null && title.getText().toString().equals("The Secret Garden")) row[0] = home.getChildAt(i);
            }
            return row[0] != null;
        });
        if (System.getProperty("screens") != null) StartApp.save(main, "elib_home_card");
        // A tap on the card opens the pager on the tab of that book, reservations at position 2.
        row[0].findViewById(R.id.card_view).performClick();
        AppStart.idle(3000);
        ElibraryPlusPagerFragment pager = (ElibraryPlusPagerFragment) shown();
        assertEquals(2, pager.viewPager.getCurrentItem());
        ReservedBooksFragment reserved = (ReservedBooksFragment) pager.pagerAdapter.instantiateItem(pager.viewPager, 2);
        assertEquals(Arrays.asList("The Secret Garden", "Stuart Little"), column(reserved.recyclerView, R.id.title_text_view));
    }

    // ---- the e-book index ----

    private EBookIndexFragment index;

    /** Opens the e-book index and returns the book links of the page it loads. */
    private List<String> openIndex() throws Exception {
        ElibraryPlusLandingFragment landing = (ElibraryPlusLandingFragment) openItem(R.id.nav_elib_plus, 3000);
        // The index fragment sits in the landing page's fl_ebook_index child container.
        index = (EBookIndexFragment) landing.getChildFragmentManager().findFragmentById(R.id.fl_ebook_index);
        String page = shadowOf(index.webView).getLastLoadedUrl();
        assertEquals(app.server.baseUrl() + "/hvps/home/eClassApp/eLibPlus/ebook_index.php?ParentID=1001&parLang=en", page);
        String html;
        // The shadow WebView records the URL without loading it, so the test fetches the page over
        // HTTP itself.
        try (InputStream in = new URL(page).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        List<String> links = new ArrayList<>();
        // Keeps each href that points at book_reader.php.
        Matcher link = Pattern.compile("href=\"([^\"]*book_reader\\.php[^\"]*)\"").matcher(html);
        while (link.find()) links.add(new URL(new URL(page), link.group(1).replace("&amp;", "&")).toString());
        if (System.getProperty("screens") != null) StartApp.save(main, "elib_ebook_index");
        return links;
    }

    /** A tap on a link of the index page, as the WebView hands it to its client. */
    private void tap(String link) {
        WebView webView = index.webView;
        // A request shaped like a user tap: main frame, not a redirect, with a gesture, GET, no
        // headers.
        WebResourceRequest request = new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(link); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
        // The client must claim the link (return true) and not let the WebView load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request));
    }

    private AlertDialog dialog(String tag) {
        DialogFragment shown = (DialogFragment) index.getChildFragmentManager().findFragmentByTag(tag);
        // Null unless a fragment with that tag exists in the index's child manager and its dialog
        // is showing, so waiting for non-null waits for display and assertNull checks that none
        // shows.
        return shown == null || shown.getDialog() == null || !shown.getDialog().isShowing() ? null : (AlertDialog) shown.getDialog();
    }

    /** With -Dscreens=DIR, a PNG of the dialog as it shows. */
    private static void save(AlertDialog dialog, String name) throws Exception {
        // Without -Dscreens nothing is written.
        if (System.getProperty("screens") == null) return;
        View root = dialog.getWindow().getDecorView();
        // Sized to the laid-out decor view; Bitmap.createBitmap throws if the width or height is
        // zero.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(System.getProperty("screens"), name + ".png"))) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String message(AlertDialog dialog) {
        TextView text = dialog.findViewById(android.R.id.message);
        // The standard AlertDialog message view is used when it is visible.
        if (text != null && text.getVisibility() == View.VISIBLE) return text.getText().toString();
        // The download dialog shows its message in its own view.
        List<TextView> found = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), found);
        for (TextView view : found) {
            // Button extends TextView, so buttons are skipped explicitly, as is the dialog's
            // "Download book" title; the first other non-empty text is the message.
            if (!(view instanceof android.widget.Button) && view.getText().length() > 0 && !view.getText().toString().equals("Download book")) {
                return view.getText().toString();
            }
        }
        // Null when nothing qualifies, which makes the callers' assertEquals fail.
        return null;
    }

    private static void collect(View view, List<TextView> found) {
        // Depth-first, parent before children; only the view's own visibility is checked, not its
        // ancestors'.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) found.add((TextView) view);
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            collect(((android.view.ViewGroup) view).getChildAt(i), found);
        }
    }

    /** The reader activity the app started, checked to show book 501's EPUB as the service holds it. */
    private void assertReaderOpensTheBook() throws Exception {
        Intent[] started = new Intent[1];
        // Waits until the activity the app started is recorded, then keeps that intent.
        waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals("hk.obnelor.elibraryplusreader.MainActivity", started[0].getComponent().getClassName());
        // The reader gets the path of a decrypted copy; its bytes must equal the EPUB file the
        // service serves, read from the test's working directory.
        byte[] opened = Files.readAllBytes(Paths.get(started[0].getStringExtra("DECRYPTED_EPUB_PATH")));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/ebooks/harbour_cat.epub")), opened);
    }

    private static File stored(int bookId) {
        // Downloads live under the app's files dir as ebooks/<bookId>.enc.
        return new File(new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "ebooks"), bookId + ".enc");
    }

    @Test
    public void aBookLinkIsCheckedDownloadedStoredAndOpened() throws Exception {
        List<String> links = openIndex();
        // Two book links, 501 first and 502 second.
        assertEquals(2, links.size());
        tap(links.get(0));
        waitFor(() -> dialog("download_dialog") != null);
        assertEquals("Download \u201cThe Harbour Cat\u201d to read it?", message(dialog("download_dialog")));
        save(dialog("download_dialog"), "elib_ebook_download");
        // The positive button starts the download.
        dialog("download_dialog").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertReaderOpensTheBook();

        // Stored encrypted, with its record: the next tap opens it without a download.
        assertTrue(stored(501).exists());
        // The stored bytes must differ from the plain EPUB, so the book is not kept as plain text.
        assertFalse(Arrays.equals(Files.readAllBytes(Paths.get("stubs/ebooks/harbour_cat.epub")), Files.readAllBytes(stored(501).toPath())));
        download.EbookDownloadStore records = new download.EbookDownloadStore(main);
        // One record for parent 1001 at school HVPS.
        assertEquals(1, records.getDownloadedBooks(1001, "HVPS").size());
        assertEquals(stored(501).getAbsolutePath(), records.getDownloadedBooks(1001, "HVPS").get(0).title);
        tap(links.get(0));
        assertReaderOpensTheBook();
        // The second tap opens the stored copy, and no download dialog shows.
        assertNull(dialog("download_dialog"));
    }

    @Test
    public void aBookNotAvailableIsRefusedAndAFailedDownloadCanBeRetried() throws Exception {
        List<String> links = openIndex();
        // Book 502 is not one parent1 may read, so a toast refuses it and no dialog opens.
        tap(links.get(1));
        waitFor(() -> "This book is not available.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(index.dialogShowing);
        assertNull(dialog("download_dialog"));

        tap(links.get(0));
        waitFor(() -> dialog("download_dialog") != null);
        // The service goes out of reach before the download starts.
        System.setProperty("eclass.ebookUrl", "http://127.0.0.1:9" + EBOOKS);
        dialog("download_dialog").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The same dialog stays up with its positive button now reading Retry.
        waitFor(() -> dialog("download_dialog") != null && "Retry".equals(dialog("download_dialog").getButton(AlertDialog.BUTTON_POSITIVE).getText().toString()));
        assertEquals("The book could not be downloaded.", message(dialog("download_dialog")));
        // A failed download leaves no file behind.
        assertFalse(stored(501).exists());
        save(dialog("download_dialog"), "elib_ebook_download_failed");

        // With the property restored, the Retry button downloads and opens the book.
        pointAtEbookService();
        dialog("download_dialog").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertReaderOpensTheBook();
    }

    @Test
    public void withTwentyBooksStoredOneIsReplaced() throws Exception {
        // Twenty books downloaded before, book 1 opened longest ago.
        download.EbookDownloadStore records = new download.EbookDownloadStore(org.robolectric.RuntimeEnvironment.getApplication());
        // Creates the ebooks directory, since stored(0)'s parent is that directory.
        stored(0).getParentFile().mkdirs();
        for (int book = 1; book <= 20; book++) {
            Files.write(stored(book).toPath(), new byte[] {1});
            ContentValues values = new ContentValues();
            values.put("BookId", book);
            values.put("Title", "Old book " + book);
            values.put("FileName", book + ".enc");
            values.put("FilePath", stored(book).getAbsolutePath());
            // Book 1 gets day(-39) and book 20 day(-20), so book 1 was opened longest ago.
            values.put("LastAccessDate", day(-40 + book) + " 10:00:00");
            values.put("UserID", 1001);
            values.put("SchoolCode", "HVPS");
            // Each insert opens and closes the store around a raw insert into
            // ebook_download_record.
            records.open();
            ((net.zetetic.database.sqlcipher.SQLiteDatabase) records.database).insert("ebook_download_record", null, values);
            records.close();
        }
        List<String> links = openIndex();
        tap(links.get(0));
        waitFor(() -> dialog("confirm_dialog") != null);
        assertEquals("Download limit reached", ((TextView) dialog("confirm_dialog").findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The limit dialog names the book opened longest ago; the message is also the failure
        // text.
        assertTrue(message(dialog("confirm_dialog")), message(dialog("confirm_dialog")).contains("\u201cOld book 1\u201d"));
        save(dialog("confirm_dialog"), "elib_ebook_limit");
        dialog("confirm_dialog").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> dialog("download_dialog") != null);
        dialog("download_dialog").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertReaderOpensTheBook();
        assertFalse(stored(1).exists());
        assertTrue(stored(2).exists());
        // Book 1's file is gone, book 2's is kept, and the count stays 20: nineteen old books plus
        // 501.
        assertEquals(20, records.getDownloadedBooks(1001, "HVPS").size());
    }
}
