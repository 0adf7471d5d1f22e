/*
 * Checks the push-message list, the notifications built from pushes and the group-message mute
 * dialog under Robolectric, against the test server whose seed JSON holds the child's messages.
 * The helpers shown, row and message read the list as its adapter draws it. child, held and
 * schoolSends reach the server's seed by reflection, to read what the server kept or to add a
 * message. schoolSends also returns the payload that the push services deliver, so one message can
 * reach the app both as a fetched record and as a push. Most steps idle the main looper after an
 * action, so network answers and UI updates have finished before the checks run.
 */
package com.ralravik.eclass.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.ralravik.eclass.AppStart;
import com.ralravik.eclass.account.AccountActivity;
import com.ralravik.eclass.MainScreenTest;
import com.ralravik.eclass.R;
import com.ralravik.eclass.StartApp;
import com.ralravik.eclass.dropdownlist.DropdownListActivity;
import com.ralravik.eclass.enotice.ENoticeWebViewFragment;
import com.ralravik.eclass.includes.file.PdfActivity;
import com.ralravik.eclass.includes.pushservices.fcm.MyFirebaseMessagingService;
import com.ralravik.eclass.includes.pushservices.huawei.HuaweiPushService;
import com.ralravik.eclass.main.MainActivity;

import app.groupmessage.ChatSocket;
import app.groupmessage.GroupMessageFragment;
import app.groupmessage.GroupMessageListFragment;
import app.groupmessage.MuteAlertDialogFragment;
import app.model.PushMessage;
import app.notification.PushMessageFragment;
import app.notification.PushMessageImageFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Push messages from the drawer: the messages the school sent to the seed child 2001 (3A) of
 * parent1 (seed "pushMessages": 502 yesterday 18:00 linked to eNotice 201, 501 yesterday 09:30
 * with a photo, 503 two days ago with a PDF and asking to be noted, 504 withdrawn by the school,
 * 505 five days ago, starred), in the categories School events, Notices and Library.
 */
public class PushMessageJobTest extends MainScreenTest {

    /**
     * Each constant is an expected row in the "title: content" form that shown builds.
     */
    private static final String NOTICE = "Winter holiday activity consent: Please sign the consent notice for the winter holiday activities.";
    private static final String PICNIC = "School picnic photos: Thank you for joining the picnic. Tap the photo to see it in full.";
    private static final String TIMETABLE = "Parents' day timetable: The timetable of the parents' day is attached. Please tap Noted once you have read it.";
    private static final String LIBRARY = "Library books due: Two library books are due this Friday.";
    private static final String SPORTS = "Sports day moved: Sports day moves to Friday.";
    private static final String GALA = "Swimming gala: The swimming gala is on Monday.";

    private PushMessageFragment open() {
        return (PushMessageFragment) openItem(R.id.nav_push_message, 6000);
    }

