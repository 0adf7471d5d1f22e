/*
 * Drives the e-book reader through its annotation features under Robolectric: page bookmarks,
 * highlights with notes, reviews, glossary lookups, offline bookmark sending and the activities
 * screen. Each test opens book 501 through a borrowed ReaderJobTest that shares this test's app
 * and main screen. It then acts through toolbar items, palettes, dialogs and the page's JavaScript
 * bridge objects. Results are checked both in the reader's view model and in the records the
 * e-book service returns to a direct POST. The service's base URL is put in the eclass.ebookUrl
 * system property before each test and cleared after it, so a single test can point it elsewhere
 * for a while.
 */
package com.ralravik.eclass.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ralravik.eclass.AppStart;
import com.ralravik.eclass.MainScreenTest;
import com.ralravik.eclass.R;
import com.ralravik.eclass.StartApp;
import com.ralravik.eclass.main.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.addnote.AddNoteFragment;
import app.core.EClassDatabase;
import app.ebook.EbookLauncher;
import app.epub.ReaderConstants;
import bookmarks.sync.BookmarkColor;
import bookmarks.sync.EpubBookmark;
import hk.obnelor.elibraryplusreader.presentation.reader.ReaderFragment;

/**
 * The reader's annotations (bookmarks, highlights, notes, reviews), each in a book opened as
 * ReaderJobTest opens it, with the e-book service's stand-in (stubserver.EbookAnnotations) keeping
 * what the app sends. Robolectric's WebView runs no JavaScript: where the page's script reports
 * what it shows (the first and last visible word, the page's text), the test hands that report to
 * the callback the script answers, as the script would.
 */
public class AnnotationsJobTest extends MainScreenTest {

    /**
     * Path prefix of the e-book API on the test server; it is joined to app.server.baseUrl() both
     * for the eclass.ebookUrl property and for the record queries in service().
     */
    private static final String EBOOKS = "/ebooks/api/v1";

    /**
     * Runs before every test, so each test starts with the e-book URL on the local server; the
     * offline test overwrites it later in its own body.
     */
    @Before
    public void pointAtTheEbookService() {
        System.setProperty("eclass.ebookUrl", app.server.baseUrl() + EBOOKS);
    }

    /**
     * Clears the property after every test, including one that pointed it at a failing address, so
     * later tests in the same JVM don't inherit it.
     */
    @After
    public void clearTheEbookService() {
        System.clearProperty("eclass.ebookUrl");
    }

    /** Opens The Harbour Cat as ReaderJobTest does. */
    private Activity openHarbourCat() throws Exception {
        // Copied into locals because, inside the anonymous subclass's initializer, the names main
        // and app refer to the new instance's own fields.
        MainActivity shownMain = main;
        AppStart started = app;
        // A fresh ReaderJobTest whose instance initializer gives it this test's main screen and
        // app, so its openBook runs against the app already started here.
        Object opened = new ReaderJobTest() {{
            main = shownMain;
            app = started;
        }}.openBook("harbour_cat.epub", 501, "The Harbour Cat");
        // openBook may return the reader activity itself or a fragment; either way the caller gets
        // the hosting activity.
        return opened instanceof Activity ? (Activity) opened : ((Fragment) opened).requireActivity();
    }

    /** The reader that [activity] shows. */
    private static ReaderFragment reader(Activity activity) {
        // Casts whatever ReaderJobTest.screen reports as shown, so callers use it only while the
        // reader is in front; otherwise the cast throws ClassCastException.
        return (ReaderFragment) ReaderJobTest.screen(activity);
    }

    /** The records that the e-book service holds for this reader and book (records.php). */
    private JSONObject serviceRecords() throws Exception {
        return service("records.php");
    }

