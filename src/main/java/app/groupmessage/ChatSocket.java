/*
 * Keeps one OkHttp web socket per group-message user, sends its JSON requests and hands each
 * incoming result to a ChatSyncTask that works on the shared connectionHandler. getInstance gives
 * the shared socket, then connect opens it. onOpen marks it connected, asks for the group list and
 * sends a chatroom entry held back while offline. ChatSyncTask's results come back through the
 * MessageCallback, SyncCallback and DeleteCallback methods and are passed on to the ResultListener
 * in listener. Socket callbacks are posted to the main thread before they touch connected,
 * pendingEnter or listener.
 */
package app.groupmessage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import app.compat.ShapeAppearanceBuilder;
import app.core.GroupMessageDao;
import app.model.GroupUserInfo;
import app.model.MessageGroup;
import app.model.ReportRecord;
import app.net.ToolbarHelper;
import app.request.EClassRequestBuilder;

import com.ralravik.eclass.includes.MyApplication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The group message web socket, one per user (the newer form of
 * com.ralravik.eclass.groupmessage.GroupMessageSocket). Incoming results are written to the local
 * database by ChatSyncTask, which reports back through the callbacks below; the screen that holds
 * the socket hears of them through its ResultListener.
 */
public final class ChatSocket extends WebSocketListener implements MessageCallback, SyncCallback, DeleteCallback {

    /**
     * The one socket for the whole app, replaced when getInstance is asked for a different user.
     */
    private static ChatSocket instance;

    /** The GroupUserInfo the socket speaks for. */
    public Object userInfo;
    /**
     * Given to ToolbarHelper.baseRequest to start every request object this class sends.
     */
    public Object requestBuilder;
    /** The ResultListener of the screen in front. */
    public Object listener;
    /**
     * Set true only by onOpen's posted runnable; cleared by disconnect, a close or a failure, and
     * checked by send.
     */
    public boolean connected;

    /**
     * Handed to every ChatSyncTask as its context, so the task's results reach this socket's
     * callbacks.
     */
    public final ShapeAppearanceBuilder connectionHandler;
    private final GroupMessageDao database;
    private final String url;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The live socket, or null after disconnect; a close or failure from any other socket is
     * ignored by comparing against this field.
     */
    private WebSocket webSocket;
    /**
     * The latest enterChatroom request that send could not deliver; only one is kept, and a newer
     * one replaces it.
     */
    private String pendingEnter;

    /**
     * The same user gets the existing socket without a reconnect, so callers still call connect;
     * for another user the old socket is closed before the new one is built.
     */
    public static synchronized ChatSocket getInstance(GroupUserInfo user, Context context) {
        if (instance == null || ((GroupUserInfo) instance.userInfo).id != user.id) {
            if (instance != null) {
                instance.disconnect();
            }
            instance = new ChatSocket(user, (MyApplication) context.getApplicationContext());
        }
        return instance;
    }

