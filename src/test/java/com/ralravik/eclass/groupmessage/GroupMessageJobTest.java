package com.ralravik.eclass.groupmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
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

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONArray;
import org.json.JSONObject;

import app.groupmessage.ChatItemInfo;
import app.groupmessage.ChatSocket;
import app.groupmessage.GroupDeleteDialogFragment;
import app.groupmessage.GroupMessageFragment;
import app.groupmessage.GroupMessageInfoFragment;
import app.groupmessage.GroupMessageListFragment;
import app.groupmessage.GroupNameEditFragment;
import app.groupmessage.MessagingFragment;
import com.ralravik.eclass.groupmessage.GroupMessageForwardActivity;
import com.ralravik.eclass.groupmessage.MessageGroupInfoActivity;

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
        ChatSocket.getInstance(groups.groupInfo, main).disconnect();
        ReflectionHelpers.setStaticField(ChatSocket.class, "instance", null);
    }

    /** Long-presses the message's bubble as a user does; the chat then shows its actions. */
    private static void longPress(MessagingFragment chat, int position) {
        chat.messageRecycler.scrollToPosition(position);
        AppStart.idle(300);
        View row = chat.messageRecycler.findViewHolderForAdapterPosition(position).itemView;
        assertTrue(pressable(row).performLongClick());
        AppStart.idle(300);
    }

    private static View pressable(View view) {
        if (view.isLongClickable()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = pressable(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private GroupMessageListFragment list() {
        return (GroupMessageListFragment) groups.pagerAdapter.instantiateItem(groups.viewPager, groups.viewPager.getCurrentItem());
    }

    /** Each row's name, last message and unread count. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView count = row.findViewById(R.id.tv_count);
            rows.add(((TextView) row.findViewById(R.id.tv_title)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tv_content)).getText() + " | "
                    + (count.getVisibility() == View.VISIBLE ? count.getText() : ""));
        }
        return rows;
    }

    /** The group's chat, opened by a tap on its row of the list. */
    private MessagingFragment openChat(int row) {
        list().messageList.getChildAt(row).performClick();
        AppStart.idle(3000);
        return (MessagingFragment) shown();
    }

    /** The texts the chat's rows hold, oldest first. */
    private static List<String> texts(MessagingFragment chat) {
        List<String> texts = new ArrayList<>();
        for (Object item : chat.messageItems) texts.add(((ChatItemInfo) item).message.label);
        return texts;
    }

    /** Another member's socket to the school's chat server, its frames heard into the queue. */
    private WebSocket memberSocket(int intranetUserID, BlockingQueue<JSONObject> heard) throws Exception {
        WebSocket socket = new OkHttpClient().newWebSocket(new Request.Builder().url(app.server.groupMessageSocket.url() + "chat").build(),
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
        socket.send(new JSONObject().put("RequestMethod", "getAppGroupListViewData").put("SchoolCode", "HVPS")
                .put("IntranetUserID", intranetUserID).put("GroupLastMsgIDAry", new JSONObject().put("701", 3)).toString());
        assertEquals("getAppGroupListViewData", heard.poll(10, TimeUnit.SECONDS).getString("RequestMethod"));
        return socket;
    }

    private static void type(MessagingFragment chat, String text) {
        ((EditText) chat.chatBox.findViewById(R.id.edit_text)).setText(text);
        chat.chatBox.findViewById(R.id.send_button).performClick();
        AppStart.idle(2000);
    }

    @Test
    public void listsTheParentsGroupsWithLastMessageAndUnreadCountAndSearches() throws Exception {
        GroupMessageListFragment page = list();
        if (System.getProperty("screens") != null) StartApp.save(main, "group_message_list");
        List<String> shown = rows(page.messageList);
        assertEquals(shown.toString(), 3, shown.size());
        assertEquals("3A Class Parents | Remember: the term test ends tomorrow. | 3", shown.get(0));
        assertTrue(shown.get(1), shown.get(1).startsWith("School Choir | "));
        // A group of type 1 is named by its other members.
        assertEquals("Wong Ka Yan | Shall we meet on Friday? | 1", shown.get(2));

        page.searchView.setQuery("choir", false);
        AppStart.idle(1000);
        shown = rows(page.messageList);
        assertEquals(shown.toString(), 1, shown.size());
        assertTrue(shown.get(0), shown.get(0).startsWith("School Choir | "));
    }

    @Test
    public void chatShowsTheMessagesSendsATextAndHearsAnotherMember() throws Exception {
        MessagingFragment chat = openChat(0);
        assertEquals(Arrays.asList("Welcome to the 3A parents' group.", "Thank you, Ms Lee!",
                "Remember: the term test ends tomorrow."), texts(chat));
        // The chatroom entered on open reaches the server once the socket is up.
        assertEquals(701, app.server.groupMessageSocket.room(1001));
        BlockingQueue<JSONObject> heard = new LinkedBlockingQueue<>();
        WebSocket other = memberSocket(1002, heard);

        type(chat, "See you at the concert!");
        assertEquals("See you at the concert!", texts(chat).get(3));
        JSONObject pushed = heard.poll(10, TimeUnit.SECONDS);
        assertEquals("sendMessageToDevice", pushed.getString("RequestMethod"));
        JSONObject kept = pushed.getJSONArray("newMessageAry").getJSONObject(0);
        assertEquals(1001, kept.getInt("IntranetUserID"));
        assertEquals("See you at the concert!", new String(Base64.getMimeDecoder().decode(kept.getString("Content")), "UTF-8"));

        other.send(new JSONObject().put("RequestMethod", "saveGroupMessageWithAttachmentByWebSocket").put("GroupID", 701)
                .put("RecordType", "T").put("Content", "Thanks for the reminder").put("Base64Encoded", 0).toString());
        AppStart.idle(2000);
        assertEquals(View.VISIBLE, chat.incomingMessageText.getVisibility());
        chat.incomingMessageText.performClick();
        AppStart.idle(1000);
        assertEquals("Thanks for the reminder", texts(chat).get(4));
        if (System.getProperty("screens") != null) StartApp.save(main, "group_message_chat");
        other.close(1000, null);
    }

    @Test
    public void repliesCopiesAndDeletesForAll() throws Exception {
        MessagingFragment chat = openChat(0);
        BlockingQueue<JSONObject> heard = new LinkedBlockingQueue<>();
        WebSocket other = memberSocket(1002, heard);

        // Reply to Ms Lee's reminder.
        longPress(chat, 2);
        chat.replyButton.performClick();
        AppStart.idle(300);
        assertEquals(View.VISIBLE, chat.replyContentView.getVisibility());
        assertEquals("Ms Lee Mei Ling", chat.replyName.getText().toString());
        if (System.getProperty("screens") != null) StartApp.save(main, "group_message_reply");
        type(chat, "Noted, thanks");
        JSONObject reply = heard.poll(10, TimeUnit.SECONDS).getJSONArray("newMessageAry").getJSONObject(0);
        assertEquals(3, reply.getInt("ReplyMessageID"));
        assertEquals("Noted, thanks", texts(chat).get(3));

        // Copy the welcome text.
        longPress(chat, 0);
        chat.copyButton.performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Welcome to the 3A parents' group.", clipboard.getText().toString());

        // Delete the parent's own reply: an admin of the group deletes it for all.
        longPress(chat, 3);
        chat.deleteButton.performClick();
        AppStart.idle(500);
        GroupDeleteDialogFragment dialog = (GroupDeleteDialogFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof GroupDeleteDialogFragment).findFirst().get();
        if (System.getProperty("screens") != null) StartApp.save(main, "group_message_delete");
        dialog.confirmButton.performClick();
        AppStart.idle(2000);
        JSONObject deleted = heard.poll(10, TimeUnit.SECONDS);
        assertEquals("deleteGroupMessageByWebSocket", deleted.getString("RequestMethod"));
        assertEquals(2, deleted.getInt("deleteStatus"));
        assertEquals(2, ((ChatItemInfo) chat.messageItems.get(3)).message.flags);

        other.close(1000, null);
    }

    /** Group 703 as the school's chat server now holds it, read through another member's socket. */
    private JSONObject heldCommittee() throws Exception {
        BlockingQueue<JSONObject> heard = new LinkedBlockingQueue<>();
        WebSocket socket = new OkHttpClient().newWebSocket(new Request.Builder().url(app.server.groupMessageSocket.url() + "chat").build(),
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
        socket.send(new JSONObject().put("RequestMethod", "getAppGroupListViewData").put("SchoolCode", "HVPS")
                .put("IntranetUserID", 1002).toString());
        JSONArray groups = heard.poll(10, TimeUnit.SECONDS).getJSONArray("groupAry");
        socket.close(1000, null);
        for (int i = 0; i < groups.length(); i++) {
            if (groups.getJSONObject(i).getInt("GroupID") == 703) return groups.getJSONObject(i);
        }
        throw new AssertionError("no group 703");
    }

    @Test
    public void groupInfoListsTheMembersAndKeepsARenameAndTheReplySwitch() throws Exception {
        MessagingFragment chat = openChat(2);
        assertTrue(chat.onOptionsItemSelected(new RoboMenuItem(R.id.group_info)));
        Activity infoScreen = Robolectric.buildActivity(MessageGroupInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppStart.idle(1000);
        FragmentManager screens = ((AppCompatActivity) infoScreen).getSupportFragmentManager();
        GroupMessageInfoFragment info = (GroupMessageInfoFragment) screens.findFragmentById(R.id.fl_frame_layout);
        assertEquals(2, info.memberList.getAdapter().getItemCount());
        if (System.getProperty("screens") != null) StartApp.save(infoScreen, "group_message_info");

        infoScreen.findViewById(R.id.iv_edit_name).performClick();
        AppStart.idle(1000);
        GroupNameEditFragment rename = (GroupNameEditFragment) screens.findFragmentById(R.id.fl_frame_layout);
        rename.englishNameInput.setText("3A Parents Committee");
        rename.onOptionsItemSelected(new RoboMenuItem(R.id.checked));
        AppStart.idle(3000);
        assertEquals("3A Parents Committee", info.groupDetail.englishName);
        JSONObject held = heldCommittee();
        assertEquals("3A Parents Committee", new String(Base64.getMimeDecoder().decode(held.getString("NameEn")), "UTF-8"));
        assertEquals(1, held.getInt("CanReply"));

        info.replySwitch.performClick();
        AppStart.idle(3000);
        assertFalse(info.replySwitch.isChecked());
        assertTrue(info.replySwitch.isEnabled());
        assertEquals(0, heldCommittee().getInt("CanReply"));
    }

    @Test
    public void anEmptyTextOrASendWhileTheSocketIsDownSendsNothing() throws Exception {
        MessagingFragment chat = openChat(0);
        BlockingQueue<JSONObject> heard = new LinkedBlockingQueue<>();
        WebSocket other = memberSocket(1002, heard);
        type(chat, "   ");
        assertEquals(3, chat.messageItems.size());

        chat.chatConnection.disconnect();
        type(chat, "Are you there?");
        assertEquals(3, chat.messageItems.size());
        assertEquals("Are you there?", ((EditText) chat.chatBox.findViewById(R.id.edit_text)).getText().toString());
        assertNull(heard.poll(2, TimeUnit.SECONDS));
        other.close(1000, null);
    }
}
