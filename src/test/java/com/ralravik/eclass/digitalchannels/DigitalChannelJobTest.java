/*
 * Exercises the digital channels screens for the seed child 2001, opened from the drawer before
 * each test. Tests switch among three tabs (recommended photos, all photos, albums), tap cells,
 * and take each activity the app starts with AppStart.openNext to inspect its fragments. Some also
 * talk straight to the stub school server over HTTP through ask, post and held, to read what it
 * holds or to change it behind the app's back. Activity results are handed back to the caller with
 * receiveResult, using the intent peeked before the activity was opened. Positions in the photos
 * tab follow its header-and-section layout, as worked out at the tests' taps.
 */
package com.ralravik.eclass.digitalchannels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Album;
import app.model.Photo;

import com.ralravik.eclass.AppStart;
import com.ralravik.eclass.MainScreenTest;
import com.ralravik.eclass.R;
import com.ralravik.eclass.StartApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubserver.SchoolServer;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Digital channels from the drawer, for the seed child 2001 of parent1: categories "School events"
 * (albums Sports Day, Christmas concert) and "Class 3A" (Art lessons, Field trip, which is empty);
 * photos 901 Relay race (liked by parent1, recommended), 902 Long jump, 903 School choir
 * (recommended), 904 Concert video, 905 Paintings (may not be liked).
 */
public class DigitalChannelJobTest extends MainScreenTest {

    private DigitalChannelFragment channels;

    @Before
    public void openChannels() {
        // Fails with a ClassCastException if the drawer entry opens some other fragment.
        channels = (DigitalChannelFragment) openItem(R.id.nav_digital_channels, 5000);
    }

    private Object tab(int position) {
        // The pager is moved and idled first so the tab's fragment exists before the adapter is
        // asked for it.
        channels.viewPager.setCurrentItem(position);
        AppStart.idle(1500);
        return channels.pagerAdapter.instantiateItem(channels.viewPager, position);
    }

    private static List<String> titles(List<?> items) {
        List<String> titles = new ArrayList<>();
        // Anything that is not a Photo is cast to Album, so a list holding another type fails the
        // test with a ClassCastException.
        for (Object item : items) titles.add(item instanceof Photo ? ((Photo) item).title : ((Album) item).title);
        return titles;
    }

    /** The texts of the views with that id in the list's rows. */
    private static List<String> shown(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Only rows the RecyclerView has laid out are read, so off-screen rows are missed; rows
        // without that id, such as headers, are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    @Test
    public void theTabsListWhatTheSchoolHoldsAndAnAlbumOpensItsPhotos() throws Exception {
        RecommendedPhotoListFragment recommended = (RecommendedPhotoListFragment) tab(0);
        assertEquals(Arrays.asList("Relay race", "School choir"), titles(recommended.photos));
        if (System.getProperty("screens") != null) StartApp.save(main, "dc_recommended");

        PhotoListFragment photos = (PhotoListFragment) tab(1);
        // Favourites first, then every photo by its own album, in album order.
        assertEquals(Arrays.asList("Relay race"), titles(photos.albumPhotos));
        // photos lists all five seed photos, while albumPhotos holds only the favourites, Relay
        // race alone before any like.
        assertEquals(Arrays.asList("Relay race", "School choir", "Paintings", "Long jump", "Concert video"), titles(photos.photos));
        if (System.getProperty("screens") != null) StartApp.save(main, "dc_photos");

        DC2AlbumListFragment albums = (DC2AlbumListFragment) tab(2);
        assertEquals(Arrays.asList("Sports Day", "Christmas concert", "Art lessons", "Field trip"), titles(albums.albumList));
        assertTrue(shown(albums.recyclerView, R.id.title_text_view).contains("Sports Day"));
        if (System.getProperty("screens") != null) StartApp.save(main, "dc_albums");

        // The category picker: "Class 3A" holds two albums.
        shadowOf(main).clickMenuItem(R.id.change_category);
        AppStart.idle(500);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = picker.findViewById(R.id.listView);
        // The picker's label carries the category's album count in brackets.
        assertEquals("Class 3A (2)", choices.getAdapter().getItem(2));
        // A row view is built from the adapter and clicked directly rather than one found on
        // screen.
        choices.getAdapter().getView(2, null, choices).performClick();
        AppStart.idle(500);
        assertEquals(Arrays.asList("Art lessons", "Field trip"), titles(albums.albumList));

        // Search within the category.
        SearchView search = albums.menu.findItem(R.id.search).getActionView().findViewById(R.id.search_view);
        // Passing false filters as the query is typed without submitting it; "art" matches "Art
        // lessons" despite the case.
        search.setQuery("art", false);
        AppStart.idle(500);
        assertEquals(Arrays.asList("Art lessons"), titles(albums.currentAdapter.items));

        // The album opens its photos; the list/thumbnail switch shows them as a list.
        albums.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppStart.idle(500);
        DC2AlbumActivity album = (DC2AlbumActivity) AppStart.openNext(main);
        PhotoListFragment albumPhotos = (PhotoListFragment) album.getSupportFragmentManager().findFragmentById(R.id.container_frame_layout);
        assertEquals(Arrays.asList("Paintings"), titles(albumPhotos.photos));
        // The title joins category and album with " > " and ends with a colon.
        assertEquals("Class 3A > Art lessons:", albumPhotos.currentTitle);
        if (System.getProperty("screens") != null) StartApp.save(album, "dc_album_grid");
        // The list/thumbnail menu item sets albumMode, after which rows carry tv_photo_title.
        shadowOf(album).clickMenuItem(R.id.change_album_type);
        AppStart.idle(500);
        assertTrue(albumPhotos.albumMode);
        assertTrue(shown(albumPhotos.recyclerView, R.id.tv_photo_title).contains("Paintings"));
        if (System.getProperty("screens") != null) StartApp.save(album, "dc_album_list");
    }

    /** Taps the photo cell at that position of the list. */
    private static void tapCell(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position not laid out, so the list
        // is scrolled there and idled first; the click goes to the cell's image view, not the
        // whole row.
        list.scrollToPosition(position);
        AppStart.idle(300);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image_view).performClick();
        AppStart.idle(500);
    }

