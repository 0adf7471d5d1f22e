/*
 * Drives the e-book reader end to end under Robolectric. openBook encrypts an EPUB into the app's
 * ebooks folder and inserts its ebook_download_record row, both only once per book id. It then
 * launches the reader through EbookLauncher, waits for the started activity and returns its
 * ReaderFragment. No page scripts run here, so reportPage, reportChapter2Page and direct
 * ReaderActionCallback calls feed the reader the values those scripts would send; the tests report
 * a page after each navigation before they check title, progress, slider, search, bookmark,
 * settings or audio state. The e-book service address is a system property set before and cleared
 * after each test.
 */
package com.ralravik.eclass.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralravik.eclass.AppStart;
import com.ralravik.eclass.MainScreenTest;
import com.ralravik.eclass.StartApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.core.EClassDatabase;
import app.data.realm.LocalReviewsLoader;
import app.data.realm.ProgressLog;
import app.data.realm.ProgressLogsKt;
import app.ebook.EbookLauncher;
import app.epub.ReaderConstants;
import app.model.AccountInfo;
import app.model.LocalizedOption;
import app.util5.ReaderUtils;
import com.ralravik.eclass.eenrolment.ValueCallbackDispatcher;
import download.EbookDownloadStore;
import hk.obnelor.elibraryplusreader.presentation.reader.ReaderActionCallback;
import hk.obnelor.elibraryplusreader.presentation.reader.ReaderFragment;

/**
 * The e-book reader's jobs, each in a book stored as a download stores it (the encrypted file and
 * its ebook_download_record row) and opened through EbookLauncher.openBook, as eLibrary Plus opens it.
 */
public class ReaderJobTest extends MainScreenTest {

    /**
     * Sets the eclass.ebookUrl system property to the stub server's base plus /ebooks/api/v1.
     * theSavedProgressReachesTheServiceAtTheNextOpen later queries that same server to see what
     * the reader synced.
     */
    @Before
    public void pointAtEbookService() {
        System.setProperty("eclass.ebookUrl", app.server.baseUrl() + "/ebooks/api/v1");
    }

    @After
    public void clearEbookService() {
        // System properties are global to the JVM, so clearing the property keeps a later test
        // from inheriting this server's address.
        System.clearProperty("eclass.ebookUrl");
    }

    /** Stores the seed book (or the book at an absolute path) as the download does (once) and opens it as eLibrary Plus does; returns the reader's screen. */
    protected ReaderFragment openBook(String file, int bookId, String title) throws Exception {
        // Delegates with lost false and no page limit, so the stored row has no PageLimit value
        // and the decrypted file stays in place.
        return openBook(file, bookId, title, false, null);
    }

    /** As above; when [lost], the book's opened file is gone before the reader starts; [pageLimit] as the download stores a sample's. */
    protected ReaderFragment openBook(String file, int bookId, String title, boolean lost, String pageLimit) throws Exception {
        // The fragment now shown on the main screen becomes the host handed to
        // EbookLauncher.openBook below.
        Fragment home = shown();
        // Both lookups use main.accountId; the child's id and school code fill the row's UserID
        // and SchoolCode, so the row matches the child that is passed to openBook.
        AccountInfo account = new EClassDatabase(main).getAccount(main.accountId);
        LocalizedOption child = new EClassDatabase(main).getParentByAccount(main.accountId);
        // mkdirs does nothing when the folder already exists, so repeated opens are fine.
        File dir = new File(main.getFilesDir(), "ebooks");
        dir.mkdirs();
        // Storing happens only while <bookId>.enc is absent. A second call for the same id, as in
        // the reopen tests, reuses the first call's file and row, so its file and pageLimit
        // arguments no longer take effect; only the title still reaches the launcher.
        if (!new File(dir, bookId + ".enc").exists()) {
            // the download joins the parts into a plain file, which encryptFile deletes once encrypted
            File plain = new File(dir, bookId + ".enc.tmp");
            // An absolute path is used as given (the books built in this class); any other name is
            // resolved under stubs/ebooks, relative to the working directory.
            Files.copy((new File(file).isAbsolute() ? new File(file) : new File("stubs/ebooks/" + file)).toPath(), plain.toPath());
            // The encrypted file that encryptFile returns supplies FileName, FilePath and
            // FileSize, so the size recorded is the encrypted length, not the EPUB's.
            File stored = ReaderUtils.encryptFile(plain, new File(dir, bookId + ".enc"));
            EbookDownloadStore store = new EbookDownloadStore(main);
            store.open();
            ContentValues values = new ContentValues();
            values.put("BookId", bookId);
            values.put("Title", title);
            values.put("FileName", stored.getName());
            values.put("FilePath", stored.getAbsolutePath());
            values.put("FileSize", stored.length());
            values.put("LastAccessDate", new SimpleDateFormat("yyyy-MM-dd kk:mm:ss").format(new Date()));
            values.put("UserID", child.id);
            values.put("SchoolCode", child.schoolCode);
            // PageLimit is put only when given, e.g. "40%" in the sample test, which then expects
            // ReaderConstants.pageLimit to read "40%".
            if (pageLimit != null) values.put("PageLimit", pageLimit);
            ((net.zetetic.database.sqlcipher.SQLiteDatabase) store.database).insert("ebook_download_record", null, values);
            store.close();
        }
        // The reader activity may start only after work the launch schedules, which is why the
        // loop below waits for it instead of opening at once.
        EbookLauncher.INSTANCE.openBook(home, bookId, title, account, child, null);
        // Deadline of 20 seconds; each round idles 200 ms, so about 100 rounds at most.
        long end = System.currentTimeMillis() + 20000;
        // peekNextStartedActivity only looks at the queued intent without taking it, so openNext
        // can still start it afterwards; if nothing is queued in time, the loop just ends and the
        // assertion below fails.
        while (org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            AppStart.idle(200);
        }
        // With lost, the decrypted EPUB named by the intent's DECRYPTED_EPUB_PATH extra is deleted
        // after decryption but before the reader activity exists, so the reader starts on a path
        // with no file. This step needs a queued intent, since peek returns null otherwise.
        if (lost) new File(org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity().getStringExtra("DECRYPTED_EPUB_PATH")).delete();
        Activity reader = AppStart.openNext(main);
        assertNotNull("the reader opens", reader);
        // Three seconds for the publication to open and its first page to show before the fragment
        // is handed back.
        AppStart.idle(3000);
        // The cast holds right after opening, when the container shows the reader; once contents
        // or search replace it there, callers fetch screen() again.
        return (ReaderFragment) screen(reader);
    }

