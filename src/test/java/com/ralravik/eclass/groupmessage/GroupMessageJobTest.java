/*
 * Drives the group-message module of the running app against the test server's chat socket and
 * checks the group list, chats, attachments, stickers, group info, forwarding, push handling and
 * list parsing. Before each test openGroups opens the groups fragment from the drawer; after it,
 * closeSocket disconnects the app's shared ChatSocket, clears its static instance and closes any
 * second socket, so the next test starts without them. Helpers open a chat by tapping a list row,
 * long-press a message to reach its actions, and read rows, texts and pixels back from the views.
 * listen and memberSocket open a second OkHttp web socket as another member, whose frames land in
 * a queue the tests poll with timeouts, while AppStart.idle lets the app settle between steps.
 */
package com.ralravik.eclass.groupmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralravik.eclass.AppStart;
import com.ralravik.eclass.MainScreenTest;
import com.ralravik.eclass.R;
import com.ralravik.eclass.StartApp;
import com.ralravik.eclass.includes.pushservices.fcm.MyFirebaseMessagingService;
import com.ralravik.eclass.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.google.firebase.messaging.RemoteMessage;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONArray;
import org.json.JSONObject;

import app.groupmessage.AttachmentSheetDialog;
import app.groupmessage.ChatItemInfo;
import app.groupmessage.ChatSocket;
import app.groupmessage.GroupDeleteDialogFragment;
import app.groupmessage.GroupMessageFragment;
import app.groupmessage.GroupMessageInfoFragment;
import app.groupmessage.GroupMessageListFragment;
import app.groupmessage.GroupNameEditFragment;
import app.groupmessage.MessagingFragment;
import com.ralravik.eclass.groupmessage.GroupMessageForwardActivity;
import com.ralravik.eclass.groupmessage.GroupMessageImageActivity;
import com.ralravik.eclass.groupmessage.MessageGroupInfoActivity;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.utils.GroupMessageUserInfo;

/**
 * Group messages from the drawer: the seed child 2001 of parent1 (user 1001) has the module; the
 * school's chat server (the stub's socket) holds groups 701 "3A Class Parents" (three messages,
 * the last from Ms Lee) and 702 "School Choir" (a text and a photo).
 */
public class GroupMessageJobTest extends MainScreenTest {

    private GroupMessageFragment groups;

    @Before
    public void openGroups() {
        groups = (GroupMessageFragment) openItem(R.id.nav_group_message, 3000);
    }

    /** The app keeps one chat socket per user: the next test's app starts without this one. */
    @After
    public void closeSocket() {
        // other is only set by openChatBeside; 1000 is the normal-closure code.
        if (other != null) other.close(1000, null);
        // Disconnects the socket the app shares for the user.
        ChatSocket.getInstance(groups.groupInfo, main).disconnect();
        // Clearing the static field makes the next getInstance build a new socket.
        ReflectionHelpers.setStaticField(ChatSocket.class, "instance", null);
    }

    /** Long-presses the message's bubble as a user does; the chat then shows its actions. */
    private static void longPress(MessagingFragment chat, int position) {
        // Scrolling first matters: findViewHolderForAdapterPosition returns null for a row not
        // laid out.
        chat.messageRecycler.scrollToPosition(position);
        AppStart.idle(300);
        View row = chat.messageRecycler.findViewHolderForAdapterPosition(position).itemView;
        // The first long-clickable view in the row must consume the long click.
        assertTrue(pressable(row).performLongClick());
        AppStart.idle(300);
    }