    /** The viewer's page on show. */
    private static PhotoViewFragment page(DC2ViewPhotoActivity viewer) {
        PhotoViewPagerFragment pager = (PhotoViewPagerFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.container_frame_layout);
        // Takes the viewer's current page fragment from the pager's adapter.
        return (PhotoViewFragment) pager.pagerAdapter.instantiateItem(pager.viewPager, pager.viewPager.getCurrentItem());
    }

    /** A request to the school's web service in plain JSON, as parent1 (logged in anew); its answer. */
    private JSONObject ask(String method, JSONObject request) throws Exception {
        // Logs in again on each call, so every request carries a fresh SessionID taken from
        // LoginResult.
        JSONObject login = post(new JSONObject().put("RequestMethod", "Login")
                .put("Request", new JSONObject().put("UserName", "parent1").put("Password", "pass1234")));
        String session = login.getJSONObject("Result").getJSONObject("LoginResult").getString("SessionID");
        return post(new JSONObject().put("RequestMethod", method).put("SessionID", session).put("Request", request));
    }

    private JSONObject post(JSONObject eClassRequest) throws Exception {
        // Writing a body with setDoOutput makes HttpURLConnection send a POST; the request is
        // wrapped under the eClassRequest key.
        HttpURLConnection connection = (HttpURLConnection) new URL(app.server.baseUrl() + "/hvps/eclassappapi/index.php").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(new JSONObject().put("eClassRequest", eClassRequest).toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The photo as the server now lists it to parent1. */
    private JSONObject held(int photoId) throws Exception {
        // The photo list is fetched for the seed child and scanned for the matching PhotoID; a
        // missing photo fails the test.
        JSONArray photos = ask("GetDigitalChannelPhotoList", new JSONObject().put("TargetUserID", 2001))
                .getJSONObject("Result").getJSONArray("PhotoList");
        for (int i = 0; i < photos.length(); i++) {
            if (photos.getJSONObject(i).getInt("PhotoID") == photoId) return photos.getJSONObject(i);
        }
        throw new AssertionError("no photo " + photoId);
    }

    @Test
    public void aPhotoOpensFullSizeWithItsCountsAndALikeMakesItAFavourite() throws Exception {
        PhotoListFragment photos = (PhotoListFragment) tab(1);
        // Favourites: header, Relay race; all photos: header, Relay race, School choir, Paintings, Long jump.
        tapCell(photos.recyclerView, 6);
        // The intent is peeked before openNext takes the activity, since it is needed later to
        // hand the viewer's result back to main.
        Intent asked = shadowOf(main).peekNextStartedActivityForResult().intent;
        DC2ViewPhotoActivity viewer = (DC2ViewPhotoActivity) AppStart.openNext(main);
        PhotoViewFragment longJump = page(viewer);
        assertEquals("Long jump", longJump.titleView.getText().toString());
        assertEquals("1 favourites 0 comments", longJump.subtitleView.getText().toString());
        // The image fades in: the photo is the transition's last layer.
        TransitionDrawable fading = (TransitionDrawable) longJump.photoView.getDrawable();
        Bitmap image = ((BitmapDrawable) fading.getDrawable(fading.getNumberOfLayers() - 1)).getBitmap();
        // The centre pixel of the last layer must be the loaded image's colour, not a
        // placeholder's.
        assertEquals(0xff43a047, image.getPixel(image.getWidth() / 2, image.getHeight() / 2)); // green
        if (System.getProperty("screens") != null) StartApp.save(viewer, "dc_photo");

        // Paging on to the next photo reports its view.
        int views = held(904).getInt("ViewTotal");
        PhotoViewPagerFragment pager = (PhotoViewPagerFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.container_frame_layout);
        pager.viewPager.setCurrentItem(pager.viewPager.getCurrentItem() + 1);
        AppStart.idle(2000);
        assertEquals("Concert video", page(viewer).titleView.getText().toString());
        assertEquals(views + 1, held(904).getInt("ViewTotal"));
        // Pages back so the Long jump fragment is the one on show when it is liked.
        pager.viewPager.setCurrentItem(pager.viewPager.getCurrentItem() - 1);
        AppStart.idle(1000);

        // Like: the count goes up, the star fills, the server keeps it.
        longJump.favoriteLayout.performClick();
        AppStart.idle(2000);
        // The favourite count goes from 1 to 2 and the server marks 902 as a favourite.
        assertEquals("2 favourites 0 comments", longJump.subtitleView.getText().toString());
        assertEquals(1, held(902).getInt("IsFavorite"));
        if (System.getProperty("screens") != null) StartApp.save(viewer, "dc_photo_liked");

        // Back on the list, the favourites hold it.
        viewer.finish();
        // The viewer's result code is handed to main under the peeked intent, with no data, which
        // makes the list reload.
        shadowOf(main).receiveResult(asked, shadowOf(viewer).getResultCode(), null);
        AppStart.idle(1500);
        // Long jump now follows Relay race among the favourites.
        assertEquals(Arrays.asList("Relay race", "Long jump"), titles(photos.albumPhotos));
        if (System.getProperty("screens") != null) StartApp.save(main, "dc_photos_after_like");
    }

    /** Opens the cell at that position of the photos tab in the viewer. */
    private DC2ViewPhotoActivity view(int position) {
        // Uses the same row positions as the photos tab: 1 Relay race, 5 Paintings, 6 Long jump, 7
        // Concert video.
        tapCell(((PhotoListFragment) tab(1)).recyclerView, position);
        return (DC2ViewPhotoActivity) AppStart.openNext(main);
    }

    private static String fetch(String url) throws Exception {
        // try-with-resources closes the stream even when reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Picks the item with that title in the options menu that the viewer's more button pops up. */
    private static void pickOption(PhotoViewFragment page, String title) {
        page.moreButton.performClick();
        AppStart.idle(300);
        // The more button's menu opens in its own window; Robolectric's window manager shadow
        // lists the added views, and the newest is taken as the popup.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(page.getActivity().getSystemService(Context.WINDOW_SERVICE))).getViews();
        // If the popup holds no ListView, list returns null and getAdapter throws.
        ListView options = list(windows.get(windows.size() - 1));
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            // Every item whose title matches is clicked, since the loop does not stop at the
            // first; with no match nothing is clicked and the method returns quietly.
            if (((MenuItem) options.getAdapter().getItem(i)).getTitle().toString().equals(title)) {
                options.performItemClick(options.getAdapter().getView(i, null, options), i, i);
            }
        }
        AppStart.idle(500);
    }

    private static ListView list(View view) {
        if (view instanceof ListView) return (ListView) view;
        // Depth-first search through the view tree; a view that is not a ViewGroup ends the loop
        // at once and yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void aVideoIsSetUpInThePlayerWithItsUrl() throws Exception {
        // All photos: ..., Long jump, then Concert video.
        PhotoViewFragment video = page(view(7));
        assertEquals("Concert video", video.titleView.getText().toString());
        assertEquals(View.VISIBLE, video.playerView.getVisibility());
        assertEquals(View.GONE, video.photoView.getVisibility());
        String url = app.server.baseUrl() + "/hvps/file/dc/concert.mp4";
        // The player is given the video's server URL as its media item.
        assertEquals(url, video.player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertSame(video.player, video.playerView.getPlayer());
        video.playButtonView.performClick();
        assertTrue(video.player.getPlayWhenReady());
        // Bytes 4 to 8 of an MP4 file hold the ftyp box type, so the URL serves a real video file.
        assertEquals("ftyp", fetch(url).substring(4, 8));
        if (System.getProperty("screens") != null) StartApp.save(video.getActivity(), "dc_video");
    }

    @Test
    public void commentsAndMoreInfoLoadTheirPagesForThePhoto() throws Exception {
        DC2ViewPhotoActivity viewer = view(1); // Relay race, the favourite
        PhotoViewFragment relay = page(viewer);
        // Relay race starts at 3 favourites and 2 comments.
        assertEquals("3 favourites 2 comments", relay.subtitleView.getText().toString());
        relay.commentLayout.performClick();
        AppStart.idle(500);
        Intent asked = shadowOf(viewer).peekNextStartedActivityForResult().intent;
        DC2CommentActivity comments = (DC2CommentActivity) AppStart.openNext(viewer);
        CommentFragment comment = (CommentFragment) comments.getSupportFragmentManager().findFragmentById(R.id.container_frame_layout);
        String url = shadowOf(comment.webView).getLastLoadedUrl();
        // The comment page is addressed by parent ID 1001, photo ID 901 and the language en.
        assertEquals(app.server.baseUrl() + "/hvps/home/eClassApp/digitalChannels/photo_comment.php?ParentID=1001&photoID=901&parLang=en", url);
        if (System.getProperty("screens") != null) StartApp.save(comments, "dc_comments");

        // Meanwhile the parent takes the like back on another device.
        ask("DigitalChannelPhotoLike", new JSONObject().put("PhotoID", 901));
        String html = fetch(url);
        assertTrue(html.contains("Mrs Lee: Well run, everyone!"));
        // Once loaded, the page is asked for its counts and hands them to the app.
        shadowOf(comment.webView).getWebViewClient().onPageFinished(comment.webView, url);
        assertEquals("javascript:android.onData(get_Comment_Fav_Data())", shadowOf(comment.webView).getLastLoadedUrl());
        // Takes the first quoted string returned in the page's script and passes it to onData,
        // standing in for the call the page's JavaScript would make.
        Matcher data = Pattern.compile("return \"([^\"]*)\"").matcher(html);
        assertTrue(data.find());
        comment.onData(data.group(1));
        comments.finish();
        // The comment activity's result intent carries the new counts back to the viewer, so the
        // subtitle falls to 2 favourites.
        shadowOf(viewer).receiveResult(asked, shadowOf(comments).getResultCode(), shadowOf(comments).getResultIntent());
        assertEquals("2 favourites 2 comments", relay.subtitleView.getText().toString());

        pickOption(relay, "More info");
        DC2MoreInfoActivity more = (DC2MoreInfoActivity) AppStart.openNext(viewer);
        PhotoInfoFragment info = (PhotoInfoFragment) more.getSupportFragmentManager().findFragmentById(R.id.container_frame_layout);
        url = shadowOf(info.webView).getLastLoadedUrl();
        assertEquals(app.server.baseUrl() + "/hvps/home/eClassApp/digitalChannels/photo_info.php?ParentID=1001&photoID=901&parLang=en", url);
        // The info page is addressed the same way as the comment page and serves the photo's
        // description.
        assertTrue(fetch(url).contains("The 4 x 100 m relay of P3."));
    }

    @Test
    public void onePhotoAndABatchOfPhotosDownloadFromTheSchool() throws Exception {
        DC2ViewPhotoActivity viewer = view(6); // Long jump
        pickOption(page(viewer), "Download");
        DownloadManager downloads = (DownloadManager) viewer.getSystemService(Context.DOWNLOAD_SERVICE);
        // Checks the most recent request queued with DownloadManager.
        ShadowDownloadManager.ShadowRequest asked = shadowOf(shadowOf(downloads).getRequest(shadowOf(downloads).getRequestCount() - 1));
        assertEquals(app.server.baseUrl() + "/hvps/file/dc/longjump.png", asked.getUri().toString());
        // The download's title is the photo's title plus the file's extension.
        assertEquals("Long jump.png", asked.getTitle().toString());
        viewer.finish();

        // Select School choir and Paintings, then download them.
        PhotoListFragment photos = (PhotoListFragment) tab(1);
        // The first click of this item enters selection mode; positions 4 and 5 are School choir
        // and Paintings, and the second click of the same item starts the batch download.
        shadowOf(main).clickMenuItem(R.id.select_download_photo);
        AppStart.idle(500);
        tapCell(photos.recyclerView, 4);
        tapCell(photos.recyclerView, 5);
        if (System.getProperty("screens") != null) StartApp.save(main, "dc_select");
        shadowOf(main).clickMenuItem(R.id.select_download_photo);
        AppStart.idle(500);
        BatchDownloadActivity batch = (BatchDownloadActivity) AppStart.openNext(main);
        // The idle gives both downloads time to finish before their states are read.
        AppStart.idle(3000);
        List<String> states = new ArrayList<>();
        // Each row is a ChannelEntry whose content.state is read by its enum name.
        for (Object row : (List<?>) batch.adapter.items) states.add(((ChannelEntry) row).content.state.name());
        assertEquals(Arrays.asList("COMPLETED", "COMPLETED"), states);
        if (System.getProperty("screens") != null) StartApp.save(batch, "dc_batch");
        // The file is saved under the app's external downloads directory and must match the
        // server's copy of choir.png.
        File fetched = new File(batch.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "fetch/DownloadList/choir.png");
        assertEquals(fetch(app.server.baseUrl() + "/hvps/file/dc/choir.png"), new String(Files.readAllBytes(fetched.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void anEmptyAlbumShowsNoPhotosAndARefusedLikeChangesNothing() throws Exception {
        DC2AlbumListFragment albums = (DC2AlbumListFragment) tab(2);
        // Position 4 is Field trip, the album with no photos.
        albums.recyclerView.findViewHolderForAdapterPosition(4).itemView.performClick(); // Field trip
        AppStart.idle(500);
        DC2AlbumActivity album = (DC2AlbumActivity) AppStart.openNext(main);
        PhotoListFragment empty = (PhotoListFragment) album.getSupportFragmentManager().findFragmentById(R.id.container_frame_layout);
        assertEquals(0, empty.photos.size());
        // isShown requires the no-photo view and all its parents to be visible.
        assertTrue(empty.noPhotoView.isShown());
        if (System.getProperty("screens") != null) StartApp.save(album, "dc_empty_album");
        album.finish();

        // Paintings may not be liked: the school refuses, and nothing changes.
        PhotoViewFragment paintings = page(view(5));
        assertEquals("Paintings", paintings.titleView.getText().toString());
        paintings.favoriteLayout.performClick();
        AppStart.idle(2000);
        // The school refuses the like, so the count stays at 0 and the server does not mark 905 as
        // a favourite.
        assertEquals("0 favourites 0 comments", paintings.subtitleView.getText().toString());
        assertEquals(0, held(905).getInt("IsFavorite"));
        // Result code 0 is Activity.RESULT_CANCELED, so the viewer reports no change to the list.
        assertEquals(0, shadowOf(paintings.getActivity()).getResultCode());
    }

    @Test
    public void aDownloadThatFailedIsRetriedOnceTheSchoolAnswersAgain() throws Exception {
        PhotoListFragment photos = (PhotoListFragment) tab(1);
        shadowOf(main).clickMenuItem(R.id.select_download_photo);
        AppStart.idle(500);
        tapCell(photos.recyclerView, 6); // Long jump
        // The port is saved before the server stops so a new server can be started on the same
        // address the app uses.
        int port = new URL(app.server.baseUrl()).getPort();
        app.server.stop(); // the school's server is down
        shadowOf(main).clickMenuItem(R.id.select_download_photo);
        AppStart.idle(500);
        BatchDownloadActivity batch = (BatchDownloadActivity) AppStart.openNext(main);
        AppStart.idle(2000);
        ChannelEntry row = (ChannelEntry) ((List<?>) batch.adapter.items).get(0);
        // With the server down the download fails, and the row's button offers Retry.
        assertEquals("FAILED", row.content.state.name());
        Button action = batch.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_action);
        assertEquals("Retry", action.getText().toString());
        if (System.getProperty("screens") != null) StartApp.save(batch, "dc_batch_failed");

        // The replacement server is stopped in the finally block even if a check fails.
        SchoolServer back = SchoolServer.start(port);
        try {
            action.performClick();
            AppStart.idle(3000);
            row = (ChannelEntry) ((List<?>) batch.adapter.items).get(0);
            assertEquals("COMPLETED", row.content.state.name());
            // After the retry, the batch counts one finished download, the single row.
            assertEquals(1, batch.getCompletedCount());
        } finally {
            back.stop();
        }
    }
}