    /** The rows the list shows, as its adapter draws them: title, then the body. */
    private static List<String> shown(PushMessageFragment list) {
        // Rows are drawn fresh through getView with a null convertView, so every item the adapter
        // counts is rendered, including items that are off screen.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.adapter.getCount(); i++) {
            View row = list.adapter.getView(i, null, list.listView);
            rows.add(text(row, R.id.tv_push_message_title) + ": " + text(row, R.id.tv_push_message_content));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The list's row of that title, scrolled into view. */
    private static View row(PushMessageFragment list, String title) {
        // ListView children are only the visible rows, so after setSelection scrolls the item into
        // view, its child index is its position minus the first visible position. The method
        // throws if no item has that title.
        for (int i = 0; i < list.adapter.getCount(); i++) {
            if (!((PushMessage) list.adapter.getItem(i)).name.equals(title)) continue;
            list.listView.setSelection(i);
            AppStart.idle(300);
            return list.listView.getChildAt(i - list.listView.getFirstVisiblePosition());
        }
        throw new AssertionError(title + " not listed");
    }

    private static PushMessage message(PushMessageFragment list, String title) {
        // Scans the adapter's backing items directly and returns the first one whose name equals
        // the title exactly.
        for (Object item : list.adapter.items) {
            if (((PushMessage) item).name.equals(title)) return (PushMessage) item;
        }
        throw new AssertionError(title + " not listed");
    }

    /** The message the stub server holds for child 2001, by its referenceId. */
    private JSONObject held(int id) throws Exception {
        // This is a linear scan of the child's pushMessages by referenceId, and it throws when no
        // message has that id.
        JSONArray messages = child().getJSONArray("pushMessages");
        for (int i = 0; i < messages.length(); i++) {
            if (messages.getJSONObject(i).getInt("referenceId") == id) return messages.getJSONObject(i);
        }
        throw new AssertionError(id + " not held");
    }

    private JSONObject child() throws Exception {
        // This is the first child of the first parent of the first school in the server's seed,
        // and it is the live object, so any edit is seen by the server.
        JSONObject seed = ReflectionHelpers.getField(ReflectionHelpers.getField(app.server, "store"), "seed");
        return seed.getJSONArray("schools").getJSONObject(0).getJSONArray("parents").getJSONObject(0)
                .getJSONArray("children").getJSONObject(0);
    }

    /** The school sends a message to child 2001 of parent 1001: the server holds it from now on; its push as the push services carry it. */
    private JSONObject schoolSends(int id, String title, String content) throws Exception {
        // The timestamp carries whole seconds only, which is why the tests sleep just over a
        // second before sending again.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // The message is appended to the server's list, so later fetches return it.
        child().getJSONArray("pushMessages").put(new JSONObject().put("referenceId", id).put("title", title)
                .put("content", content).put("notifyDateTime", now).put("CategoryID", 1));
        // ExtraJson is itself a JSON string. Its UserMapping maps parent 1001 to a list holding
        // child 2001, which tells the receiver whose message this is.
        return new JSONObject().put("MessageTitle", title).put("MessageContent", content).put("ApiVersion", "2")
                .put("ExtraJson", new JSONObject().put("SchoolCode", "HVPS").put("IntranetReferenceID", id)
                        .put("UserMapping", new JSONObject().put("1001", new JSONArray().put(2001)))
                        .put("NotifyDateTime", now).put("CategoryID", 1).toString());
    }

    /** The push item's unread dot in the drawer: whether it shows. */
    private boolean badgeShows(MainActivity screen) {
        NavigationView nav = screen.findViewById(R.id.nav_view);
        View badge = nav.getMenu().findItem(R.id.nav_push_message).getActionView();
        // A missing action view counts as not shown. Otherwise the dot shows only when its dot
        // view has a background drawable.
        return badge != null && badge.findViewById(R.id.rv_dot_row).getBackground() != null;
    }

    @Test
    public void listsTheChildsMessagesNewestFirstAndMarksThemRead() throws Exception {
        assertTrue("unread before the list opens", badgeShows(main));
        PushMessageFragment list = open();
        // The withdrawn message keeps its title, but its body is replaced by the
        // deleted_push_message string.
        String withdrawn = "Typhoon arrangement: " + list.getString(R.string.deleted_push_message);
        assertEquals(Arrays.asList(NOTICE, PICNIC, TIMETABLE, withdrawn, LIBRARY), shown(list));
        View first = list.adapter.getView(0, null, list.listView);
        // LocalDate's toString gives yyyy-MM-dd, so the expected time is yesterday's date followed
        // by 18:00:00.
        assertEquals(LocalDate.now().minusDays(1) + " 18:00:00", text(first, R.id.tv_push_message_time));
        assertEquals("Notices", text(first, R.id.tv_category));
        // Shown unread on this first open; the server and the store now hold them as read.
        assertEquals(0, message(list, "School picnic photos").isRead);
        if (System.getProperty("screens") != null) StartApp.save(main, "push_list");
        // Message 504, the withdrawn one, is left out of the read check.
        for (int id : new int[] {501, 502, 503, 505}) assertEquals(1, held(id).optInt("Read"));
        assertEquals(0, list.messageStore.getUnreadMessages(list.studentId).size());
        assertFalse("no unread left", badgeShows(main));
    }

    @Test
    public void pullingDownFetchesTheMessagesSentSince() throws Exception {
        PushMessageFragment list = open();
        // The sleep makes the new message's whole-second time later than the fetch the list just
        // made.
        Thread.sleep(1100);
        schoolSends(506, "Sports day moved", "Sports day moves to Friday.");
        held(506).put("attachmentUrl", "file/push_picnic.png");
        // Setting the spinner and then calling onRefresh directly reproduces a pull-down. The
        // later assertion checks that the spinner was turned off when the answer arrived.
        list.swipeRefresh.setRefreshing(true);
        list.onRefresh();
        AppStart.idle(6000);
        List<String> rows = shown(list);
        // The new message now heads the list, and the five earlier rows remain, making six in all.
        assertEquals(Arrays.asList(SPORTS, NOTICE), rows.subList(0, 2));
        assertEquals(6, rows.size());
        assertFalse(list.swipeRefresh.isRefreshing());
        // Its photo came with it.
        assertEquals(app.server.baseUrl() + "/hvps/file/push_picnic.png", message(list, "Sports day moved").attachmentUrl);
        assertTrue(row(list, "Sports day moved").findViewById(R.id.iv_push_message_image).isShown());
    }

    @Test
    public void categoryFilterStarredTabAndSearchNarrowTheList() throws Exception {
        PushMessageFragment list = open();
        // The search stays folded into its icon: the toolbar shows its title and the filter button,
        // whose tap offers All and the school's categories; Notices keeps two messages.
        Toolbar toolbar = list.rootView.findViewById(R.id.toolbar);
        // The toolbar must span the whole root width, with the title and the filter button both
        // laid out at a non-zero width.
        assertEquals(list.rootView.getWidth(), toolbar.getWidth());
        TextView title = ReflectionHelpers.getField(toolbar, "mTitleTextView");
        assertTrue(title.isShown() && title.getWidth() > 0);
        View filter = toolbar.findViewById(R.id.filter);
        assertTrue(filter.isShown() && filter.getWidth() > 0);
        filter.performClick();
        // openNext returns the activity that the filter tap started, and the picker's entries are
        // read from its static items list.
        DropdownListActivity picker = (DropdownListActivity) AppStart.openNext(main);
        assertEquals(Arrays.asList(list.getString(R.string.push_message_category_all), "School events", "Notices", "Library"),
                DropdownListActivity.items);
        // Position 2 is Notices, counting All as 0 and School events as 1.
        picker.listView.performItemClick(null, 2, 0);
        AppStart.idle(1000);
        List<String> notices = shown(list);
        assertEquals(2, notices.size());
        assertEquals(NOTICE, notices.get(0));
        assertTrue(list.selectedCategoryBar.isShown());
        assertEquals(list.getString(R.string.push_message_category_selected) + "Notices", list.categoryLabel.getText().toString());
        if (System.getProperty("screens") != null) StartApp.save(main, "push_category");

        // All again; the Starred tab lists the starred message only.
        filter.performClick();
        ((DropdownListActivity) AppStart.openNext(main)).listView.performItemClick(null, 0, 0);
        AppStart.idle(1000);
        TabLayout tabs = list.rootView.findViewById(R.id.tabs);
        // Tab 1 is Starred, and tab 0 brings back the full list before the search.
        tabs.getTabAt(1).select();
        AppStart.idle(1000);
        assertEquals(Arrays.asList(LIBRARY), shown(list));
        tabs.getTabAt(0).select();
        AppStart.idle(1000);

        // Search, unfolded by a tap: the messages whose text holds the words.
        toolbar.findViewById(R.id.search).performClick();
        AppStart.idle(500);
        assertTrue(list.searchView.findViewById(R.id.search_src_text).isShown());
        if (System.getProperty("screens") != null) StartApp.save(main, "push_search");
        list.searchView.setQuery("picnic", true);
        AppStart.idle(1000);
        assertEquals(Arrays.asList(PICNIC), shown(list));
        list.searchView.setQuery("no such words", true);
        AppStart.idle(1000);
        // No matches leave the adapter empty, and the empty footer's item is shown in place of
        // rows.
        assertEquals(0, shown(list).size());
        assertTrue(list.emptyFooterView.findViewById(R.id.empty_list_item).isShown());
    }

    @Test
    public void starPinAndNotedAreKeptByTheServer() throws Exception {
        PushMessageFragment list = open();
        // Each tap idles long enough for the server's answer to land, so the taps reach the server
        // one after another.
        row(list, "School picnic photos").findViewById(R.id.btn_starred).performClick();
        AppStart.idle(4000);
        row(list, "Parents' day timetable").findViewById(R.id.btn_pinned).performClick();
        AppStart.idle(4000);
        row(list, "Parents' day timetable").findViewById(R.id.btn_note).performClick();
        AppStart.idle(4000);
        // The server keeps them under the school's message ids.
        assertEquals(1, held(501).getInt("Starred"));
        assertEquals(1, held(503).getInt("Pinned"));
        assertFalse(held(503).optString("responseNotedTime").isEmpty());
        // The pinned message heads the list; the noted one shows Noted instead of its button.
        assertEquals(TIMETABLE, shown(list).get(0));
        assertEquals(1, message(list, "School picnic photos").isStarred);
        View timetable = row(list, "Parents' day timetable");
        assertTrue(timetable.findViewById(R.id.ll_noted).isShown());
        assertFalse(timetable.findViewById(R.id.btn_note).isShown());
        if (System.getProperty("screens") != null) StartApp.save(main, "push_starred_pinned_noted");

        // On a device that never stored them (its store and retrieve time gone), a fresh list shows them again.
        list.messageStore.openDatabase();
        list.messageStore.database.delete("push_message", null, null);
        list.prefs.edit().remove("PushMessageLatestRetrieveTimeparent1HVPS").commit();
        // Going home and opening the item again builds a fresh list fragment instead of reusing
        // the old one.
        openItem(R.id.nav_home, 2000);
        list = open();
        assertEquals(TIMETABLE, shown(list).get(0));
        assertEquals(1, message(list, "School picnic photos").isStarred);
        // Library books due was already starred in the seed, and it must keep that flag after the
        // full fetch.
        assertEquals(1, message(list, "Library books due").isStarred);
        assertNotNull(message(list, "Parents' day timetable").responseNotedTime);
    }

    @Test
    public void thePhotoThePdfAndTheDetailsOpenTheirScreens() throws Exception {
        PushMessageFragment list = open();
        row(list, "School picnic photos").findViewById(R.id.iv_push_message_image).performClick();
        AppStart.idle(3000);
        PushMessageImageFragment photo = (PushMessageImageFragment) shown();
        assertEquals(app.server.baseUrl() + "/hvps/file/push_picnic.png", photo.attachmentUrl);
        if (System.getProperty("screens") != null) StartApp.save(main, "push_photo");

        // Popping the back stack returns to the list, and the list is read again from the screen
        // because the fragment instance may have changed.
        main.getSupportFragmentManager().popBackStackImmediate(); // back
        AppStart.idle(3000);
        list = (PushMessageFragment) shown();
        row(list, "Parents' day timetable").findViewById(R.id.tv_file_name).performClick();
        // The file-name tap starts PdfActivity directly. Its intent carries the viewer address for
        // timetable.pdf in the pdfUrl extra.
        Intent pdf = shadowOf(main).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals(app.server.baseUrl() + "/hvps/home/pdf_viewer_module.php?file=timetable.pdf", pdf.getStringExtra("pdfUrl"));

        row(list, "Winter holiday activity consent").findViewById(R.id.btn_details).performClick();
        AppStart.idle(3000);
        ENoticeWebViewFragment notice = (ENoticeWebViewFragment) shown();
        // The details button opens the notice fragment with the linked notice id, 201, as an
        // argument.
        assertEquals(201, notice.getArguments().getInt("IntranetNoticeID"));
        if (System.getProperty("screens") != null) StartApp.save(main, "push_details_notice");
    }

    @Test
    public void aPushFromFcmOrHuaweiIsStoredNotifiedAndItsNotificationOpensTheList() throws Exception {
        // The push services' part: message 506 as FCM hands it on, then 507 as Huawei's push does.
        JSONObject push = schoolSends(506, "Sports day moved", "Sports day moves to Friday.");
        // The Bundle carries the same keys the FCM service reads, and RemoteMessage wraps it as a
        // delivered push.
        Bundle fcm = new Bundle();
        fcm.putString("from", "1234567890");
        for (String key : new String[] {"MessageTitle", "MessageContent", "ApiVersion", "ExtraJson"}) fcm.putString(key, push.getString(key));
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(fcm));
        AppStart.idle(2000);
        Thread.sleep(1100);
        push = schoolSends(507, "Swimming gala", "The swimming gala is on Monday.");
        // The second push service takes the same payload as one JSON string.
        Robolectric.setupService(HuaweiPushService.class).onMessageReceived(new com.huawei.hms.push.RemoteMessage(push.toString(), null));
        AppStart.idle(2000);

        List<Notification> posted = shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size()); // one for the child, showing the latest
        assertEquals("To: Chan Siu Ming", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The swimming gala is on Monday.", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        // Both stored before they were notified: the notification lists the child's unread messages.
        List<String> lines = new ArrayList<>();
        for (CharSequence line : posted.get(0).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)) lines.add(line.toString());
        assertTrue(lines.toString(), lines.containsAll(Arrays.asList(SPORTS, GALA)));
        // The last saved intent of the content PendingIntent is the one that a tap launches.
        Intent[] tapped = shadowOf(posted.get(0).contentIntent).getSavedIntents();
        Intent tap = tapped[tapped.length - 1];
        assertTrue(tap.getBooleanExtra("IsFromGCM", false));