    /** The screen the reader activity shows in its container. */
    protected static Fragment screen(Activity activity) {
        // Returns whatever sits in elpr_fragment_container, so the same call yields the reader,
        // the contents or the search screen, depending on what was navigated to last.
        return ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(com.ralravik.eclass.R.id.elpr_fragment_container);
    }

    /** The text the reader shows as the chapter's title. */
    protected static String chapterShown(ReaderFragment fragment) {
        // String.valueOf turns a null title into the text "null" instead of throwing, so a missing
        // title shows up as a failed comparison.
        return String.valueOf(fragment.getBinding().titleView.getText());
    }

    /** The first view under [root] (depth first) whose text is [text]; null when none. */
    protected static View withText(View root, String text) {
        // contentEquals compares characters with any CharSequence, so styled texts match too; the
        // match is exact, not a substring. The view itself is checked before its children, which
        // are tried in index order, so the first match in depth-first preorder wins.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // Reached by non-text leaves and by groups in which no child matched.
        return null;
    }

    @Test
    public void bookOpensAtItsFirstPageWithTitleAndChapter() throws Exception {
        ReaderFragment fragment = openBook("harbour_cat.epub", 501, "The Harbour Cat");
        Activity activity = fragment.requireActivity();
        StartApp.save(activity, "reader_open");
        assertEquals("The Harbour Cat", String.valueOf(fragment.getBinding().toolbar.getTitle()));
        assertEquals("Chapter 1: Morning at the Pier", chapterShown(fragment));
        assertTrue(fragment.getViewModel().getHref().getValue().endsWith("chapter1.xhtml"));
        // a first open has no place to check its page against: its first page, once shown, ends the loading
        assertEquals(Boolean.FALSE, fragment.getViewModel().isLoading().getValue());
        // Alpha exactly 1, with no tolerance, means the slider and page number are fully shown
        // rather than part way through a fade.
        assertEquals("no loading timeout left", null, fragment.getAutoHideTimer());
        assertEquals(1f, fragment.getBinding().pageSlider.getAlpha(), 0f);
        assertEquals(1f, fragment.getBinding().pageInfoText.getAlpha(), 0f);
    }

    @Test
    public void pagesTurnForwardAndBackAndTheProgressIsShownAndSaved() throws Exception {
        ReaderFragment fragment = openBook("harbour_cat.epub", 501, "The Harbour Cat");
        Activity activity = fragment.requireActivity();
        // One forward turn from the first page; the assertions below expect it to land in chapter
        // 2.
        fragment.navigatorFragment.goForward(false);
        AppStart.idle(1000);
        StartApp.save(activity, "reader_next_page");
        assertEquals("Chapter 2: The Lighthouse", chapterShown(fragment));
        int progress = fragment.getViewModel().getProgress().getValue();
        // Strictly between 0 and 100: past the book's start but not at its end.
        assertTrue("progress " + progress, progress > 0 && progress < 100);
        // The slider's value and the page text follow the view model's value; a progress of 33,
        // for example, must show as slider 33 and text "33%".
        assertEquals(progress, (int) fragment.getBinding().pageSlider.getValue());
        assertEquals(progress + "%", String.valueOf(fragment.getBinding().pageInfoText.getText()));
        // The log is written on an IO thread, so storedLog polls instead of reading once.
        assertNotNull("progress log stored", storedLog(501, progress));
        fragment.navigatorFragment.goBackward(false);
        AppStart.idle(1000);
        assertEquals("Chapter 1: Morning at the Pier", chapterShown(fragment));
        // Back on the first page the progress is exactly 0.
        assertEquals(0, (int) fragment.getViewModel().getProgress().getValue());
    }

    /** The progress log of [bookId] at [progress] in the reader's store; null when none comes (the view model writes it on an IO thread). */
    protected static ProgressLog storedLog(int bookId, int progress) {
        // Up to 50 rounds of 100 ms idling, about five seconds. Each round rereads the pending
        // logs and matches both book id and progress, so an older log of the same book at another
        // progress is not taken.
        for (int wait = 0; wait < 50; wait++) {
            for (ProgressLog log : ProgressLogsKt.loadPendingLogs(LocalReviewsLoader.INSTANCE)) {
                if (log.getBookId() == bookId && log.getProgress() == progress) return log;
            }
            AppStart.idle(100);
        }
        return null;
    }

    @Test
    public void theSavedProgressReachesTheServiceAtTheNextOpen() throws Exception {
        ReaderFragment fragment = openBook("harbour_cat.epub", 501, "The Harbour Cat");
        fragment.navigatorFragment.goForward(false);
        AppStart.idle(1000);
        int progress = fragment.getViewModel().getProgress().getValue();
        ProgressLog saved = storedLog(501, progress);
        assertNotNull("progress log stored", saved);
        // Finishing the activity ends this reading session before the book is opened a second
        // time.
        fragment.requireActivity().finish();
        AppStart.idle(500);
        // the next open syncs the pending logs with the e-book service
        openBook("harbour_cat.epub", 501, "The Harbour Cat");
        JSONObject activity = null;
        // Keeps asking while there is no answer yet or total_views is still 0, for at most 50
        // requests. The first round posts at once because activity is still null; later rounds
        // idle 100 ms first. If total_views stays 0, the last answer reaches the assertions.
        for (int wait = 0; wait < 50 && (activity == null || activity.getInt("total_views") == 0); wait++) {
            if (activity != null) AppStart.idle(100);
            // setDoOutput(true) makes the HttpURLConnection send a POST; its body names the user
            // id from the stored log and book 501.
            HttpURLConnection post = (HttpURLConnection) new URL(app.server.baseUrl()
                    + "/ebooks/api/v1/api/eLibPlus/eBook/books_activity_info.php").openConnection();
            post.setDoOutput(true);
            post.getOutputStream().write(new JSONObject().put("user_id", saved.getUserId()).put("book_id", 501).toString().getBytes("UTF-8"));
            // Reading the response sends the request; the "data" object carries the book's
            // activity figures.
            activity = new JSONObject(new String(post.getInputStream().readAllBytes(), "UTF-8")).getJSONObject("data");
        }
        // The service's max_progress must equal the progress saved during the first open.
        assertEquals(progress, activity.getInt("max_progress"));
        assertTrue(String.valueOf(activity), activity.getInt("total_views") >= 1);
    }