    private static View pressable(View view) {
        // Depth-first: the view itself first, then each child in order; null when none is
        // long-clickable.
        if (view.isLongClickable()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = pressable(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private GroupMessageListFragment list() {
        // The list fragment of the tab now selected.
        return (GroupMessageListFragment) groups.pagerAdapter.instantiateItem(groups.viewPager, groups.viewPager.getCurrentItem());
    }

    /** Each row's name, last message and unread count. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView count = row.findViewById(R.id.tv_count);
            // For example "3A Class Parents | <last message> | 3"; the last part is blank when the
            // unread badge is hidden.
            rows.add(((TextView) row.findViewById(R.id.tv_title)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tv_content)).getText() + " | "
                    + (count.getVisibility() == View.VISIBLE ? count.getText() : ""));
        }
        return rows;
    }

    /** The group's chat, opened by a tap on its row of the list. */
    private MessagingFragment openChat(int row) {
        // row counts attached children, which is the list position while the list is unscrolled.
        list().messageList.getChildAt(row).performClick();
        AppStart.idle(3000);
        return (MessagingFragment) shown();
    }

    /** The texts the chat's rows hold, oldest first. */
    private static List<String> texts(MessagingFragment chat) {
        List<String> texts = new ArrayList<>();
        // messageItems holds the chat's items in display order.
        for (Object item : chat.messageItems) texts.add(((ChatItemInfo) item).message.label);
        return texts;
    }

    /** A socket to the school's chat server, its answers and pushes heard into the queue. */
    private WebSocket listen(BlockingQueue<JSONObject> heard) {
        // Connects to the chat path of the server's socket and queues the MethodResult of each
        // frame; a frame without one throws on the socket's thread, not the test's.
        return new OkHttpClient().newWebSocket(new Request.Builder().url(app.server.groupMessageSocket.url() + "chat").build(),
                new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        try {
                            heard.add(new JSONObject(text).getJSONObject("MethodResult"));
                        } catch (Exception e) {
                            throw new AssertionError(e);
                        }
                    }
                });
    }

    /** Another member's socket to the school's chat server, its frames heard into the queue. */
    private WebSocket memberSocket(int intranetUserID, BlockingQueue<JSONObject> heard) throws Exception {
        WebSocket socket = listen(heard);
        // Asks for the group list as member intranetUserID, with group 701 given as far as message
        // 3, so the server ties this socket to that member.
        socket.send(new JSONObject().put("RequestMethod", "getAppGroupListViewData").put("SchoolCode", "HVPS")
                .put("IntranetUserID", intranetUserID).put("GroupLastMsgIDAry", new JSONObject().put("701", 3)).toString());
        // Waiting for the answer makes sure the member is set before anything else, and takes that
        // answer off the queue so later polls see only pushes.
        assertEquals("getAppGroupListViewData", heard.poll(10, TimeUnit.SECONDS).getString("RequestMethod"));
        return socket;
    }

    /** The frames another member's socket hears while a test's chat is open. */
    private final BlockingQueue<JSONObject> heard = new LinkedBlockingQueue<>();
    private WebSocket other;

    /** Opens the group's chat (a row of the list) with that member's socket listening beside it. */
    private MessagingFragment openChatBeside(int row, int intranetUserID) throws Exception {
        // The chat opens first, so the member's socket joins while the chat is already up.
        MessagingFragment chat = openChat(row);
        other = memberSocket(intranetUserID, heard);
        return chat;
    }

    private static void type(MessagingFragment chat, String text) {
        ((EditText) chat.chatBox.findViewById(R.id.edit_text)).setText(text);
        chat.chatBox.findViewById(R.id.send_button).performClick();
        AppStart.idle(2000);
    }

    /** Long-presses the message and taps Delete: the delete dialog it opens. */
    private GroupDeleteDialogFragment deleteDialog(MessagingFragment chat, int position) {
        longPress(chat, position);
        chat.deleteButton.performClick();
        AppStart.idle(500);
        // The dialog the Delete tap added to the activity's fragments; get() throws when none was
        // added.
        return (GroupDeleteDialogFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof GroupDeleteDialogFragment).findFirst().get();
    }

    /** The words a user sees in the view: each shown text and button. */
    private static List<String> words(View view) {
        List<String> words = new ArrayList<>();
        // Pre-order: a view's text comes before its children's texts.
        if (view instanceof TextView && view.isShown()) words.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) words.addAll(words(((ViewGroup) view).getChildAt(i)));
        return words;
    }

    /** Whether the gap between the list's first two rows is a line of at most 1dp. */
    private static boolean dividedByALine(RecyclerView list) {
        // Gap in pixels between the first row's bottom and the second row's top; both rows must be
        // attached.
        int gap = list.getChildAt(1).getTop() - list.getChildAt(0).getBottom();
        // 1dp rounded up: at density 2.625 at most 3 px; a gap of 0, rows touching, fails.
        return gap > 0 && gap <= Math.ceil(list.getResources().getDisplayMetrics().density);
    }

    @Test
    public void listsTheParentsGroupsWithLastMessageAndUnreadCountAndSearches() throws Exception {
        GroupMessageListFragment page = list();
        if (System.getProperty("screens") != null) StartApp.save(main, "group_message_list");
        List<String> shown = rows(page.messageList);
        // Three groups: 701, 702 and a group of type 1.
        assertEquals(shown.toString(), 3, shown.size());
        assertEquals("3A Class Parents | Remember: the term test ends tomorrow. | 3", shown.get(0));
        assertTrue(shown.get(1), shown.get(1).startsWith("School Choir | "));
        // A group of type 1 is named by its other members.
        assertEquals("Wong Ka Yan | Shall we meet on Friday? | 1", shown.get(2));
        // The rows are parted by a thin divider line.
        assertTrue(dividedByALine(page.messageList));
        // The school's GroupMessage_CreateGroup flag is 1: the tab strip shows.
        assertEquals(View.VISIBLE, groups.tabLayout.getVisibility());

        // The search starts folded, leaving the toolbar its title; a tap unfolds it.
        assertFalse(page.item.isActionViewExpanded());
        // With the search folded, the toolbar still shows its title.
        assertTrue(words(groups.getView().findViewById(R.id.toolbar)).contains("Group message"));
        // Expanding the action view stands in for the tap that unfolds the search.
        page.item.expandActionView();
        page.searchView.setQuery("choir", false);
        AppStart.idle(1000);
        shown = rows(page.messageList);
        assertEquals(shown.toString(), 1, shown.size());
        assertTrue(shown.get(0), shown.get(0).startsWith("School Choir | "));
    }