        // Building MainActivity with that intent simulates a launch from the notification, and the
        // list must then be the fragment in the main container.
        MainActivity fromPush = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        AppStart.idle(6000);
        PushMessageFragment list = (PushMessageFragment) fromPush.getSupportFragmentManager().findFragmentById(R.id.fl_main_container);
        List<String> rows = shown(list);
        assertEquals(Arrays.asList(GALA, SPORTS), rows.subList(0, 2));
        // The five seeded rows plus messages 506 and 507 make seven, with the newest first.
        assertEquals(7, rows.size());
        if (System.getProperty("screens") != null) StartApp.save(fromPush, "push_from_notification");
    }

    @Test
    public void aPushedMessageFetchedAgainKeepsItsApostrophes() throws Exception {
        JSONObject push = schoolSends(508, "Children's day", "Don't forget the children's day.");
        Bundle fcm = new Bundle();
        for (String key : new String[] {"MessageTitle", "MessageContent", "ApiVersion", "ExtraJson"}) fcm.putString(key, push.getString(key));
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(fcm));
        AppStart.idle(2000);
        // The message is stored from the push and then fetched again when the list opens, and its
        // apostrophes must survive both steps.
        assertEquals("Children's day: Don't forget the children's day.", shown(open()).get(0));
    }

    @Test
    public void aMuteSetInTheGroupMessagesDialogIsKeptAndShownAgain() throws Exception {
        // The group-message list's menu offers the mute dialog: two hours picked and confirmed.
        GroupMessageFragment groups = (GroupMessageFragment) openItem(R.id.nav_group_message, 3000);
        // instantiateItem returns the pager's page-0 fragment, the same one the pager shows,
        // rather than creating an unrelated one.
        GroupMessageListFragment list = (GroupMessageListFragment) groups.pagerAdapter.instantiateItem(groups.viewPager, 0);
        try {
            MuteAlertDialogFragment dialog = openMuteDialog(list);
            assertFalse("no mute yet", dialog.subTitleLayout.isShown());
            ((RadioButton) dialog.getView().findViewById(R.id.muted2H)).performClick();
            AppStart.idle(300);
            dialog.yesButton.performClick();
            AppStart.idle(4000);
            assertFalse("closed once the server has it", dialog.isAdded());

            // The server keeps the device's mute until two hours from now; the drawer shows it muted.
            String device = main.getSharedPreferences("MyPrefsFile", 0).getString("DeviceID", "");
            JSONObject seed = ReflectionHelpers.getField(ReflectionHelpers.getField(app.server, "store"), "seed");
            String until = seed.getJSONObject("muteTimes").getString("HVPS/" + device + "/1001");
            // Two hours is 7,200,000 ms. The lower bound leaves 100 seconds for the time spent
            // since the server stored the value and for its whole-second rounding.
            long left = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(until).getTime() - System.currentTimeMillis();
            assertTrue(until, left > 7100000 && left <= 7200000);
            View item = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_group_message).getActionView();
            assertEquals(View.VISIBLE, item.findViewById(R.id.iv_group_mute_alert_mute_icon).getVisibility());

            // Opened again, the dialog shows the time the server keeps, and offers "not muted".
            dialog = openMuteDialog(list);
            // If the stored date is not today, the tomorrow word comes before the time.
            // substring(11, 16) takes HH:mm from yyyy-MM-dd HH:mm:ss.
            String day = until.startsWith(LocalDate.now().toString()) ? "" : list.getString(R.string.group_mute_tomorrow) + " ";
            assertEquals(list.getString(R.string.group_mute_until) + " " + day + until.substring(11, 16),
                    ((TextView) dialog.getView().findViewById(R.id.txt_group_mute_dialog_subTitle)).getText().toString());
            assertTrue(dialog.getView().findViewById(R.id.not_muted).isShown());
            if (System.getProperty("screens") != null) save(dialog.getDialog().getWindow().getDecorView(), "push_mute_dialog");
        } finally {
            // The finally block disconnects the socket and clears the singleton's static instance,
            // so a later test does not inherit this connection.
            ChatSocket.getInstance(groups.groupInfo, main).disconnect();
            ReflectionHelpers.setStaticField(ChatSocket.class, "instance", null);
        }
    }

    private MuteAlertDialogFragment openMuteDialog(GroupMessageListFragment list) {
        // The menu handler must report the item as handled. The dialog is then found among the
        // activity's fragments after a short idle.
        assertTrue(list.onOptionsItemSelected(list.menu.findItem(R.id.group_mute)));
        AppStart.idle(1000);
        for (Fragment shown : main.getSupportFragmentManager().getFragments()) {
            if (shown instanceof MuteAlertDialogFragment) return (MuteAlertDialogFragment) shown;
        }
        throw new AssertionError("no mute dialog");
    }

    /** A PNG of a dialog's window, as StartApp.save makes one of a screen. */
    private static void save(View root, String name) throws Exception {
        // The bitmap takes the root's laid-out size, so a view with no width or height makes
        // createBitmap throw. PNG is lossless, so the quality argument has no effect.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File(System.getProperty("screens")).mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(System.getProperty("screens"), name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void aChildWithoutMessagesShowsTheEmptyList() throws Exception {
        // The drawer's Accounts item goes back to the accounts screen, where the second child (2002) is picked.
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_accounts));
        AppStart.idle(1000);
        Activity accounts = null;
        // The accounts screen is found among the resumed activities. If it is missing, accounts
        // stays null and the lookup below throws.
        for (Activity shown : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (shown instanceof AccountActivity) accounts = shown;
        }
        ViewGroup children = accounts.findViewById(R.id.ll_account_student_list_container);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < children.getChildCount(); i++) {
            // Only children that carry a student name view count as child rows, so rows.get(1) is
            // the second child.
            if (children.getChildAt(i).findViewById(R.id.tv_student_name) != null) rows.add(children.getChildAt(i));
        }
        rows.get(1).performClick();
        AppStart.idle(500);
        main = (MainActivity) AppStart.openNext(accounts);
        PushMessageFragment list = open();
        assertEquals(0, list.adapter.getCount());
        View empty = list.emptyFooterView.findViewById(R.id.empty_list_item);
        assertTrue(empty.isShown());
        assertEquals(list.getString(R.string.no_push_message_title), text(list.emptyFooterView, R.id.empty_list_text));
        if (System.getProperty("screens") != null) StartApp.save(main, "push_empty");
    }

    @Test
    public void aFailedAnswerShowsTheMessagesStoredAtLogin() throws Exception {
        // With the server stopped before the list opens, the list falls back to the messages
        // stored at login and must not be left refreshing.
        app.server.stop();
        PushMessageFragment list = open();
        List<String> titles = new ArrayList<>();
        for (Object item : list.adapter.items) titles.add(((PushMessage) item).name);
        assertEquals(Arrays.asList("Winter holiday activity consent", "School picnic photos", "Parents' day timetable",
                "Typhoon arrangement", "Library books due"), titles);
        assertFalse(list.swipeRefresh.isRefreshing());
    }

    @Test
    public void aPushOfASecondGroupOpensThatGroup() throws Exception {
        // Parent 1001 gets a message of group 701 and then one of group 702: one notification for the account.
        for (int group : new int[] {701, 702}) {
            Bundle fcm = new Bundle();
            fcm.putString("MessageTitle", group == 701 ? "3A Class Parents" : "School Choir");
            fcm.putString("MessageContent", "Rehearsal moves to the school hall.");
            fcm.putString("ApiVersion", "2");
            // FromModule GroupMessage and GroupID route this push as a group message instead of a
            // school message.
            fcm.putString("ExtraJson", new JSONObject().put("SchoolCode", "HVPS").put("FromModule", "GroupMessage").put("GroupID", group)
                    .put("UserMapping", new JSONObject().put("1001", new JSONArray().put(2001))).toString());
            Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(fcm));
            AppStart.idle(2000);
        }
        List<Notification> posted = shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("School Choir", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        Intent[] tapped = shadowOf(posted.get(0).contentIntent).getSavedIntents();
        // The single notification now opens group 702, the group of the later push.
        assertEquals(702, tapped[tapped.length - 1].getIntExtra("TargetMessageGroupID", 0));
    }
}