    /** The e-book service's answer to [request] for this reader and book. */
    private JSONObject service(String request) throws Exception {
        // Queries the service directly over HTTP, bypassing the app, so assertions check what the
        // service stored rather than the app's own state.
        HttpURLConnection http = (HttpURLConnection) new URL(app.server.baseUrl() + EBOOKS + "/api/eLibPlus/eBook/" + request).openConnection();
        // setDoOutput must be set before getOutputStream below; POST is used because the body
        // carries the reader and book ids.
        http.setDoOutput(true);
        http.setRequestMethod("POST");
        try (OutputStream out = http.getOutputStream()) {
            // The same user id the reader uses and book id 501 that openHarbourCat opens, so the
            // returned records belong to this test's book.
            out.write(new JSONObject().put("user_id", ReaderConstants.userId).put("book_id", 501).toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reads the whole body as UTF-8 and parses it as one JSON object; an error HTTP status
        // makes getInputStream throw, failing the test.
        return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * Clicks a reader toolbar action by view id, then idles 1500 ms so the action's palette or
     * screen is in place before the caller looks.
     */
    private static void tapMenuItem(ReaderFragment fragment, int id) {
        fragment.getToolbarView().findViewById(id).performClick();
        AppStart.idle(1500);
    }

    @Test
    public void bookmarkThePageRecolourItOpenItFromTheListAndDeleteIt() throws Exception {
        Activity activity = openHarbourCat();
        ReaderFragment fragment = reader(activity);
        // Moves one resource forward into chapter 2, whose first paragraph is the text the
        // bookmark list checks later.
        fragment.navigatorFragment.goForward(false);
        AppStart.idle(1500);
        assertEquals("Chapter 2: The Lighthouse", ReaderJobTest.chapterShown(fragment));
        // Hands the reader the visible-page report its script would send; the bookmark list later
        // shows that page's text, the paragraph checked below.
        ReaderJobTest.reportChapter2Page(fragment);

        // the palette, its red button: the page is bookmarked, the service holds it
        tapMenuItem(fragment, R.id.action_bookmark);
        // Red from the palette creates the bookmark; the 3000 ms idle leaves time for the upload
        // before the service is queried.
        fragment.getBinding().bookmarkPalette.bookmarkButtonRed.performClick();
        AppStart.idle(3000);
        List<EpubBookmark> marks = fragment.getViewModel().getBookmarks().getValue();
        assertEquals(1, marks.size());
        assertEquals(BookmarkColor.BOOKMARK_RED, marks.get(0).getColor());
        // The selection equals the whole bookmark list here because the page's one bookmark is the
        // only one there is.
        assertEquals(marks, fragment.getViewModel().getSelection().getValue());
        assertEquals(View.VISIBLE, fragment.getBinding().bookmarkImage.getVisibility());
        StartApp.save(activity, "annotations_bookmarked");
        JSONArray held = serviceRecords().getJSONArray("bookmarks");
        assertEquals(1, held.length());
        // The service's record id must match the local bookmark's id, showing the app sent this
        // bookmark.
        assertEquals(marks.get(0).getId(), held.getJSONObject(0).getString("id"));
        assertEquals(BookmarkColor.BOOKMARK_RED.getHex(), held.getJSONObject(0).getString("color"));

        // the page's bookmark takes another colour
        tapMenuItem(fragment, R.id.action_bookmark);
        // A second tap on the bookmark action on an already marked page shows the palette's
        // actions container again, this time to change the existing mark.
        assertEquals(View.VISIBLE, fragment.getBinding().bookmarkPalette.actionsContainer.getVisibility());
        fragment.getBinding().bookmarkPalette.bookmarkButtonBlue.performClick();
        AppStart.idle(3000);
        marks = fragment.getViewModel().getBookmarks().getValue();
        // Still one bookmark after recolouring: the blue tap updates the page's mark instead of
        // adding a second.
        assertEquals(1, marks.size());
        assertEquals(BookmarkColor.BOOKMARK_BLUE, marks.get(0).getColor());
        // Drawable instances differ, so their GradientDrawable fill colours are compared: the
        // page's bookmark image must carry the blue drawable's colour.
        assertEquals(((android.graphics.drawable.GradientDrawable) activity.getDrawable(R.drawable.elpr_img_bookmark_blue)).getColor().getDefaultColor(),
                ((android.graphics.drawable.GradientDrawable) fragment.getBinding().bookmarkImage.getDrawable()).getColor().getDefaultColor());
        assertEquals(BookmarkColor.BOOKMARK_BLUE.getHex(), serviceRecords().getJSONArray("bookmarks").getJSONObject(0).getString("color"));

        // back in chapter 1, the list shows the bookmark and opening it goes to its page
        fragment.navigatorFragment.goBackward(false);
        AppStart.idle(1500);
        tapMenuItem(fragment, R.id.action_notes);
        Fragment notes = ReaderJobTest.screen(activity);
        assertTrue(String.valueOf(notes), notes instanceof AddNoteFragment);
        RecyclerView list = notes.requireView().findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        // The row shows chapter 2's first paragraph, the page text reported before bookmarking.
        assertTrue(ReaderJobTest.withText(list, "At the end of the harbour stood an old lighthouse.") != null);
        StartApp.save(activity, "annotations_bookmark_list");
        list.getChildAt(0).performClick();
        AppStart.idle(3000);
        // screen() is read again after the click because the reader shown afterwards may be a
        // different fragment instance.
        fragment = (ReaderFragment) ReaderJobTest.screen(activity);
        assertEquals("Chapter 2: The Lighthouse", ReaderJobTest.chapterShown(fragment));

        // the palette's delete button removes the page's bookmark, here and at the service
        ReaderJobTest.reportChapter2Page(fragment);
        tapMenuItem(fragment, R.id.action_bookmark);
        fragment.getBinding().bookmarkPalette.deleteButton.performClick();
        AppStart.idle(3000);
        assertEquals(0, fragment.getViewModel().getBookmarks().getValue().size());
        assertEquals(0, serviceRecords().getJSONArray("bookmarks").length());
    }

    /** The page's selection script reports [from, to) of the first paragraph of chapter 2 to its bridge. */
    private static void selectInChapter2(ReaderFragment fragment, int from, int to) throws Exception {
        // Sentence start whose indices from and to cut the selection; the rest plus "lighthouse."
        // becomes textAfter. For 18..25 the selection is "harbour", textBefore is "At the end of
        // the " and textAfter is " stood an old lighthouse.".
        String text = "At the end of the harbour stood an old ";
        android.webkit.WebView page = fragment.findWebViews(fragment.navigatorFragment.requireView()).get(0);
        // Robolectric's shadow returns the object registered as AndroidTextSelection; calling it
        // directly replaces the script's call. Both ends share one path with offsets from and to,
        // and the fixed word locations match the rectangle later passed to activateDecoration.
        Object bridge = org.robolectric.Shadows.shadowOf(page).getJavascriptInterface("AndroidTextSelection");
        ((hk.obnelor.elibraryplusreader.presentation.reader.SelectionJsBridge) bridge).onTextSelected(new JSONObject()
                .put("text", text.substring(from, to)).put("textBefore", text.substring(0, from))
                .put("textAfter", text.substring(to) + "lighthouse.")
                .put("startPath", new JSONArray("[1,3,0,0]")).put("startOffset", from)
                .put("endPath", new JSONArray("[1,3,0,0]")).put("endOffset", to)
                .put("firstSelectedWordLocation", new JSONObject().put("x", 60).put("y", 120))
                .put("lastSelectedWordLocation", new JSONObject().put("x", 140).put("y", 140)).toString());
        // The idle lets the reader show its highlight palette, which callers then check through
        // getHighlightPopup.
        AppStart.idle(1000);
    }

    /** The colour of each highlight the page shows, by highlight id. */
    private static java.util.Map<String, String> shownColours(ReaderFragment fragment) {
        java.util.Map<String, String> shown = new java.util.HashMap<>();
        // Reads the navigator's current decoration group named highlights, so only highlights
        // still drawn appear and a deleted one drops out of the map.
        for (org.readium.r2.navigator.Decoration decoration : fragment.navigatorFragment.getDecorations().get("highlights")) {
            int tint = ((org.readium.r2.navigator.Decoration.Style.Tinted) decoration.getStyle()).getTint();
            // Masks off the alpha byte and prints six upper-case hex digits: a tint of 0xFF7FC4F5
            // becomes "#7FC4F5", the form the assertions compare with.
            shown.put(decoration.getId(), String.format("#%06X", tint & 0xFFFFFF));
        }
        return shown;
    }

    /** Types [text] into the note dialog shown last and saves it. */
    private static void writeNote(String text) {
        // Takes Robolectric's most recently shown dialog, so call this right after the action that
        // opened the note dialog.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.noteEditText)).setText(text);
        dialog.findViewById(R.id.saveButton).performClick();
        // The idle covers the save and its upload before callers read the service.
        AppStart.idle(3000);
    }

    @Test
    public void highlightASelectionInAColourNoteItEditTheNoteAndDeleteIt() throws Exception {
        Activity activity = openHarbourCat();
        ReaderFragment fragment = reader(activity);
        fragment.navigatorFragment.goForward(false);
        AppStart.idle(1500);
        // Characters 18..25 of the paragraph, the word "harbour".
        selectInChapter2(fragment, 18, 25);
        assertTrue("the palette shows", fragment.getHighlightPopup() != null && fragment.getHighlightPopup().isShowing());
        // Green from the selection palette turns the selection into a highlight.
        fragment.getHighlightPopup().getContentView().findViewById(R.id.highlightButtonGreen).performClick();
        AppStart.idle(3000);
        List<reader.highlight.EpubHighlight> highlights = fragment.getViewModel().getHighlights().getValue();
        assertEquals(1, highlights.size());
        reader.highlight.EpubHighlight highlight = highlights.get(0);
        assertEquals("harbour", highlight.getContent().getHighlight());
        assertEquals(reader.highlight.HighlightColor.HIGHLIGHT_GREEN, highlight.getColor());
        // Index 0 because this is the only highlight so far.
        JSONObject held = serviceRecords().getJSONArray("highlights").getJSONObject(0);
        assertEquals(highlight.getHighlightId(), held.getString("id"));
        assertEquals("harbour", held.getString("content"));

        // a second highlight shows beside it, the first recoloured from its palette in its new colour, a deleted one no more
        selectInChapter2(fragment, 35, 38);
        fragment.getHighlightPopup().getContentView().findViewById(R.id.highlightButtonYellow).performClick();
        AppStart.idle(3000);
        // The second highlight's id is found as the one differing from the first, so the list's
        // order doesn't matter.
        String second = fragment.getViewModel().getHighlights().getValue().stream().map(h -> h.getHighlightId())
                .filter(id -> !id.equals(highlight.getHighlightId())).findFirst().get();
        // activateDecoration acts as a tap on the first highlight's decoration and opens its
        // palette for recolouring.
        fragment.navigatorFragment.activateDecoration(highlight.getHighlightId(), "highlights", new android.graphics.RectF(60, 120, 140, 140));
        AppStart.idle(1000);
        fragment.getHighlightPopup().getContentView().findViewById(R.id.highlightButtonBlue).performClick();
        AppStart.idle(3000);
        // Both highlights are drawn, the first now with blue's tint and the second with yellow's,
        // keyed by highlight id.
        assertEquals(java.util.Map.of(highlight.getHighlightId(), "#7FC4F5", second, "#FAD851"), shownColours(fragment));
        fragment.navigatorFragment.activateDecoration(second, "highlights", new android.graphics.RectF(60, 120, 140, 140));
        AppStart.idle(1000);
        // Deleting asks for confirmation; the latest AlertDialog's positive button confirms it.
        fragment.getHighlightPopup().getContentView().findViewById(R.id.deleteButton).performClick();
        AppStart.idle(1000);
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(3000);
        // Only the first highlight remains drawn after the second is deleted.
        assertEquals(java.util.Map.of(highlight.getHighlightId(), "#7FC4F5"), shownColours(fragment));

        // a tap on its decoration opens the palette for it; its note button adds a note
        assertTrue("shown as a decoration", fragment.navigatorFragment.activateDecoration(
                highlight.getHighlightId(), "highlights", new android.graphics.RectF(60, 120, 140, 140)));
        AppStart.idle(1000);
        // The palette's edit button opens the note dialog that writeNote fills and saves.
        fragment.getHighlightPopup().getContentView().findViewById(R.id.editButton).performClick();
        AppStart.idle(1000);
        writeNote("Pebble's harbour");
        // get(0) is the first highlight, the only one left after the deletion.
        assertEquals("Pebble's harbour", fragment.getViewModel().getHighlights().getValue().get(0).getNote());
        assertEquals("Pebble's harbour", serviceRecords().getJSONArray("highlights").getJSONObject(0).getString("note"));

        // picked from the notes list on the page being read: the page's report ends its loading
        ReaderJobTest.reportChapter2Page(fragment);
        tapMenuItem(fragment, R.id.action_notes);
        ((AddNoteFragment) ReaderJobTest.screen(activity)).getBinding().viewPager.setCurrentItem(1, false);
        // Pager page 1 holds the NotesFragment with highlights; the idle lets its list load.
        AppStart.idle(2000);
        ((RecyclerView) ((AddNoteFragment) ReaderJobTest.screen(activity)).getChildFragmentManager().getFragments().stream()
                .filter(page -> page instanceof app.annotations.NotesFragment).findFirst().get().requireView()
                .findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        // Clicking the note row returns to the reader at the highlight, after which the page is
        // reported as the script would.
        AppStart.idle(3000);
        ReaderJobTest.reportChapter2Page(fragment);
        // Full alpha on the page slider shows the reader ended its loading after that report.
        assertEquals(1f, fragment.getBinding().pageSlider.getAlpha(), 0f);

        // the notes list shows it with its note; its edit button changes the note, its delete button removes it
        tapMenuItem(fragment, R.id.action_notes);
        AddNoteFragment notes = (AddNoteFragment) ReaderJobTest.screen(activity);
        // Page 1 is selected again because this notes screen is a new one.
        notes.getBinding().viewPager.setCurrentItem(1, false);
        AppStart.idle(2000);
        Fragment list = null;
        // Finds the NotesFragment among the pager's child fragments; if several matched, the last
        // would be used.
        for (Fragment page : notes.getChildFragmentManager().getFragments()) {
            if (page instanceof app.annotations.NotesFragment) list = page;
        }
        RecyclerView rows = list.requireView().findViewById(R.id.recyclerView);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertTrue(ReaderJobTest.withText(rows, "Pebble's harbour") != null);
        // A non-zero text size on the filter button's label shows its words are laid out.
        assertTrue("the filters' words show", ((hk.obnelor.elibraryplusreader.utils.ToggleButton) list.requireView()
                .findViewById(R.id.filterHighlightButton)).getTextview().getTextSize() > 0);
        StartApp.save(activity, "annotations_notes_list");
        // The row's edit button reopens the note dialog; writeNote replaces the existing note.
        rows.getChildAt(0).findViewById(R.id.editButton).performClick();
        AppStart.idle(1000);
        writeNote("Where Pebble sleeps");
        assertEquals("Where Pebble sleeps", serviceRecords().getJSONArray("highlights").getJSONObject(0).getString("note"));
        // Deleting from the row also asks for confirmation, confirmed the same way as on the page.
        rows.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        AppStart.idle(1000);
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(3000);
        // The same rows view is now empty, so the list updates in place.
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals(0, serviceRecords().getJSONArray("highlights").length());
    }

    @Test
    public void reviewsAreListedWrittenWithARatingButNotEmptyAndMarkedHelpful() throws Exception {
        Activity activity = openHarbourCat();
        // Reviews open from the reader's toolbar; the extra idle lets the list load from the
        // service.
        tapMenuItem(reader(activity), R.id.action_reviews);
        AppStart.idle(1500);
        app.review.ui.ReviewFragment reviews = (app.review.ui.ReviewFragment) ReaderJobTest.screen(activity);
        RecyclerView list = reviews.getBinding().recyclerView;
        // Two reviews are held by the service for book 501 before this test adds one; their
        // average shows as 4.0.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(ReaderJobTest.withText(list, "My son loved Pebble and the lighthouse.") != null);
        assertEquals("4.0", String.valueOf(reviews.getBinding().averageScoreText.getText()));

        // the dialog's done button stays off without text, and sends a rating with text
        reviews.getBinding().addButton.performClick();
        AppStart.idle(1000);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(2);
        View done = dialog.findViewById(R.id.doneButton);
        ((android.widget.EditText) dialog.findViewById(R.id.reviewEditText)).setText("   ");
        // Text of only spaces counts as empty, so the done button stays disabled.
        assertTrue("empty text refused", !done.isEnabled());
        ((android.widget.EditText) dialog.findViewById(R.id.reviewEditText)).setText("Pebble is a brave cat.");
        assertTrue(done.isEnabled());
        done.performClick();
        AppStart.idle(3000);
        assertEquals(3, list.getAdapter().getItemCount());
        // With two ratings averaging 4.0 (sum 8) plus the new 2, (8 + 2) / 3 = 3.33, shown as
        // "3.3".
        assertEquals("3.3", String.valueOf(reviews.getBinding().averageScoreText.getText()));
        assertEquals("Average rating (3 ratings)", String.valueOf(reviews.getBinding().totalRatingText.getText()));
        StartApp.save(activity, "annotations_reviews");
        // The new review is last, at index 2 of the service's list.
        JSONArray held = service("reviews.php").getJSONArray("reviews");
        assertEquals(3, held.length());
        assertEquals("Pebble is a brave cat.", held.getJSONObject(2).getString("content"));
        assertEquals(2, held.getJSONObject(2).getInt("stars"));

        // another parent's review marked helpful
        View row = ReaderJobTest.withText(list, "A gentle story; the storm chapter was a bit short.");
        while (row.getParent() != list) row = (View) row.getParent();
        // The loop above walks up from the matched text view to the list's direct child, the row,
        // before its like button is found.
        row.findViewById(R.id.likeButton).performClick();
        AppStart.idle(3000);
        // Index 1 is that review in the service's order; its id confirms the like reached the
        // right record.
        JSONObject liked = service("reviews.php").getJSONArray("reviews").getJSONObject(1);
        assertEquals("rv-501-2", liked.getString("id"));
        assertEquals(1, liked.getInt("like_count"));
        assertTrue(liked.getBoolean("is_liked"));
        // The row is looked up again after the update because the list may have rebound or
        // replaced its views.
        row = ReaderJobTest.withText(list, "A gentle story; the storm chapter was a bit short.");
        while (row.getParent() != list) row = (View) row.getParent();
        // The row's like count follows the service's like_count of 1.
        assertEquals("1", String.valueOf(((android.widget.TextView) row.findViewById(R.id.likeCountText)).getText()));
    }

    @Test
    public void aGlossaryWordShowsItsMeaningAndSearchesAndTheGlossaryListsTheBooksEntries() throws Exception {
        Activity activity = openHarbourCat();
        ReaderFragment fragment = reader(activity);
        // Chapter 2 holds the glossary word the bridge call reports.
        fragment.navigatorFragment.goForward(false);
        AppStart.idle(1500);
        // the page's script reports a tap on the glossary word to its bridge
        android.webkit.WebView page = fragment.findWebViews(fragment.navigatorFragment.requireView()).get(0);
        ((hk.obnelor.elibraryplusreader.presentation.reader.GlossaryJsBridge) org.robolectric.Shadows.shadowOf(page)
                .getJavascriptInterface("AndroidGlossaryLink")).onGlossaryTapped(new JSONObject()
                .put("value", "lighthouse").put("text", "lighthouse ")
                .put("rect", new JSONObject().put("left", 100).put("top", 80).put("right", 170).put("bottom", 96)).toString());
        // The bridge was called with the glossary value, the tapped text and its screen rectangle;
        // the idle lets the popup show.
        AppStart.idle(1000);
        android.widget.PopupWindow popup = fragment.getGlossaryPopup();
        assertTrue("the glossary popup shows", popup != null && popup.isShowing());
        View shown = popup.getContentView();
        assertTrue(String.valueOf(((android.widget.TextView) shown.findViewById(R.id.wordingTextView)).getText())
                .startsWith("lighthouse (n)"));
        assertEquals("A tall tower by the sea with a bright light that guides ships.",
                String.valueOf(((android.widget.TextView) shown.findViewById(R.id.translationTextView)).getText()));

        // its search button searches the book for the word
        shown.findViewById(R.id.searchButton).performClick();
        AppStart.idle(3000);
        app.search2.SearchFragment search = (app.search2.SearchFragment) ReaderJobTest.screen(activity);
        assertEquals("lighthouse", String.valueOf(search.getBinding().searchBar.getEditText().getText()));
        // Back closes search and returns to the reader, fetched again below since it may be a new
        // instance.
        activity.onBackPressed();
        AppStart.idle(2000);

        // read in chapter 2, the glossary menu's search item lists the book's glossary, its filter on chapter 2
        fragment = reader(activity);
        // Reading-order index 1 is chapter 2, so the glossary's filter opens on chapter 2.
        fragment.navigatorFragment.go(fragment.navigatorFragment.getPublication().getReadingOrder().get(1), false);
        AppStart.idle(1500);
        // The glossary item sits in the settings popup opened by the glossary button, not in the
        // toolbar.
        fragment.getBinding().glossaryPopupButton.performClick();
        AppStart.idle(500);
        fragment.getSettingsPopup().getContentView().findViewById(R.id.action_glossary).performClick();
        AppStart.idle(2000);
        Fragment glossary = ReaderJobTest.screen(activity);
        assertTrue(String.valueOf(glossary), glossary instanceof app.glossary.GlossaryFragment);
        assertEquals("Chapter 2: The Lighthouse", String.valueOf(((app.glossary.GlossaryFragment) glossary).getBinding().filterTextView.getText()));
        RecyclerView entries = glossary.requireView().findViewById(R.id.recyclerView);
        // At least one entry, with the lighthouse meaning among the rows.
        assertTrue(entries.getAdapter().getItemCount() >= 1);
        assertTrue(ReaderJobTest.withText(entries, "A tall tower by the sea with a bright light that guides ships.") != null);
        StartApp.save(activity, "annotations_glossary");
        // an entry's speaker reads its word aloud
        entries.getChildAt(0).findViewById(R.id.ttsButton).performClick();
        AppStart.idle(500);
        // Robolectric's last TextToSpeech instance records the text spoken, which must start with
        // the entry's word.
        android.speech.tts.TextToSpeech tts = org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertTrue(String.valueOf(org.robolectric.Shadows.shadowOf(tts).getLastSpokenText()).startsWith("lighthouse"));
        // its drop-down's chapter 3 lists that chapter's words: not chapter 2's lighthouse
        ((app.glossary.GlossaryFragment) glossary).getBinding().dropdownButton.performClick();
        AppStart.idle(500);
        android.widget.ListView chapters = ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        // The loop below scans the chapter picker's items from 0 until the chapter 3 title, so its
        // position is not assumed.
        int storm = 0;
        while (!"Chapter 3: The Storm".equals(String.valueOf(chapters.getAdapter().getItem(storm)))) storm++;
        // performItemClick needs the item's view, built here from the adapter for that position.
        chapters.performItemClick(chapters.getAdapter().getView(storm, null, chapters), storm, storm);
        AppStart.idle(1000);
        assertEquals("Chapter 3: The Storm", String.valueOf(((app.glossary.GlossaryFragment) glossary).getBinding().filterTextView.getText()));
        // No entries for chapter 3, so the lighthouse entry belongs only to chapter 2.
        assertEquals(0, entries.getAdapter().getItemCount());
    }

    /** Closes the reader and opens the book again from the eLibrary screen (EbookLauncher.openBook). */
    private Activity reopenHarbourCat(Activity reader) throws Exception {
        // Finishing the reader first makes the next open go through the launcher again.
        reader.finish();
        AppStart.idle(1000);
        // Account and parent are read from the app's database for the main screen's account id and
        // passed to openBook.
        EClassDatabase database = new EClassDatabase(main);
        EbookLauncher.INSTANCE.openBook(shown(), 501, "The Harbour Cat",
                database.getAccount(main.accountId), database.getParentByAccount(main.accountId), null);
        // Polls in 200 ms idles for up to 20000 ms until main has started a next activity; after
        // the deadline openNext is called anyway.
        long end = System.currentTimeMillis() + 20000;
        while (org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            AppStart.idle(200);
        }
        Activity activity = AppStart.openNext(main);
        AppStart.idle(3000);
        return activity;
    }

    @Test
    public void aBookmarkMadeWhileTheServiceIsDownIsSentAtTheNextOpenAndAnEmptyStoreGetsItBack() throws Exception {
        // Points the app at an address the test expects to fail, overwriting what @Before set, so
        // the bookmark cannot be sent.
        System.setProperty("eclass.ebookUrl", "http://127.0.0.1:9" + EBOOKS);
        Activity activity = openHarbourCat();
        ReaderFragment fragment = reader(activity);
        fragment.navigatorFragment.goForward(false);
        AppStart.idle(1500);
        ReaderJobTest.reportChapter2Page(fragment);
        tapMenuItem(fragment, R.id.action_bookmark);
        fragment.getBinding().bookmarkPalette.bookmarkButtonYellow.performClick();
        AppStart.idle(3000);
        // kept, to be sent
        List<EpubBookmark> marks = fragment.getViewModel().getBookmarks().getValue();
        assertEquals(1, marks.size());
        // Pending status ADD marks the bookmark as kept locally, to be sent later.
        assertEquals(reader.epub.SyncStatus.ADD, marks.get(0).getPendingSyncStatus());
        // serviceRecords still queries the local server, which holds no bookmark yet.
        assertEquals(0, serviceRecords().getJSONArray("bookmarks").length());

        // the service is back: the next open sends it
        System.setProperty("eclass.ebookUrl", app.server.baseUrl() + EBOOKS);
        activity = reopenHarbourCat(activity);
        JSONArray held = serviceRecords().getJSONArray("bookmarks");
        assertEquals(1, held.length());
        assertEquals(BookmarkColor.BOOKMARK_YELLOW.getHex(), held.getJSONObject(0).getString("color"));

        // a store without it (as after a fresh install) gets it back with the book's records
        io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
        // Deletes every local bookmark sync record, leaving the store as empty as a fresh
        // install's.
        realm.executeTransaction(r -> r.delete(bookmarks.sync.BookmarkSyncEntity.class));
        // The Realm instance taken here is closed before the app reads the store.
        realm.close();
        tapMenuItem(reader(activity), R.id.action_notes);
        AppStart.idle(2000);
        RecyclerView list = ReaderJobTest.screen(activity).requireView().findViewById(R.id.recyclerView);
        // The single row comes back from the service's records, since the local store was emptied.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(ReaderJobTest.withText(list, "At the end of the harbour stood an old lighthouse.") != null);
    }

    @Test
    public void activitiesShowTheReadingRecordTheServiceKeeps() throws Exception {
        Activity activity = openHarbourCat();
        ReaderFragment fragment = reader(activity);
        fragment.navigatorFragment.goForward(false);
        AppStart.idle(1000);
        // Progress reported by the view model after moving to chapter 2; ReaderJobTest.storedLog
        // must find a log for book 501 with this value.
        int progress = fragment.getViewModel().getProgress().getValue();
        assertTrue("progress log stored", ReaderJobTest.storedLog(501, progress) != null);
        // the next open sends the log; the activities screen shows the service's record of it
        activity = reopenHarbourCat(activity);
        tapMenuItem(reader(activity), R.id.action_activities);
        AppStart.idle(3000);
        Fragment activities = ReaderJobTest.screen(activity);
        assertTrue(String.valueOf(activities), activities instanceof app.activities.ActivitiesFragment);
        android.widget.TextView shownProgress = activities.requireView().findViewById(R.id.progressText);
        android.widget.TextView views = activities.requireView().findViewById(R.id.totalViewsText);
        // The shown progress is the same percent, so the record the service keeps matches the one
        // logged.
        assertEquals(progress + "%", String.valueOf(shownProgress.getText()));
        // The views text must parse as an integer of at least 1.
        assertTrue(String.valueOf(views.getText()), Integer.parseInt(String.valueOf(views.getText())) >= 1);
        StartApp.save(activity, "annotations_activities");
    }
}