    @Test
    public void chatShowsTheMessagesSendsATextAndHearsAnotherMember() throws Exception {
        // The chat of group 701 with member 1002's socket beside it.
        MessagingFragment chat = openChatBeside(0, 1002);
        assertEquals(Arrays.asList("Welcome to the 3A parents' group.", "Thank you, Ms Lee!",
                "Remember: the term test ends tomorrow."), texts(chat));
        // The chatroom entered on open reaches the server once the socket is up.
        assertEquals(701, app.server.groupMessageSocket.room(1001));

        type(chat, "See you at the concert!");
        // The sent text follows the three seeded messages, at index 3.
        assertEquals("See you at the concert!", texts(chat).get(3));
        JSONObject pushed = heard.poll(10, TimeUnit.SECONDS);
        assertEquals("sendMessageToDevice", pushed.getString("RequestMethod"));
        JSONObject kept = pushed.getJSONArray("newMessageAry").getJSONObject(0);
        assertEquals(1001, kept.getInt("IntranetUserID"));
        // The stored content is Base64; the MIME decoder also accepts line breaks in it.
        assertEquals("See you at the concert!", new String(Base64.getMimeDecoder().decode(kept.getString("Content")), "UTF-8"));

        // The other member sends plain text (Base64Encoded 0) to group 701.
        other.send(new JSONObject().put("RequestMethod", "saveGroupMessageWithAttachmentByWebSocket").put("GroupID", 701)
                .put("RecordType", "T").put("Content", "Thanks for the reminder").put("Base64Encoded", 0).toString());
        AppStart.idle(2000);
        // The chat's end is in view, so the message shows at once, without the "new message" banner.
        assertEquals("Thanks for the reminder", texts(chat).get(4));
        // A holder at position 4 means the row is laid out.
        assertNotNull(chat.messageRecycler.findViewHolderForAdapterPosition(4));
        assertEquals(View.GONE, chat.incomingMessageText.getVisibility());
        if (System.getProperty("screens") != null) StartApp.save(main, "group_message_chat");
    }

    @Test
    public void repliesCopiesAndDeletesForAll() throws Exception {
        MessagingFragment chat = openChatBeside(0, 1002);

        // Reply to Ms Lee's reminder.
        longPress(chat, 2);
        // Reply sets the reply bar to the pressed message, the third, from its sender.
        chat.replyButton.performClick();
        AppStart.idle(300);
        assertEquals(View.VISIBLE, chat.replyContentView.getVisibility());
        assertEquals("Ms Lee Mei Ling", chat.replyName.getText().toString());
        if (System.getProperty("screens") != null) StartApp.save(main, "group_message_reply");
        type(chat, "Noted, thanks");
        JSONObject reply = heard.poll(10, TimeUnit.SECONDS).getJSONArray("newMessageAry").getJSONObject(0);
        // The reply points at server message 3, the reminder pressed above.
        assertEquals(3, reply.getInt("ReplyMessageID"));
        assertEquals("Noted, thanks", texts(chat).get(3));

        // Copy the welcome text.
        longPress(chat, 0);
        chat.copyButton.performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the bubble's text on the clipboard.
        assertEquals("Welcome to the 3A parents' group.", clipboard.getText().toString());

        // Delete the parent's own reply: an admin of the group deletes it for all.
        GroupDeleteDialogFragment dialog = deleteDialog(chat, 3);
        // The parent may delete this message, so the dialog asks and offers Delete and Cancel.
        assertEquals(Arrays.asList("Delete this message?", "Delete", "Cancel"), words(dialog.getView()));
        if (System.getProperty("screens") != null) StartApp.save(main, "group_message_delete");
        dialog.confirmButton.performClick();
        AppStart.idle(2000);
        JSONObject deleted = heard.poll(10, TimeUnit.SECONDS);
        assertEquals("deleteGroupMessageByWebSocket", deleted.getString("RequestMethod"));
        // The server reports delete status 2, and the chat item's flags become 2 as well.
        assertEquals(2, deleted.getInt("deleteStatus"));
        assertEquals(2, ((ChatItemInfo) chat.messageItems.get(3)).message.flags);
    }

    /** Group 703 as the school's chat server now holds it, read through another member's socket. */
    private JSONObject heldCommittee() throws Exception {
        // Uses its own queue so the test's shared queue is untouched.
        BlockingQueue<JSONObject> heard = new LinkedBlockingQueue<>();
        WebSocket socket = listen(heard);
        socket.send(new JSONObject().put("RequestMethod", "getAppGroupListViewData").put("SchoolCode", "HVPS")
                .put("IntranetUserID", 1002).toString());
        JSONArray groups = heard.poll(10, TimeUnit.SECONDS).getJSONArray("groupAry");
        // Closed once the single answer has been read.
        socket.close(1000, null);
        for (int i = 0; i < groups.length(); i++) {
            if (groups.getJSONObject(i).getInt("GroupID") == 703) return groups.getJSONObject(i);
        }
        throw new AssertionError("no group 703");
    }