    @Test
    public void aReopenedBookOpensWhereItWasLeft() throws Exception {
        // The reader is left on chapter 2 with its page reported, so the progress read next is
        // chapter 2's.
        ReaderFragment fragment = openAtChapter2();
        int progress = fragment.getViewModel().getProgress().getValue();
        fragment.requireActivity().finish();
        AppStart.idle(500);
        // Same id 501, so the stored file and row from the first open are reused.
        fragment = openBook("harbour_cat.epub", 501, "The Harbour Cat");
        // the page it opens on reports its text, which is not the page left, so the reader goes there
        new ReaderActionCallback(fragment, 3).invoke(new kotlin.Pair<>("Every morning a small grey cat walked along the pier.", ""));
        AppStart.idle(1000);
        StartApp.save(fragment.requireActivity(), "reader_reopened");
        assertEquals("Chapter 2: The Lighthouse", chapterShown(fragment));
        // The restored progress must equal the one recorded before closing.
        assertEquals(progress, (int) fragment.getViewModel().getProgress().getValue());
        // there it reports its page; Back from the contents comes back to it
        reportChapter2Page(fragment);
        // Contents first, then Back: the reader must return to the page it had reported, not to
        // the book's start.
        fragment.getBinding().tocButton.performClick();
        AppStart.idle(1500);
        fragment.requireActivity().onBackPressed();
        AppStart.idle(2000);
        assertEquals("Chapter 2: The Lighthouse", chapterShown(fragment));
        // the slider, dragged to its start and let go, goes where its preview shows
        com.google.android.material.slider.Slider slider = fragment.getBinding().pageSlider;
        // Down, move and up all at x 0 and mid-height, so the thumb is dragged to the slider's
        // start and released there; event time and meta state are 0.
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP}) {
            slider.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 0, slider.getHeight() / 2f, 0));
        }
        AppStart.idle(1500);
        // The tooltip, read after release, names the chapter under the slider's position, and the
        // chapter then shown must be the same one.
        assertEquals("Chapter 1: Morning at the Pier", String.valueOf(((TextView) fragment.requireView().findViewById(com.ralravik.eclass.R.id.pageSliderTooltip)).getText()));
        assertEquals("Chapter 1: Morning at the Pier", chapterShown(fragment));
    }

    /** Opens the seed's harbour book and turns to chapter 2, whose first page then reports. */
    private ReaderFragment openAtChapter2() throws Exception {
        // Same id 501 as the other tests, so a file stored earlier in the same files folder is
        // reused.
        ReaderFragment fragment = openBook("harbour_cat.epub", 501, "The Harbour Cat");
        fragment.navigatorFragment.goForward(false);
        AppStart.idle(1000);
        reportChapter2Page(fragment);
        return fragment;
    }

    /** What the page's scripts report for the first page of chapter 2 (WebViewPageScanner). */
    protected static void reportChapter2Page(ReaderFragment fragment) {
        // "At" is the first word, so the reported first visible word has length 2.
        reportPage(fragment, "At the end of the harbour stood an old lighthouse.");
    }

    /** What the page's scripts report for a first page whose text is [text] (WebViewPageScanner). */
    protected static void reportPage(ReaderFragment fragment, String text) {
        // Splitting on single spaces takes the first word; an empty text gives an empty word of
        // length 0.
        String first = text.split(" ")[0];
        // The page text goes to the kind-3 callback paired with an empty string, before the
        // visible-word positions are sent.
        new ReaderActionCallback(fragment, 3).invoke(new kotlin.Pair<>(text, ""));
        // First visible word at domPath [1,3,0,0], offset 0, with the word's length and text; last
        // visible word "." at [1,3,0,2]. The word is placed in the JSON as is, so it must contain
        // no double quote or backslash.
        new ValueCallbackDispatcher(new ReaderActionCallback(fragment, 4), 5).onReceiveValue(
                "{\"firstVisibleWord\":{\"domPath\":[1,3,0,0],\"charOffset\":0,\"wordLength\":" + first.length() + ",\"fullText\":\"" + first + "\"},"
                        + "\"lastVisibleWord\":{\"domPath\":[1,3,0,2],\"charOffset\":0,\"wordLength\":1,\"fullText\":\".\"}}");
        // One second for the reader to act on what was reported.
        AppStart.idle(1000);
    }

    /**
     * Chapter 3's first sentence, 63 characters long; it reports chapter 3 pages and lengthens
     * chapter 3 in the long-search test.
     */
    private static final String STORM = "One night a storm came, and the lamp of the lighthouse went out.";

    @Test
    public void contentsListTheChaptersAndPickingOneGoesThere() throws Exception {
        ReaderFragment fragment = openAtChapter2();
        Activity activity = fragment.requireActivity();
        fragment.getBinding().tocButton.performClick();
        AppStart.idle(1500);
        // The container now holds the contents screen in place of the reader.
        Fragment contents = ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(com.ralravik.eclass.R.id.elpr_fragment_container);
        assertTrue(String.valueOf(contents), contents instanceof reader.toc.TableOfContentsFragment);
        StartApp.save(activity, "reader_contents");
        // All three chapter titles must appear somewhere in the contents' views.
        for (String chapter : new String[] {"Chapter 1: Morning at the Pier", "Chapter 2: The Lighthouse", "Chapter 3: The Storm"}) {
            assertNotNull(chapter, withText(contents.requireView(), chapter));
        }
        View storm = withText(contents.requireView(), "Chapter 3: The Storm");
        while (!storm.hasOnClickListeners()) storm = (View) storm.getParent();
        storm.performClick();
        AppStart.idle(1500);
        // After the pick, the new page reports chapter 3's first sentence; the title and href are
        // checked only after that.
        reportPage(fragment, STORM);
        assertEquals("Chapter 3: The Storm", chapterShown(fragment));
        assertTrue(fragment.getViewModel().getHref().getValue().endsWith("chapter3.xhtml"));
        // its page shown, the loading ends: the page slider and number show
        assertEquals(1f, fragment.getBinding().pageSlider.getAlpha(), 0f);
        assertEquals(1f, fragment.getBinding().pageInfoText.getAlpha(), 0f);
    }

    @Test
    public void aBookmarkPickedAfterAPageHasReportedGoesThere() throws Exception {
        ReaderFragment fragment = openAtChapter2();
        Activity activity = fragment.requireActivity();
        // Toolbar bookmark action, then the red colour on the palette, make a bookmark on the
        // reported chapter 2 page.
        fragment.getToolbarView().findViewById(com.ralravik.eclass.R.id.action_bookmark).performClick();
        fragment.getBinding().bookmarkPalette.bookmarkButtonRed.performClick();
        AppStart.idle(3000);
        // read on: the latest progress is in chapter 3; the bookmark goes back to chapter 2
        fragment.navigatorFragment.goForward(false);
        AppStart.idle(1000);
        reportPage(fragment, STORM);
        // The notes action puts the bookmark list in the container, which screen(activity) then
        // returns.
        fragment.getToolbarView().findViewById(com.ralravik.eclass.R.id.action_notes).performClick();
        AppStart.idle(1500);
        ((androidx.recyclerview.widget.RecyclerView) screen(activity).requireView().findViewById(com.ralravik.eclass.R.id.recyclerView))
                .getChildAt(0).performClick();
        AppStart.idle(3000);
        reportChapter2Page(fragment);
        assertEquals("Chapter 2: The Lighthouse", chapterShown(fragment));
        // picked again on the page being read: the page reports the same text, and its loading ends
        fragment.getToolbarView().findViewById(com.ralravik.eclass.R.id.action_notes).performClick();
        AppStart.idle(1500);
        ((androidx.recyclerview.widget.RecyclerView) screen(activity).requireView().findViewById(com.ralravik.eclass.R.id.recyclerView))
                .getChildAt(0).performClick();
        AppStart.idle(3000);
        // Picked a second time on the page already being read, the page reports the same text as
        // before, and loading must still end, as full alpha shows.
        reportChapter2Page(fragment);
        assertEquals(1f, fragment.getBinding().pageSlider.getAlpha(), 0f);
        assertEquals(1f, fragment.getBinding().pageInfoText.getAlpha(), 0f);
        // and the next page turn stays
        fragment.navigatorFragment.goForward(false);
        AppStart.idle(1000);
        reportPage(fragment, STORM);
        assertEquals("Chapter 3: The Storm", chapterShown(fragment));
    }

    /** Opens the reader's settings sheet from its toolbar. */
    protected static hk.obnelor.elibraryplusreader.presentation.reader.ReaderSettingsSheet openSettings(ReaderFragment fragment) {
        // The settings button shows the sheet as a child fragment tagged
        // ReaderSettingsBottomSheet, which is looked up below.
        fragment.getBinding().settingsButton.performClick();
        AppStart.idle(1000);
        hk.obnelor.elibraryplusreader.presentation.reader.ReaderSettingsSheet sheet =
                (hk.obnelor.elibraryplusreader.presentation.reader.ReaderSettingsSheet)
                        fragment.getChildFragmentManager().findFragmentByTag("ReaderSettingsBottomSheet");
        assertNotNull("settings sheet", sheet);
        return sheet;
    }

    /** What the page was handed: the navigator's preferences. */
    protected static org.readium.r2.navigator.epub.EpubPreferences applied(ReaderFragment fragment) throws Exception {
        // getDeclaredField searches only fields declared on the navigator's runtime class itself,
        // not inherited ones; setAccessible lets the test read this private field.
        java.lang.reflect.Field field = fragment.navigatorFragment.getClass().getDeclaredField("preferences");
        field.setAccessible(true);
        return (org.readium.r2.navigator.epub.EpubPreferences) field.get(fragment.navigatorFragment);
    }

    @Test
    public void settingsStoreFontSizeAndThemeAndApplyThemToThePage() throws Exception {
        ReaderFragment fragment = openBook("harbour_cat.epub", 501, "The Harbour Cat");
        Activity activity = fragment.requireActivity();
        hk.obnelor.elibraryplusreader.presentation.reader.ReaderSettingsSheet sheet = openSettings(fragment);
        // The large text size is picked first and the dark theme second; the settings are read
        // back only after both.
        sheet.getBinding().textSizeLarge.performClick();
        AppStart.idle(500);
        sheet.getBinding().darkThemeButton.performClick();
        AppStart.idle(1500);
        StartApp.save(activity, "reader_settings");
        // read back from the settings store (reader_settings.json), and handed to the page
        reader.epub.ReaderSettings settings = fragment.getViewModel().getSettings().getValue();
        // The large size is stored as a font size ratio of 2.1, checked to within 0.001.
        assertEquals(2.1f, settings.getFontSizeRatio(), 0.001f);
        assertEquals(reader.epub.ReaderTheme.DARK, settings.getTheme());
        // a phone held upright shows one column whatever the page mode (ReaderFragment.applyPreferences)
        assertEquals(fragment.buildEpubPreferences(new reader.epub.ReaderSettings(settings.getFontSizeRatio(), settings.getTheme(), 1)),
                applied(fragment));
        // back from the contents, the toolbar takes the theme's colour too
        fragment.getBinding().tocButton.performClick();
        AppStart.idle(1500);
        activity.onBackPressed();
        AppStart.idle(2000);
        assertEquals(1f, fragment.getBinding().pageSlider.getAlpha(), 0f);
        // The toolbar background is a LayerDrawable whose layer with id bg is a GradientDrawable;
        // its colour must equal the first of the theme's colours, parsed from its text form.
        assertEquals(android.graphics.Color.parseColor(settings.getColors().getFirst()), ((android.graphics.drawable.GradientDrawable) ((android.graphics.drawable.LayerDrawable)
                fragment.getBinding().toolbar.getBackground()).findDrawableByLayerId(com.ralravik.eclass.R.id.bg)).getColor().getDefaultColor());
    }

    /** The page mode shows on a tablet held in landscape (ReaderSettingsSheet). */
    @Test
    @Config(qualifiers = "w960dp-h600dp-land-mdpi")
    public void onATabletInLandscapeThePageModeIsStoredAndApplied() throws Exception {
        ReaderFragment fragment = openBook("harbour_cat.epub", 501, "The Harbour Cat");
        hk.obnelor.elibraryplusreader.presentation.reader.ReaderSettingsSheet sheet = openSettings(fragment);
        // The page-mode row is visible in this configuration.
        assertEquals(View.VISIBLE, sheet.getBinding().displayModeSettingsLayout.getVisibility());
        sheet.getBinding().doublePageButton.performClick();
        AppStart.idle(1500);
        StartApp.save(fragment.requireActivity(), "reader_page_mode");
        // Two pages are stored as a column count of 2, and the navigator is handed
        // ColumnCount.TWO.
        assertEquals(2, fragment.getViewModel().getSettings().getValue().getColumnCount());
        assertEquals(org.readium.r2.navigator.preferences.ColumnCount.TWO, applied(fragment).getColumnCount());
    }

    @Test
    public void searchListsTheHitsOfAWordAndPickingOneGoesThere() throws Exception {
        ReaderFragment fragment = openBook("harbour_cat.epub", 501, "The Harbour Cat");
        Activity activity = fragment.requireActivity();
        // The first page reports its whole text, title and paragraphs joined with no space between
        // them, before the search opens.
        reportPage(fragment, "Chapter 1: Morning at the PierEvery morning a small grey cat walked along the pier."
                + "The fishermen gave her bits of fish and called her Pebble.");
        fragment.getBinding().searchButton.performClick();
        AppStart.idle(3000);
        app.search2.SearchFragment search = (app.search2.SearchFragment) screen(activity);
        // Setting the text searches after the field's delay, which the three-second idle covers; a
        // word absent from the book gives the no-results text.
        search.getBinding().searchBar.getEditText().setText("nowhere");
        AppStart.idle(3000);
        assertEquals(activity.getString(com.ralravik.eclass.R.string.elpr_search_no_results),
                String.valueOf(search.getBinding().resultsCountText.getText()));
        search.getBinding().searchBar.getEditText().setText("lighthouse");
        AppStart.idle(3000);
        StartApp.save(activity, "reader_search");
        androidx.recyclerview.widget.RecyclerView hits = search.getBinding().searchResultsRecyclerView;
        // The count text is formatted with the adapter's actual item count, so text and list must
        // agree.
        assertEquals(activity.getString(com.ralravik.eclass.R.string.elpr_search_results_found, hits.getAdapter().getItemCount()),
                String.valueOf(search.getBinding().resultsCountText.getText()));
        assertTrue("hits " + hits.getAdapter().getItemCount(), hits.getAdapter().getItemCount() >= 2);
        // Picking the first hit puts the reader back in the container, so the fragment is fetched
        // again from it.
        hits.getChildAt(0).performClick();
        AppStart.idle(2000);
        fragment = (ReaderFragment) screen(activity);
        // the page scan reports the page's whole text, its text nodes joined (WebViewPageScanner)
        reportPage(fragment, "Chapter 2: The LighthouseAt the end of the harbour stood an old lighthouse."
                + "Pebble liked to sleep on its warm steps in the afternoon.");
        assertEquals("Chapter 2: The Lighthouse", chapterShown(fragment));
        // a page forward stays on the next page
        fragment.navigatorFragment.goForward(false);
        AppStart.idle(1000);
        // The next page reports chapter 3's title, STORM and the following sentence, joined the
        // same way.
        reportPage(fragment, "Chapter 3: The Storm" + STORM + "Pebble ran to the keeper, and together they lit the lamp again.");
        assertEquals("Chapter 3: The Storm", chapterShown(fragment));
        assertTrue(fragment.getViewModel().getHref().getValue().endsWith("chapter3.xhtml"));
    }

    @Test
    public void clearingASearchBeforeItsHitsArriveLeavesNoHits() throws Exception {
        // the harbour book with a long last chapter, so that a search takes a while
        File book = File.createTempFile("long_harbour_cat", ".epub");
        try (java.util.zip.ZipFile source = new java.util.zip.ZipFile("stubs/ebooks/harbour_cat.epub");
             java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(book))) {
            for (java.util.zip.ZipEntry entry : java.util.Collections.list(source.entries())) {
                byte[] bytes = source.getInputStream(entry).readAllBytes();
                // Only chapter3.xhtml changes: 20000 paragraphs of STORM, 70 characters each with
                // the tags, add 1,400,000 characters and 20000 more "lighthouse" hits before
                // </body>. Every other entry is copied byte for byte.
                if (entry.getName().endsWith("chapter3.xhtml")) {
                    bytes = new String(bytes, "UTF-8").replace("</body>", ("<p>" + STORM + "</p>").repeat(20000) + "</body>").getBytes("UTF-8");
                }
                zip.putNextEntry(new java.util.zip.ZipEntry(entry.getName()));
                zip.write(bytes);
            }
        }
        // Its own id, 511, so openBook stores this file and does not reuse the seed's 501.enc.
        ReaderFragment fragment = openBook(book.getAbsolutePath(), 511, "The Harbour Cat");
        Activity activity = fragment.requireActivity();
        fragment.getBinding().searchButton.performClick();
        AppStart.idle(3000);
        app.search2.SearchFragment search = (app.search2.SearchFragment) screen(activity);
        // The index is built before typing, so only the search itself can lag.
        assertTrue(search.getViewModel().getState().getValue().isIndexBuilt());
        // the keyboard's search key searches at once; the field is cleared before the hits come
        android.widget.EditText field = search.getBinding().searchBar.getEditText();
        field.setText("lighthouse");
        // The search key searches at once, without the field's delay, and the field is cleared on
        // the same thread before any idling, so the hits can only arrive after the clearing.
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        field.setText("");
        AppStart.idle(3000);
        // The enter-text prompt and an empty list show the late hits were not applied.
        assertEquals(activity.getString(com.ralravik.eclass.R.string.elpr_search_enter_text),
                String.valueOf(search.getBinding().resultsCountText.getText()));
        assertEquals(0, search.getBinding().searchResultsRecyclerView.getAdapter().getItemCount());
    }

    @Test
    public void aHitWrittenInOtherCaseThanTheQueryIsSentWithItsOwnText() throws Exception {
        ReaderFragment fragment = openBook("harbour_cat.epub", 501, "The Harbour Cat");
        Activity activity = fragment.requireActivity();
        fragment.getBinding().searchButton.performClick();
        AppStart.idle(3000);
        app.search2.SearchFragment search = (app.search2.SearchFragment) screen(activity);
        search.getBinding().searchBar.getEditText().setText("lighthouse");
        AppStart.idle(3000);
        // the first hit is chapter 2's title, "The Lighthouse"; the locator picking it sends is cut there
        org.readium.r2.shared.publication.Locator.Text text = ((results.SearchResultAdapter) search.getBinding()
                .searchResultsRecyclerView.getAdapter()).getCurrentList().get(0).getLocator().getText();
        assertEquals("Chapter 2: The", text.getBefore());
        assertEquals("Lighthouse", text.getHighlight());
        assertTrue(text.getAfter(), text.getAfter().startsWith("Chapter 2: The Lighthouse At the end"));
    }

    @Test
    public void aQueryGivenBeforeTheIndexIsBuiltIsSearchedOnceItIs() throws Exception {
        ReaderFragment fragment = openBook("harbour_cat.epub", 501, "The Harbour Cat");
        Activity activity = fragment.requireActivity();
        // a slow device: the background threads, which build the index, are busy until let go
        int threads = Math.max(2, Runtime.getRuntime().availableProcessors());
        java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(threads);
        java.util.concurrent.CountDownLatch letGo = new java.util.concurrent.CountDownLatch(1);
        for (int i = 0; i < threads; i++) {
            // Each task counts down busy and then blocks on letGo; an interrupt is ignored and
            // just ends the wait.
            kotlinx.coroutines.Dispatchers.getDefault().dispatch(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, () -> {
                busy.countDown();
                try { letGo.await(); } catch (InterruptedException e) { }
            });
        }
        app.search2.SearchFragment search;
        try {
            // Waits up to ten seconds for every task to be running; the result is not checked.
            busy.await(10, java.util.concurrent.TimeUnit.SECONDS);
            // a glossary word is searched: the search screen opens and searches it (after the field's half second)
            fragment.searchHeadword("lighthouse", androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(fragment));
            AppStart.idle(5000);
            search = (app.search2.SearchFragment) screen(activity);
        } finally {
            // Released in finally, so the workers are let go even when a step above throws.
            letGo.countDown();
        }
        // then the index is built, and its hits are shown
        for (int i = 0; i < 100 && !search.getViewModel().getState().getValue().isIndexBuilt(); i++) Thread.sleep(100);
        AppStart.idle(3000);
        androidx.recyclerview.widget.RecyclerView hits = search.getBinding().searchResultsRecyclerView;
        assertEquals(activity.getString(com.ralravik.eclass.R.string.elpr_search_results_found, hits.getAdapter().getItemCount()),
                String.valueOf(search.getBinding().resultsCountText.getText()));
        assertTrue("hits " + hits.getAdapter().getItemCount(), hits.getAdapter().getItemCount() >= 2);
    }

    @Test
    public void aBookFileThatCannotBeOpenedLeavesNoPageAndStopsLoading() throws Exception {
        // lost true: the decrypted file is deleted before the reader starts.
        ReaderFragment fragment = openBook("stars_over_hill.epub", 502, "Stars Over the Hill", true, null);
        Activity activity = fragment.requireActivity();
        StartApp.save(activity, "reader_file_lost");
        assertEquals("Stars Over the Hill", String.valueOf(fragment.getBinding().toolbar.getTitle()));
        // There is no navigator and no publication state, and loading has ended; the toolbar title
        // still comes from the launch.
        assertEquals(null, fragment.navigatorFragment);
        assertEquals(null, fragment.getPublicationState());
        assertEquals(Boolean.FALSE, fragment.getViewModel().isLoading().getValue());
    }

    @Test
    public void aSampleBookStopsAtItsPageLimit() throws Exception {
        // "40%" goes into the row's PageLimit; after the launch ReaderConstants.pageLimit must
        // carry it.
        ReaderFragment fragment = openBook("garden_friends_sample.epub", 503, "Garden Friends", false, "40%");
        Activity activity = fragment.requireActivity();
        assertEquals("40%", ReaderConstants.pageLimit);
        // A sample is what the school bl2246 reads (EbookLauncher); the seed's school is another.
        ReaderConstants.isSample = true;
        // The first turn must reach chapter 2; the second tries to go past the limit.
        fragment.navigatorFragment.goForward(false);
        AppStart.idle(1500);
        assertEquals("Chapter 2: The Bee", chapterShown(fragment));
        fragment.navigatorFragment.goForward(false);
        AppStart.idle(3000);
        StartApp.save(activity, "reader_sample_end");
        int progress = fragment.getViewModel().getProgress().getValue();
        // Progress is back at 40 or below, and a dialog is showing.
        assertTrue("back within the limit: " + progress, progress <= 40);
        assertTrue("the sample's end is told", org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    /** A page not ready for the glossary's marks leaves the glossary setting as it was for the next, ready page. */
    @Test
    public void aPageNotYetReadyForTheGlossaryLeavesItsSettingAsItWas() throws Exception {
        ReaderFragment fragment = openBook("harbour_cat.epub", 501, "The Harbour Cat");
        // Both values go through the kind-6 dispatcher: first "null", a page not ready, then a
        // ready page with document, body, content and a text length of 52.
        new ValueCallbackDispatcher(new ReaderActionCallback(fragment, 6), 6).onReceiveValue("null");
        new ValueCallbackDispatcher(new ReaderActionCallback(fragment, 6), 6).onReceiveValue(
                "{\"hasDocument\":true,\"hasBody\":true,\"hasContent\":true,\"bodyTextLength\":52}");
        AppStart.idle(500);
        // The glossary button stays selected through the unready report.
        assertTrue("the glossary's words still marked", fragment.getBinding().glossaryPopupButton.isSelected());
    }

    /** Records each script a page is given (Robolectric's WebView keeps the last one only). */
    @org.robolectric.annotation.Implements(android.webkit.WebView.class)
    public static class ScriptsGiven extends org.robolectric.shadows.ShadowWebView {
        /**
         * Static, so the shadow and the test share one list; the test clears it first so only this
         * opening's scripts count.
         */
        static final java.util.List<String> scripts = new java.util.ArrayList<>();

        @org.robolectric.annotation.Implementation
        @Override
        protected void evaluateJavascript(String script, android.webkit.ValueCallback<String> callback) {
            // The script is recorded before delegating, so the shadow's usual handling still runs.
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    @Test
    @Config(shadows = ScriptsGiven.class)
    public void aTextPageIsGivenTheReadersOwnScripts() throws Exception {
        ScriptsGiven.scripts.clear();
        openBook("harbour_cat.epub", 501, "The Harbour Cat");
        // the selection script reports to the selection bridge; downloads go to the download bridge
        assertTrue(ScriptsGiven.scripts.stream().anyMatch(js -> js.contains("window.AndroidTextSelection.onTextSelected(")));
        assertTrue(ScriptsGiven.scripts.stream().anyMatch(js -> js.contains("window.AndroidDownloadFile.onDownloadFile(")));
    }

    /**
     * A two-spread image book (dc:bookType IMAGE) made here: the first spread's left page has its own
     * audio, the second spread's right page its own; the contents list each page.
     */
    private static File pictureBook(byte[] wav) throws Exception {
        File file = File.createTempFile("picture_book", ".epub");
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(file))) {
            // Manifest and spine are built in the same loop, so the spine order is the array's:
            // cover, info, p1, p2.
            String manifest = "", spine = "";
            for (String page : new String[] {"book_cover", "book_info", "p1", "p2"}) {
                // p1 holds its audio in the page1 div with id audio-page-left, and p2 in the page2
                // div with id audio-page-right; the cover and info bodies are just their names as
                // text.
                String body = page.equals("p1") ? "<div id=\"page1\"><audio id=\"audio-page-left\" src=\"../Audio/p1.wav\"></audio></div><div id=\"page2\"></div>"
                        : page.equals("p2") ? "<div id=\"page1\"></div><div id=\"page2\"><audio id=\"audio-page-right\" src=\"../Audio/p2.wav\"></audio></div>" : page;
                zip.putNextEntry(new java.util.zip.ZipEntry("OEBPS/Text/" + page + ".xhtml"));
                zip.write(("<html xmlns=\"http://www.w3.org/1999/xhtml\"><body>" + body + "</body></html>").getBytes("UTF-8"));
                manifest += "<item id=\"" + page + "\" href=\"Text/" + page + ".xhtml\" media-type=\"application/xhtml+xml\"/>";
                spine += "<itemref idref=\"" + page + "\"/>";
            }
            String toc = "";
            // (page + 1) / 2 uses integer division and odd pages are left: page 1 maps to
            // p1#left_page, 2 to p1#right_page, 3 to p2#left_page and 4 to p2#right_page.
            for (int page = 1; page <= 4; page++) {
                toc += "<navPoint><navLabel><text>Page " + page + "</text></navLabel><content src=\"Text/p" + (page + 1) / 2 + ".xhtml#"
                        + (page % 2 == 1 ? "left" : "right") + "_page\"/></navPoint>";
            }
            zip.putNextEntry(new java.util.zip.ZipEntry("OEBPS/toc.ncx"));
            zip.write(("<ncx><navMap>" + toc + "</navMap></ncx>").getBytes("UTF-8"));
            // Both pages get the same wav bytes.
            for (String audio : new String[] {"p1", "p2"}) {
                zip.putNextEntry(new java.util.zip.ZipEntry("OEBPS/Audio/" + audio + ".wav"));
                zip.write(wav);
            }
            // container.xml points at OEBPS/content.opf, the package read below.
            zip.putNextEntry(new java.util.zip.ZipEntry("META-INF/container.xml"));
            zip.write(("<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                    + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>").getBytes("UTF-8"));
            zip.putNextEntry(new java.util.zip.ZipEntry("OEBPS/content.opf"));
            // An OPF 2.0 package with dc:bookType IMAGE in its metadata, both audio files in the
            // manifest and the NCX as the spine's toc.
            zip.write(("<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                    + "<dc:title>Picture Book</dc:title><dc:bookType>IMAGE</dc:bookType></metadata><manifest>" + manifest
                    + "<item id=\"a1\" href=\"Audio/p1.wav\" media-type=\"audio/wav\"/><item id=\"a2\" href=\"Audio/p2.wav\" media-type=\"audio/wav\"/>"
                    + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/></manifest><spine toc=\"ncx\">" + spine + "</spine></package>").getBytes("UTF-8"));
        }
        return file;
    }

    @Test
    public void anImageBooksPageShowsItsNumberAndProgressAndPlaysItsAudio() throws Exception {
        // a wav of one silent second (8000 samples of 8 bits)
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + 8000).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // RIFF size 36 + 8000 is the file length minus 8. The fmt chunk has 16 bytes: PCM format
        // 1, one channel, 8000 Hz, byte rate 8000 (8000 × 1 channel × 1 byte), block align 1, 8
        // bits. The data size of 8000 then gives one second.
        wav.put("RIFF".getBytes()).putInt(36 + 8000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(8000);
        // createTempFile is used only to find the temp folder; epub_contents_601 is where the
        // audio of book 601 is expected unpacked.
        File unpacked = new File(File.createTempFile("dummy", null).getParentFile(), "epub_contents_601/OEBPS/Audio/p1.wav");
        File unpackedRight = new File(unpacked.getParentFile(), "p2.wav");
        // Both files are deleted first, so the byte comparison below shows the unpacking happened
        // during this run.
        unpacked.delete();
        unpackedRight.delete();
        ReaderFragment fragment = openBook(pictureBook(wav.array()).getAbsolutePath(), 601, "Picture Book");
        // Two turns: cover, then info, then the p1 spread.
        fragment.navigatorFragment.goForward(false);
        AppStart.idle(1000);
        fragment.navigatorFragment.goForward(false);
        AppStart.idle(1000);
        // the spread's left page reports its audio, as the page's script would
        new ReaderActionCallback(fragment, 1).invoke(new kotlin.Pair<>("https://readium/OEBPS/Audio/p1.wav", null));
        AppStart.idle(1000);
        StartApp.save(fragment.requireActivity(), "reader_image_book");
        // "1 / 4": the first of the four pages the contents list.
        assertEquals("1 / 4", String.valueOf(fragment.getBinding().onScreenPageTextFirstPage.getText()));
        assertEquals(View.VISIBLE, fragment.getBinding().onScreenPageTextFirstPage.getVisibility());
        // the slider and its percent follow the progress: page 3 of the 6 (cover and info first) is 40%
        assertEquals(40, (int) fragment.getViewModel().getProgress().getValue());
        assertEquals(40f, fragment.getBinding().pageSlider.getValue(), 0f);
        assertEquals("40%", String.valueOf(fragment.getBinding().pageInfoText.getText()));
        // the toolbar's audio button opens the audio bar, whose play button plays the page's audio
        assertEquals(View.VISIBLE, fragment.getBinding().audioPopupButton.getVisibility());
        fragment.getBinding().audioPopupButton.performClick();
        AppStart.idle(500);
        View play = fragment.getBinding().zoomOutButton;
        assertEquals(View.VISIBLE, play.getVisibility());
        // The unpacked left track must equal the wav byte for byte.
        assertTrue("the book's audio is unpacked", java.util.Arrays.equals(wav.array(), Files.readAllBytes(unpacked.toPath())));
        for (File audio : new File[] {unpacked, unpackedRight}) {
            // Each file gets a duration of 1000 ms and no preparation delay, so either track can
            // be prepared and played.
            org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(audio.getAbsolutePath()),
                    new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // a tap where the bar's play button shows reaches it: the bar lies over the bottom bar
        int[] at = new int[2];
        // The tap goes to the decor view at the play button's centre in window coordinates, so
        // normal hit testing decides which view receives it.
        play.getLocationInWindow(at);
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            fragment.requireActivity().getWindow().getDecorView().dispatchTouchEvent(
                    android.view.MotionEvent.obtain(0, 0, action, at[0] + play.getWidth() / 2f, at[1] + play.getHeight() / 2f, 0));
        }
        AppStart.idle(200);
        StartApp.save(fragment.requireActivity(), "reader_image_book_audio_bar");
        assertNotNull("the tap plays the page's audio", fragment.getAudioHelper().mediaPlayer);
        org.robolectric.shadows.ShadowMediaPlayer player = org.robolectric.Shadows.shadowOf(fragment.getAudioHelper().mediaPlayer);
        assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(unpacked.getAbsolutePath()), player.getDataSource());
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.STARTED, player.getState());
        // the track ends: the bar's play/pause and page buttons show Play again
        AppStart.idle(1500);
        for (android.widget.ImageView button : new android.widget.ImageView[] {fragment.getBinding().zoomOutButton, fragment.getBinding().prevButton}) {
            assertEquals(com.ralravik.eclass.R.drawable.elpr_ic_play, org.robolectric.Shadows.shadowOf(button.getDrawable()).getCreatedFromResId());
        }
        // the contents' pick of the last spread's right page: its number (none past the last page), the slider at the end
        fragment.getBinding().tocButton.performClick();
        AppStart.idle(1500);
        // The contents' "Page 4" row, which the NCX maps to p2#right_page.
        View lastPage = withText(screen(fragment.requireActivity()).requireView(), "Page 4");
        while (!lastPage.hasOnClickListeners()) lastPage = (View) lastPage.getParent();
        lastPage.performClick();
        AppStart.idle(1500);
        // the right page reports its audio and the left page none, as the page's script does
        new ReaderActionCallback(fragment, 1).invoke(new kotlin.Pair<>("null", "https://readium/OEBPS/Audio/p2.wav"));
        AppStart.idle(1000);
        StartApp.save(fragment.requireActivity(), "reader_image_book_last_page");
        assertEquals("4 / 4", String.valueOf(fragment.getBinding().onScreenPageTextFirstPage.getText()));
        // The second page number is either hidden or not "5 / 4".
        assertTrue(fragment.getBinding().onScreenPageTextSecondPage.getVisibility() != View.VISIBLE
                || !"5 / 4".contentEquals(fragment.getBinding().onScreenPageTextSecondPage.getText()));
        // The last page puts the slider and the percent at 100.
        assertEquals(100f, fragment.getBinding().pageSlider.getValue(), 0f);
        assertEquals("100%", String.valueOf(fragment.getBinding().pageInfoText.getText()));
        // the visible on-screen Play plays the right page's audio
        View onScreenPlay = fragment.getBinding().onScreenAudioPlayButtonFirstPage;
        assertEquals(View.VISIBLE, onScreenPlay.getVisibility());
        onScreenPlay.performClick();
        AppStart.idle(200);
        assertNotNull("the right page's audio plays", fragment.getAudioHelper().mediaPlayer);
        player = org.robolectric.Shadows.shadowOf(fragment.getAudioHelper().mediaPlayer);
        assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(unpackedRight.getAbsolutePath()), player.getDataSource());
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.STARTED, player.getState());
        // the slider let go at 60% goes to that page, the first spread's right page
        com.google.android.material.slider.Slider slider = fragment.getBinding().pageSlider;
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP}) {
            // Down, move and up all at 60% of the slider's width and mid-height.
            slider.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 0.6f * slider.getWidth(), slider.getHeight() / 2f, 0));
        }
        AppStart.idle(1500);
        assertEquals(60, (int) fragment.getViewModel().getProgress().getValue());
    }

    /** In "2 pages" each spread turned onto shows its own page's Play (ReaderFlowCollector kind 3), and the right page's plays its track. */
    @Test
    @Config(qualifiers = "w960dp-h600dp-land-mdpi")
    public void inTwoPagesASpreadTurnedOntoShowsAndPlaysItsOwnAudio() throws Exception {
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + 8000).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + 8000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(8000);
        // Only the right track is played here, so only its media info is registered, before
        // opening.
        File unpackedRight = new File(File.createTempFile("dummy", null).getParentFile(), "epub_contents_601/OEBPS/Audio/p2.wav");
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(unpackedRight.getAbsolutePath()),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        ReaderFragment fragment = openBook(pictureBook(wav.array()).getAbsolutePath(), 601, "Picture Book");
        // Two pages is picked before any turn, so the spreads below show both pages.
        openSettings(fragment).getBinding().doublePageButton.performClick();
        AppStart.idle(1500);
        fragment.navigatorFragment.goForward(false);
        AppStart.idle(1000);
        fragment.navigatorFragment.goForward(false);
        AppStart.idle(1000);
        // The left page reports its track and the right page the text "null".
        new ReaderActionCallback(fragment, 1).invoke(new kotlin.Pair<>("https://readium/OEBPS/Audio/p1.wav", "null"));
        AppStart.idle(1000);
        assertEquals(View.VISIBLE, fragment.getBinding().onScreenAudioPlayButtonFirstPage.getVisibility());
        // One more turn, to the p2 spread, whose right page reports its track.
        fragment.navigatorFragment.goForward(false);
        AppStart.idle(1000);
        new ReaderActionCallback(fragment, 1).invoke(new kotlin.Pair<>("null", "https://readium/OEBPS/Audio/p2.wav"));
        AppStart.idle(1000);
        StartApp.save(fragment.requireActivity(), "reader_two_pages_right_audio");
        View rightPlay = fragment.getBinding().onScreenAudioPlayButtonSecondPage;
        assertEquals(View.VISIBLE, rightPlay.getVisibility());
        int[] at = new int[2];
        rightPlay.getLocationInWindow(at);
        // The Play button's centre must lie past half the root view's width, on the right page.
        assertTrue("on the right page: " + at[0], at[0] + rightPlay.getWidth() / 2 > rightPlay.getRootView().getWidth() / 2);
        assertEquals(View.VISIBLE, fragment.getBinding().audioPlayButton.getVisibility());
        // the toolbar's Play plays the right page's track, and its bar button shows Pause and pauses it
        fragment.getBinding().audioPlayButton.performClick();
        AppStart.idle(200);
        org.robolectric.shadows.ShadowMediaPlayer player = org.robolectric.Shadows.shadowOf(fragment.getAudioHelper().mediaPlayer);
        assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(unpackedRight.getAbsolutePath()), player.getDataSource());
        // While the track plays, shareButton shows the pause icon, and pressing it pauses the
        // player.
        assertEquals(com.ralravik.eclass.R.drawable.elpr_ic_pause, org.robolectric.Shadows.shadowOf(fragment.getBinding().shareButton.getDrawable()).getCreatedFromResId());
        fragment.getBinding().shareButton.performClick();
        AppStart.idle(200);
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.PAUSED, player.getState());
        // "1 page" and then "2 pages" picked on the spread: its right page's Play shows again
        openSettings(fragment).getBinding().singlePageButton.performClick();
        AppStart.idle(1500);
        openSettings(fragment).getBinding().doublePageButton.performClick();
        AppStart.idle(1500);
        assertEquals(View.VISIBLE, rightPlay.getVisibility());
    }
}