    private ChatSocket(GroupUserInfo user, MyApplication app) {
        userInfo = user;
        requestBuilder = new EClassRequestBuilder();
        database = new GroupMessageDao(app, 1);
        // The path is stored per school and user, e.g. school "S1" and intranet user 123 read
        // "groupMessageWsPath_S1_123".
        String path = app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE)
                .getString("groupMessageWsPath_" + user.schoolCode + "_" + user.intranetUserId, "");
        // An empty or missing stored path falls back to the built-in address.
        url = path.equals("") ? "ws://chat-server.example:8080" : path;
        connectionHandler = new ShapeAppearanceBuilder(user, app);
        // ChatSyncTask reports new messages, deletions and full syncs through these fields.
        connectionHandler.bottomLeftCorner = this;
        connectionHandler.rightEdge = this;
        connectionHandler.topLeftCorner = this;
        // An empty listener until a screen sets its own, so no callback finds it null.
        listener = new ResultListener() {
            @Override public void onCancel() {}
            @Override public void onFailureMessage(int code, String message) {}
            @Override public void onGroupUpdated() {}
            @Override public void onError(Exception e) {}
            @Override public void onProgress(int progress) {}
            @Override public void onComplete() {}
            @Override public void onRetry() {}
        };
        connected = false;
    }

    public void connect() {
        // A second connect without disconnect overwrites the field, so the earlier socket's close
        // and failure callbacks are then ignored.
        webSocket = client.newWebSocket(new Request.Builder().url(url).build(), this);
    }

    public void disconnect() {
        if (webSocket != null) {
            // Code 1000 is the normal closure; the field is nulled right after, so the onClosed
            // that follows is not reported to the listener.
            webSocket.close(1000, null);
            webSocket = null;
        }
        connected = false;
    }

    public void reconnect() {
        // Closing first keeps two sockets from being open at once.
        disconnect();
        connect();
    }

    /** Reconnects after five seconds. */
    public void scheduleReconnect() {
        // Runs on the main looper, and each call posts its own reconnect.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reconnect();
            }
        }, 5000L);
    }

    /** False when the socket is not connected, so nothing was sent; a chatroom entered then is entered on open. */
    public boolean send(String message) {
        if (connected && webSocket != null) {
            return webSocket.send(message);
        }
        // A message that holds "enterChatroom" is remembered for onOpen; any other unsent message
        // is dropped.
        pendingEnter = message.contains("\"enterChatroom\"") ? message : pendingEnter;
        return false;
    }

    /**
     * The text goes out as UTF-8 Base64 under Content; lastMessageId and replyMessageId are passed
     * through as LastMsgID and ReplyMessageID.
     */
    public boolean sendGroupMessage(int lastMessageId, MessageGroup group, ReportRecord message, String dataString,
                                    String dataExt, int replyMessageId) {
        GroupUserInfo user = (GroupUserInfo) userInfo;
        JSONObject request = ToolbarHelper.baseRequest(requestBuilder);
        // 1 tells the server that Content is Base64; 0 only if the UTF-8 encoding fails.
        int base64Encoded = 1;
        String content;
        try {
            // Base64.DEFAULT may break long output into lines, which the server gets within
            // Content.
            content = Base64.encodeToString(message.label.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            content = message.label;
            base64Encoded = 0;
        }
        try {
            request.put("RequestMethod", "saveGroupMessageWithAttachmentByWebSocket");
            request.put("SchoolCode", user.schoolCode);
            request.put("GroupID", group.groupId);
            request.put("IntranetUserID", user.intranetUserId);
            request.put("RecordType", message.note);
            request.put("Content", content);
            request.put("Base64Encoded", base64Encoded);
            request.put("LastMsgID", lastMessageId);
            request.put("ReplyMessageID", replyMessageId);
            request.put("AttachmentData", dataString);
            request.put("AttachmentDataExt", dataExt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return send(request.toString());
    }

    /**
     * Forwards a stored message (messageId, from group sourceGroupId) to group, with its attachment
     * data if any, as ForwardGroupFragment2.forwardMessage does. False when nothing was sent.
     */
    public boolean sendMessage(int messageId, MessageGroup group, ReportRecord message, String dataString,
                               String dataExt, int sourceGroupId) {
        GroupUserInfo user = (GroupUserInfo) userInfo;
        JSONObject request = ToolbarHelper.baseRequest(requestBuilder);
        int base64Encoded = 1;
        String content;
        try {
            content = Base64.encodeToString(message.label.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            content = message.label;
            base64Encoded = 0;
        }
        try {
            request.put("RequestMethod", "saveGroupMessageWithAttachmentByWebSocket");
            request.put("SchoolCode", user.schoolCode);
            request.put("GroupID", group.groupId);
            request.put("IntranetUserID", user.intranetUserId);
            request.put("RecordType", message.note);
            request.put("Content", content);
            request.put("Base64Encoded", base64Encoded);
            request.put("AttachmentData", dataString);
            request.put("AttachmentDataExt", dataExt);
            request.put("ForwardStatus", 1);
            request.put("ForwardAttachmentMessageID", messageId);
            request.put("ForwardAttachmentGroupID", sourceGroupId);
            request.put("ForwardDateInput", GroupMessageDao.formatDate(message.date));
            request.put("LastMsgID", 0);
            // A message that was itself forwarded (level 1) is not a first forward.
            request.put("IsFirstForward", message.level == 1 ? 0 : 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return send(request.toString());
    }

    /** Asks for the group list, telling the server the last message id held for each group. */
    public void sendInitMessage() {
        GroupUserInfo user = (GroupUserInfo) userInfo;
        // Groups are read from the local database for this user's school and id.
        ArrayList<MessageGroup> groups = database.getMessageGroups(user.schoolCode, user.id, false);
        JSONObject lastIds = new JSONObject();
        try {
            for (MessageGroup group : groups) {
                ReportRecord last = database.getLatestMessage(group.id);
                // The key is the group's server id, the value the kind of its latest stored
                // record, or 0 with none; e.g. group 12 whose latest record has kind 340 gives
                // {"12":340}.
                lastIds.put(String.valueOf(group.groupId), last != null ? last.kind : 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject request = ToolbarHelper.baseRequest(requestBuilder);
        try {
            request.put("RequestMethod", "getAppGroupListViewData");
            request.put("SchoolCode", user.schoolCode);
            request.put("IntranetUserID", user.intranetUserId);
            request.put("GroupLastMsgIDAry", lastIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(request.toString());
    }

    // okhttp calls these on its own thread; the listener hears of them on the main thread.

    @Override
    public void onOpen(WebSocket socket, Response response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // connected has to be set first: send drops anything while it is false, so the
                // init request and the held entry would be lost.
                connected = true;
                sendInitMessage();
                if (pendingEnter != null) {
                    // The entry goes after the group-list request and is cleared so it is sent
                    // once.
                    send(pendingEnter);
                    pendingEnter = null;
                }
                if (listener != null) {
                    ((ResultListener) listener).onComplete();
                }
            }
        });
    }

    @Override
    public void onMessage(WebSocket socket, final String text) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject data = new JSONObject(text);
                    // Dispatch is by MethodResult.RequestMethod; other methods are ignored, and
                    // unparsable text is only printed.
                    String method = data.getJSONObject("MethodResult").getString("RequestMethod");
                    if (method.equals("sendMessageToDevice")) {
                        // Modes: 0 new message, 1 deletion, 2 group list, matching the request
                        // methods above.
                        new ChatSyncTask(connectionHandler, data, 0).execute();
                    } else if (method.equals("deleteGroupMessageByWebSocket")) {
                        new ChatSyncTask(connectionHandler, data, 1).execute();
                    } else if (method.equals("getAppGroupListViewData")) {
                        new ChatSyncTask(connectionHandler, data, 2).execute();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClosing(WebSocket socket, int code, String reason) {
        // Answering the server's close with a normal close lets onClosed follow.
        socket.close(1000, null);
    }

    @Override
    public void onClosed(WebSocket socket, final int code, final String reason) {
        // A socket closed on purpose (disconnect, or replaced by reconnect) reports nothing.
        if (socket != webSocket) return;
        // Only a close of the current socket reaches the listener, as onFailureMessage with the
        // close code and reason.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                connected = false;
                if (listener != null) {
                    ((ResultListener) listener).onFailureMessage(code, reason);
                }
            }
        });
    }

    @Override
    public void onFailure(WebSocket socket, final Throwable t, Response response) {
        if (socket != webSocket) return;
        // A Throwable that is not an Exception is wrapped so ResultListener.onError can take it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                connected = false;
                if (listener != null) {
                    ((ResultListener) listener).onError(t instanceof Exception ? (Exception) t : new Exception(t));
                }
            }
        });
    }

    // ChatSyncTask results

    @Override
    public void onLoaded() {
        // ChatSyncTask results map onto listener calls: loaded gives onRetry, synced gives
        // onGroupUpdated, deleted gives onCancel.
        if (listener != null) {
            ((ResultListener) listener).onRetry();
        }
    }

    /**
     * Failed loads, syncs and deletes tell the listener nothing.
     */
    @Override
    public void onFailed() {
    }

    @Override
    public void onSynced() {
        if (listener != null) {
            ((ResultListener) listener).onGroupUpdated();
        }
    }

    @Override
    public void onSyncFailed() {
    }

    @Override
    public void onDeleted() {
        if (listener != null) {
            ((ResultListener) listener).onCancel();
        }
    }

    @Override
    public void onDeleteFailed() {
    }
}