    /** The group info screen, opened from the chat's menu. */
    private Activity infoScreen(MessagingFragment chat) {
        // The fake menu item drives the chat's own menu handler, which must report it handled.
        assertTrue(chat.onOptionsItemSelected(new RoboMenuItem(R.id.group_info)));
        // Robolectric builds the info activity from the intent the chat started.
        Activity infoScreen = Robolectric.buildActivity(MessageGroupInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppStart.idle(1000);
        return infoScreen;
    }

    @Test
    public void groupInfoListsTheMembersAndKeepsARenameAndTheReplySwitch() throws Exception {
        // Row 2 is group 703, where the parent is an admin.
        Activity infoScreen = infoScreen(openChat(2));
        FragmentManager screens = ((AppCompatActivity) infoScreen).getSupportFragmentManager();
        GroupMessageInfoFragment info = (GroupMessageInfoFragment) screens.findFragmentById(R.id.fl_frame_layout);
        // Two members.
        assertEquals(2, info.memberList.getAdapter().getItemCount());
        assertTrue(dividedByALine(info.memberList));
        if (System.getProperty("screens") != null) StartApp.save(infoScreen, "group_message_info");

        // The parent is an admin of the committee: the rename pencil shows.
        assertTrue(infoScreen.findViewById(R.id.iv_edit_name).isShown());
        infoScreen.findViewById(R.id.iv_edit_name).performClick();
        AppStart.idle(1000);
        // The rename screen replaces the info fragment in the same container.
        GroupNameEditFragment rename = (GroupNameEditFragment) screens.findFragmentById(R.id.fl_frame_layout);
        rename.englishNameInput.setText("3A Parents Committee");
        // The checked menu item saves the name.
        rename.onOptionsItemSelected(new RoboMenuItem(R.id.checked));
        AppStart.idle(3000);
        assertEquals("3A Parents Committee", info.groupDetail.englishName);
        JSONObject held = heldCommittee();
        // The server stores the new English name Base64-encoded, and replying is still allowed.
        assertEquals("3A Parents Committee", new String(Base64.getMimeDecoder().decode(held.getString("NameEn")), "UTF-8"));
        assertEquals(1, held.getInt("CanReply"));

        // Turning the switch off sets CanReply to 0 on the server; the switch is enabled again
        // once the update is done.
        info.replySwitch.performClick();
        AppStart.idle(3000);
        assertFalse(info.replySwitch.isChecked());
        assertTrue(info.replySwitch.isEnabled());
        assertEquals(0, heldCommittee().getInt("CanReply"));
    }

    @Test
    public void anEmptyTextOrASendWhileTheSocketIsDownSendsNothing() throws Exception {
        MessagingFragment chat = openChatBeside(0, 1002);
        // Spaces only: nothing is added to the chat.
        type(chat, "   ");
        assertEquals(3, chat.messageItems.size());

        // Dropping the connection before sending.
        chat.chatConnection.disconnect();
        type(chat, "Are you there?");
        assertEquals(3, chat.messageItems.size());
        // An unsent text stays in the box.
        assertEquals("Are you there?", ((EditText) chat.chatBox.findViewById(R.id.edit_text)).getText().toString());
        // Nothing reaches the other member within two seconds.
        assertNull(heard.poll(2, TimeUnit.SECONDS));
    }

    /** The phone's photo album as the picker hands a photo over: a content URI with its file path and bytes. */
    public static class Album extends ContentProvider {
        /**
         * Set by the test before the provider is registered; every query and open serves this one
         * file.
         */
        static File photo;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row whose _data column holds the file's path, whatever URI is asked.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
            cursor.addRow(new Object[] {photo.getAbsolutePath()});
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Read-only, as a picker grants it; insert, delete and update below change nothing.
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Picks the attachment sheet's row (0 camera, 1 album, 2 file) and answers the picker it starts with the URI. */
    private void attach(MessagingFragment chat, int row, Uri picked) {
        chat.chatBox.attachmentButton.performClick();
        AppStart.idle(500);
        AttachmentSheetDialog sheet = (AttachmentSheetDialog) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AttachmentSheetDialog).findFirst().get();
        ((ViewGroup) sheet.getView()).getChildAt(row).performClick();
        AppStart.idle(500);
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        // Row 1 (album) must start ACTION_PICK; any other row ACTION_GET_CONTENT.
        assertEquals(row == 1 ? Intent.ACTION_PICK : Intent.ACTION_GET_CONTENT, picker.getAction());
        // Answers the picker with the URI, as a user's choice would.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        AppStart.idle(3000);
    }

    /**
     * Returns the file so calls can be chained.
     */
    private static File write(File file, byte[] bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** The item of the message the server keeps under this id, as the chat shows it. */
    private static ChatItemInfo item(MessagingFragment chat, int messageID) {
        // Items are matched on kind against the server's message id; a miss fails and lists the
        // chat's texts.
        for (Object item : chat.messageItems) if (((ChatItemInfo) item).message.kind == messageID) return (ChatItemInfo) item;
        throw new AssertionError("no message " + messageID + " in " + texts(chat));
    }

    @Test
    public void opensTheChoirPhotoWithItsCaptionAndSenderAndAPlainMemberNeitherDeletesNorRenames() throws Exception {
        // Row 1 is the choir group, where the parent is a plain member.
        MessagingFragment chat = openChat(1);
        // The parent is a plain member of the choir: Mr Ho's message is refused, and there is no rename pencil.
        GroupDeleteDialogFragment refusal = deleteDialog(chat, 0);
        // Another member's message gets a refusal with a single OK button.
        assertEquals(Arrays.asList("Only an admin can delete another member's message.", "OK"), words(refusal.getView()));
        refusal.alertConfirmButton.performClick();
        assertFalse(infoScreen(chat).findViewById(R.id.iv_edit_name).isShown());
        // The photo the choir holds is fetched from the server (getGroupMessageAttachments) and shown.
        ChatItemInfo photo = item(chat, 2);
        // name holds the local path of the fetched photo.
        assertNotNull(photo.name);
        chat.messageRecycler.scrollToPosition(1);
        AppStart.idle(500);
        // Position 1 of this chat is the photo row.
        ImageView shown = chat.messageRecycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_image);
        // The seed's photo, steel blue.
        assertEquals(0xFF4682B4, picture(shown).getPixel(1, 1));
        shown.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The viewer is started with the same local file path.
        assertEquals(photo.name, opened.getStringExtra("attachmentPath"));
        Activity viewer = Robolectric.buildActivity(GroupMessageImageActivity.class, opened).setup().get();
        AppStart.idle(500);
        assertEquals("Our rehearsal", ((TextView) viewer.findViewById(R.id.tv_message_content)).getText().toString());
        assertTrue(((TextView) viewer.findViewById(R.id.tv_sender_name)).getText().toString().startsWith("Mr Ho Wing Kit - "));
        // When viewing, the caption bar for sending is hidden.
        assertEquals(View.GONE, viewer.findViewById(R.id.ll_caption_bar).getVisibility());
        if (System.getProperty("screens") != null) StartApp.save(viewer, "group_message_image");
    }

    @Test
    public void sendsAPhotoWithItsCaptionAFileAndAVoiceClip() throws Exception {
        // The choir chat, with member 3002 listening.
        MessagingFragment chat = openChatBeside(1, 3002);

        // A photo from the album, shown in the image step, sent with its caption.
        Bitmap concert = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // A 64 by 48 solid-colour image saved as PNG in the cache dir.
        concert.eraseColor(0xFF1E88E5);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        concert.compress(Bitmap.CompressFormat.PNG, 100, png);
        Album.photo = write(new File(main.getCacheDir(), "concert.png"), png.toByteArray());
        Robolectric.setupContentProvider(Album.class, "media");
        attach(chat, 1, Uri.parse("content://media/external/images/media/1"));
        // After the pick the chat starts the image step for a result; the test builds that
        // activity itself.
        Intent step = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity viewer = Robolectric.buildActivity(GroupMessageImageActivity.class, step).setup().get();
        AppStart.idle(500);
        ((EditText) viewer.findViewById(R.id.et_caption)).setText("Our concert poster");
        if (System.getProperty("screens") != null) StartApp.save(viewer, "group_message_photo_caption");
        // Send finishes the viewer, and its result is passed back to the main activity.
        viewer.findViewById(R.id.iv_send_photo).performClick();
        assertTrue(viewer.isFinishing());
        shadowOf(main).receiveResult(step, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        AppStart.idle(4000);
        JSONObject sent = heard.poll(10, TimeUnit.SECONDS).getJSONArray("newMessageAry").getJSONObject(0);
        // Record type I, with the caption as content.
        assertEquals("I", sent.getString("RecordType"));
        assertEquals("Our concert poster", new String(Base64.getMimeDecoder().decode(sent.getString("Content")), "UTF-8"));
        // The chat shows it with the photo the server kept, fetched back.
        ChatItemInfo photo = item(chat, sent.getInt("MessageID"));
        assertEquals("Our concert poster", photo.message.label);
        Bitmap kept = BitmapFactory.decodeFile(photo.name);
        assertEquals(64, kept.getWidth());
        // The photo fetched back from the server keeps its 64 by 48 size.
        assertEquals(48, kept.getHeight());

        // A file.
        File programme = write(new File(main.getCacheDir(), "concert_programme.pdf"), "%PDF-1.4 programme".getBytes("UTF-8"));
        // A file URI; the file's name becomes the message label.
        attach(chat, 2, Uri.fromFile(programme));
        sent = heard.poll(10, TimeUnit.SECONDS).getJSONArray("newMessageAry").getJSONObject(0);
        assertEquals("F", sent.getString("RecordType"));
        assertEquals("concert_programme.pdf", item(chat, sent.getInt("MessageID")).message.label);
        // Tapped, the file is fetched from the server and handed to an app that opens it.
        int row = chat.messageItems.indexOf(item(chat, sent.getInt("MessageID")));
        chat.messageRecycler.scrollToPosition(row);
        AppStart.idle(500);
        chat.messageRecycler.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_content_for_file).performClick();
        AppStart.idle(3000);
        // The chat starts a chooser whose wrapped intent views the file.
        Intent open = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        try (java.io.InputStream in = main.getContentResolver().openInputStream(open.getData())) {
            // The content URI given to the viewing app serves the file's original bytes.
            assertEquals("%PDF-1.4 programme", new String(in.readAllBytes(), "UTF-8"));
        }

        // A voice clip: the microphone button held and let go (the test writes what the microphone recorded).
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View mic = chat.chatBox.dragFrameLayout;
        // Press on the microphone frame; the chat then sets pendingLabel to the recording's path.
        mic.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        write(new File(chat.pendingLabel), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '});
        // Registers a 3000 ms duration for that path with ShadowMediaPlayer.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chat.pendingLabel), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Released at 3000 ms, so the clip is sent.
        mic.onTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 10, 10, 0));
        AppStart.idle(4000);
        sent = heard.poll(10, TimeUnit.SECONDS).getJSONArray("newMessageAry").getJSONObject(0);
        assertEquals("A", sent.getString("RecordType"));
        ChatItemInfo clip = item(chat, sent.getInt("MessageID"));
        // 3000 ms shows as 00:03.
        assertEquals("00:03", clip.message.label);
        assertTrue(clip.name, clip.name.endsWith(".m4a"));
        if (System.getProperty("screens") != null) StartApp.save(main, "group_message_attachments");
    }

    @Test
    public void forwardsAMessageToTheOtherGroup() throws Exception {
        MessagingFragment chat = openChatBeside(0, 1002);
        longPress(chat, 2);
        // Forward starts the target picker for a result; the test builds it from that intent.
        chat.forwardButton.performClick();
        Intent forward = shadowOf(main).getNextStartedActivityForResult().intent;
        AppCompatActivity targets = Robolectric.buildActivity(GroupMessageForwardActivity.class, forward).setup().get();
        AppStart.idle(1000);
        // The parent's other groups, under their heading.
        RecyclerView list = targets.findViewById(R.id.recycler_view);
        List<String> rows = new ArrayList<>();
        // Child 0 is the heading, so counting starts at 1; the source group is not listed.
        for (int i = 1; i < list.getChildCount(); i++) rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title_text_view)).getText().toString());
        assertEquals(Arrays.asList("School Choir", "Wong Ka Yan"), rows);
        // Child 2 is the second target, group 703.
        list.getChildAt(2).findViewById(R.id.background_view).performClick();
        AppStart.idle(300);
        if (System.getProperty("screens") != null) StartApp.save(targets, "group_message_forward");
        targets.findViewById(R.id.send_chat_button).performClick();
        AppStart.idle(1000);
        // Send finishes the picker.
        assertTrue(targets.isFinishing());

        // The server keeps it in the committee group as a forward of Ms Lee's reminder.
        JSONObject sent = heard.poll(10, TimeUnit.SECONDS);
        assertEquals(703, sent.getInt("MessageGroupId"));
        JSONObject kept = sent.getJSONArray("newMessageAry").getJSONObject(0);
        // ForwardStatus 1 marks the kept message as a forward.
        assertEquals(1, kept.getInt("ForwardStatus"));
        assertEquals("Remember: the term test ends tomorrow.", new String(Base64.getMimeDecoder().decode(kept.getString("Content")), "UTF-8"));
        // The chat goes on to the group the message went to, where it shows.
        shadowOf(main).receiveResult(forward, shadowOf(targets).getResultCode(), shadowOf(targets).getResultIntent());
        AppStart.idle(3000);
        MessagingFragment committee = (MessagingFragment) shown();
        assertEquals(703, committee.currentGroup.groupId);
        assertEquals("Remember: the term test ends tomorrow.", texts(committee).get(texts(committee).size() - 1));
    }

    /** The picture the image view shows, once loaded (the placeholders are not bitmaps). */
    private static Bitmap picture(ImageView view) {
        // Null while a placeholder shows.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    @Test
    public void showsTheStickersAndSendsOne() throws Exception {
        // The sticker host the code names is the school's server here.
        System.setProperty("eclass.stickerUrl", app.server.baseUrl() + "/hvps");
        try {
            MessagingFragment chat = openChatBeside(0, 1002);
            chat.chatBox.sendStickerButton.performClick();
            AppStart.idle(2000);
            assertEquals(View.VISIBLE, chat.stickerPanel.getVisibility());
            // Two sticker groups: the strip shows each group's icon from the sticker host, the last group first.
            RecyclerView strip = chat.stickerCategoryRecycler;
            // Two groups in the strip; the colours checked below tell their icons apart.
            assertEquals(2, strip.getChildCount());
            assertEquals(0xFF43A047, picture(strip.getChildAt(0).findViewById(R.id.img_category_sticker)).getPixel(1, 1));
            assertEquals(0xFFFB8C00, picture(strip.getChildAt(1).findViewById(R.id.img_category_sticker)).getPixel(1, 1));
            RecyclerView stickers = chat.stickerRecycler;
            // One sticker in the group shown first; tapping the second strip entry shows two.
            assertEquals(1, stickers.getAdapter().getItemCount());
            strip.getChildAt(1).performClick();
            AppStart.idle(2000);
            assertEquals(2, stickers.getAdapter().getItemCount());
            // The group's share button opens the share dialog: its two buttons with their words.
            chat.shareStickerButton.performClick();
            AppStart.idle(500);
            Dialog share = ShadowDialog.getLatestDialog();
            // The share dialog's shown texts are just its two buttons.
            assertEquals(Arrays.asList("Add to Signal", "Add to WhatsApp"), words(share.getWindow().getDecorView()));
            share.findViewById(R.id.btn_close).performClick();
            assertFalse(share.isShowing());
            // With WhatsApp on the phone, Add to WhatsApp asks it to add the pack; when WhatsApp
            // comes back without adding it, the dialog's Update now opens WhatsApp's store page.
            PackageInfo whatsapp = new PackageInfo();
            whatsapp.packageName = "com.whatsapp";
            whatsapp.applicationInfo = new ApplicationInfo();
            whatsapp.applicationInfo.packageName = "com.whatsapp";
            // Installing a package with that name makes the app find the sticker target on the
            // phone.
            shadowOf(main.getPackageManager()).installPackage(whatsapp);
            chat.shareStickerButton.performClick();
            AppStart.idle(500);
            ShadowDialog.getLatestDialog().findViewById(R.id.add_to_whatsapp_button).performClick();
            ShadowActivity.IntentForResult add;
            // Started-for-result intents are taken in order until the enable-pack request appears.
            do {
                add = shadowOf(main).getNextStartedActivityForResult();
            } while (!"com.whatsapp.intent.action.ENABLE_STICKER_PACK".equals(add.intent.getAction()));
            // Coming back cancelled raises the prompt to update.
            shadowOf(main).receiveResult(add.intent, Activity.RESULT_CANCELED, null);
            AppStart.idle(500);
            android.app.AlertDialog notAdded = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.add_pack_fail_prompt_update_whatsapp), shadowOf(notAdded).getMessage().toString());
            // Empty loop: it drains started activities, so the next read returns the store page.
            while (shadowOf(main).getNextStartedActivity() != null) {
                // the request to WhatsApp
            }
            notAdded.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppStart.idle(300);
            Intent store = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("http://play.google.com/store/apps/details?id=com.whatsapp", store.getDataString());
            // The first sticker of the selected group, checked by its centre pixel.
            Bitmap first = picture(stickers.getChildAt(0).findViewById(R.id.img_sticker));
            assertNotNull(first);
            assertEquals(0xFFFB8C00, first.getPixel(first.getWidth() / 2, first.getHeight() / 2));
            if (System.getProperty("screens") != null) StartApp.save(main, "group_message_stickers");

            stickers.getChildAt(1).performClick();
            AppStart.idle(3000);
            JSONObject kept = heard.poll(10, TimeUnit.SECONDS).getJSONArray("newMessageAry").getJSONObject(0);
            assertEquals("S", kept.getString("RecordType"));
            // Record type S; the content is the sticker's path on the host.
            assertEquals("/sticker/1/2.png", new String(Base64.getMimeDecoder().decode(kept.getString("Content")), "UTF-8"));
            int row = chat.messageItems.size() - 1;
            // The chat's last item is the sent sticker.
            assertEquals("/sticker/1/2.png", ((ChatItemInfo) chat.messageItems.get(row)).message.label);
            chat.messageRecycler.scrollToPosition(row);
            AppStart.idle(2000);
            Bitmap sent = picture(chat.messageRecycler.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.iv_sticker));
            assertNotNull(sent);
            assertEquals(0xFF8E24AA, sent.getPixel(sent.getWidth() / 2, sent.getHeight() / 2));
            // A reply to the sticker shows the sticker itself in the reply bar.
            longPress(chat, row);
            chat.replyButton.performClick();
            AppStart.idle(2000);
            // A reply to a sticker shows the sticker image in the reply bar.
            assertEquals(View.VISIBLE, chat.replyStickerImage.getVisibility());
            Bitmap quoted = picture(chat.replyStickerImage);
            assertEquals(0xFF8E24AA, quoted.getPixel(quoted.getWidth() / 2, quoted.getHeight() / 2));
        } finally {
            System.clearProperty("eclass.stickerUrl");
        }
    }

    @Test
    public void outsideOfficeHoursTheChatShowsTheSchoolsNotice() throws Exception {
        // The seed's out-of-hours period runs from yesterday 18:00 to tomorrow 08:00.
        openChat(0);
        // Opening the chat outside office hours raises the school's notice dialog.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("Teachers read messages in office hours (8:00 to 18:00).",
                ((TextView) notice.findViewById(R.id.tv_message)).getText().toString());
        if (System.getProperty("screens") != null) {
            View shown = notice.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
            shown.draw(new Canvas(picture));
            // A PNG of the notice, only with -Dscreens.
            try (FileOutputStream out = new FileOutputStream(new File(System.getProperty("screens"), "group_message_non_office_hour.png"))) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // The close icon dismisses it.
        notice.findViewById(R.id.iv_close).performClick();
        assertFalse(notice.isShowing());
    }

    @Test
    public void aGroupMessagePushOpensThatGroupsChat() throws Exception {
        // The push service's part: a new message of the choir group for parent 1001, as FCM hands it on.
        Bundle fcm = new Bundle();
        fcm.putString("from", "1234567890");
        fcm.putString("MessageTitle", "School Choir");
        fcm.putString("MessageContent", "Rehearsal moves to the school hall.");
        fcm.putString("ApiVersion", "2");
        // UserMapping ties parent 1001 to child 2001; GroupID 702 names the choir.
        fcm.putString("ExtraJson", new JSONObject().put("SchoolCode", "HVPS").put("FromModule", "GroupMessage").put("GroupID", 702)
                .put("UserMapping", new JSONObject().put("1001", new JSONArray().put(2001))).toString());
        // Calls the messaging service's handler directly, as a delivered message would.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(fcm));
        AppStart.idle(2000);
        // The notification with the choir title; get() fails when none was posted.
        Notification posted = shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .filter(n -> "School Choir".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        Intent[] tapped = shadowOf(posted.contentIntent).getSavedIntents();
        // The last intent the content PendingIntent saved is the one a tap sends.
        Intent tap = tapped[tapped.length - 1];
        assertEquals(702, tap.getIntExtra("TargetMessageGroupID", 0));

        // A new main activity built from that tap intent; the long idle lets it reach the chat.
        MainActivity fromPush = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        AppStart.idle(6000);
        MessagingFragment chat = (MessagingFragment) fromPush.getSupportFragmentManager().findFragmentById(R.id.fl_main_container);
        assertEquals(702, chat.currentGroup.groupId);
        // The pushed message shows before the photo caption.
        assertEquals(Arrays.asList("Rehearsal moves to the school hall.", "Our rehearsal"), texts(chat));
        // The chat speaks for the parent's account: its session fetches the out-of-hours notice.
        assertEquals("Teachers read messages in office hours (8:00 to 18:00).",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        if (System.getProperty("screens") != null) StartApp.save(fromPush, "group_message_from_push");
    }

    @Test
    public void aGroupListNamingAMemberWithoutTheirUserInfoIsStillKept() throws Exception {
        // The group list as the chat server sends it, with member 1099 missing from its userAry.
        JSONObject member = new JSONObject().put("IntranetUserID", 1001).put("MemberType", "A");
        JSONObject group = new JSONObject().put("GroupID", 801)
                .put("NameEn", Base64.getEncoder().encodeToString("Sports Day".getBytes("UTF-8")))
                .put("NameCh", Base64.getEncoder().encodeToString("運動會".getBytes("UTF-8")))
                .put("MemberInfoAry", new JSONArray().put(member).put(new JSONObject().put("IntranetUserID", 1099).put("MemberType", "M")))
                .put("NewMessageAry", new JSONArray());
        JSONObject list = new JSONObject().put("MethodResult", new JSONObject().put("RequestMethod", "getAppGroupListViewData")
                .put("userAry", new JSONArray().put(new JSONObject().put("IntranetUserID", 1001).put("NameEn", "Chan Tai Man")
                        .put("NameCh", "陳大文").put("RecordType", "P")))
                .put("groupAry", new JSONArray().put(group)));
        // A handler for user 1001 at HVPS, used without a socket.
        GroupMessageConnectionHandler handler = new GroupMessageConnectionHandler(
                new GroupMessageUserInfo("陳大文", "Chan Tai Man", 1001, "P", 0, "HVPS"), (MyApplication) main.getApplication());
        List<String> results = new ArrayList<>();
        handler.setUpdateGroupInfoListener(new GroupMessageConnectionHandler.UpdateGroupInfoListener() {
            public void onUpdateGroupInfoSuccess() { results.add("updated"); }
            public void onUpdateGroupInfoFail() { results.add("failed"); }
        });
        // Parsing must finish the update once, reporting success despite member 1099.
        handler.parseIncomeData(list.toString());
        AppStart.idle(3000);
        assertEquals(Arrays.asList("updated"), results);
    }

    @Test
    public void aGroupListNamingAMemberWithoutTheirUserInfoStillListsTheGroup() throws Exception {
        // The group list as the chat server sends it, member 1099 in neither its userAry nor the app's store.
        JSONObject group = new JSONObject().put("GroupID", 801)
                .put("NameEn", Base64.getEncoder().encodeToString("Sports Day".getBytes("UTF-8")))
                .put("NameCh", Base64.getEncoder().encodeToString("運動會".getBytes("UTF-8")))
                .put("MemberInfoAry", new JSONArray().put(new JSONObject().put("IntranetUserID", 1001).put("MemberType", "A"))
                        .put(new JSONObject().put("IntranetUserID", 1099).put("MemberType", "M")))
                .put("NewMessageAry", new JSONArray()).put("DeletedMessageAry", new JSONArray());
        // Fed straight to the shared socket's onMessage, with no web socket and an empty userAry.
        ChatSocket.getInstance(groups.groupInfo, main).onMessage(null, new JSONObject().put("MethodResult", new JSONObject()
                .put("RequestMethod", "getAppGroupListViewData").put("userAry", new JSONArray()).put("groupAry", new JSONArray().put(group))).toString());
        AppStart.idle(3000);
        List<String> shown = rows(list().messageList);
        // The list then holds just this one group, named from its English name.
        assertEquals(shown.toString(), 1, shown.size());
        assertTrue(shown.get(0), shown.get(0).startsWith("Sports Day | "));
    }
}
