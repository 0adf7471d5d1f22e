// Stand-in for the group-message chat server: a WebSocket endpoint on this machine (okhttp's
// MockWebServer does the WebSocket protocol) that keeps each school's groups, members and messages
// (seed: the school's "groupMessage" object) and answers the frames the app sends. Started with
// SchoolServer; a parent's user flag groupMessageWsPath (a path in the seed) is pointed at it.
//
// Frames are plain JSON naming a RequestMethod; answers and pushes are {"MethodResult": {...,
// "RequestMethod"}}. A socket speaks for the user named by its first getAppGroupListViewData.
// | RequestMethod                              | frame                          | answer / push          |
// | getAppGroupListViewData                    | SchoolCode, IntranetUserID,    | userAry, groupAry of   |
// |                                            |  GroupLastMsgIDAry {GroupID:id}|  the user's groups     |
// | enterChatroom / leaveChatroom              | GroupID                        | - (the socket's room)  |
// | saveGroupMessageWithAttachmentByWebSocket  | GroupID, RecordType, Content   | sendMessageToDevice    |
// |                                            |  (Base64), ReplyMessageID,     |  {MessageGroupId,      |
// |                                            |  AttachmentData(Ext), Forward- |  newMessageAry} to each|
// |                                            |  Status, ForwardAttachment-    |  open socket of the    |
// |                                            |  MessageID/GroupID             |  group's members       |
// | deleteGroupMessageByWebSocket              | GroupID, MessageID,            | the same to each       |
// |                                            |  DeleteStatus (1 own, 2 admin) |  member {MessageGroupId|
// |                                            |                                |  messageId,deleteStatus|
// | updateGroupInfoForGroupMembers             | GroupID                        | getAppGroupListViewData|
// |                                            |                                |  to the other members  |
// A frame from a user who is not a member (or may not write: archived, replies off, not the
// sender or an admin for a delete) is dropped.
package stubserver;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GroupMessageSocket extends WebSocketListener {

    private final SchoolStore store;
    private final MockWebServer server = new MockWebServer();
    /** Open socket -> {school, user, room}. */
    private final Map<WebSocket, Object[]> sockets = new LinkedHashMap<>();

    private GroupMessageSocket(SchoolStore store) {
        this.store = store;
    }

    /** Starts on 127.0.0.1 and points each parent's groupMessageWsPath flag at it. */
    static GroupMessageSocket start(SchoolStore store) throws IOException {
        GroupMessageSocket socket = new GroupMessageSocket(store);
        socket.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(socket);
            }
        });
        socket.server.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            JSONArray schools = store.schools();
            for (int s = 0; s < schools.length(); s++) {
                JSONArray parents = schools.getJSONObject(s).optJSONArray("parents");
                for (int i = 0; parents != null && i < parents.length(); i++) {
                    JSONObject flags = parents.getJSONObject(i).optJSONObject("userCustFlags");
                    if (flags != null && flags.has("groupMessageWsPath")) {
                        flags.put("groupMessageWsPath", socket.url() + flags.getString("groupMessageWsPath"));
                    }
                }
            }
        } catch (JSONException e) {
            throw new IOException("bad seed: " + e.getMessage(), e);
        }
        return socket;
    }

    public String url() {
        return "ws://127.0.0.1:" + server.getPort() + "/";
    }

    /** Closes the open sockets (their clients hear the server go away), then stops. */
    void stop() throws IOException {
        synchronized (store) {
            for (WebSocket open : sockets.keySet()) open.close(1001, "server stops");
            sockets.clear();
        }
        server.shutdown();
    }

    /** The GroupID of the chatroom the user's open socket has entered (0 none), or -1 with no socket. */
    public int room(int intranetUserID) {
        synchronized (store) {
            int room = -1;
            for (Object[] held : sockets.values()) {
                if (held[1] != null && ((JSONObject) held[1]).optInt("IntranetUserID") == intranetUserID) room = (Integer) held[2];
            }
            return room;
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        synchronized (store) {
            sockets.put(webSocket, new Object[] {null, null, 0});
        }
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        webSocket.close(1000, null);
        onFailure(webSocket, null, null);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        synchronized (store) {
            sockets.remove(webSocket);
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        synchronized (store) {
            try {
                frame(webSocket, new JSONObject(text));
            } catch (JSONException e) {
                webSocket.send(new JSONObject().toString());
            }
        }
    }

    private void frame(WebSocket webSocket, JSONObject frame) throws JSONException {
        Object[] held = sockets.get(webSocket);
        if (held == null) return;
        String method = frame.optString("RequestMethod");
        if (method.equals("getAppGroupListViewData")) {
            JSONObject school = school(frame.optString("SchoolCode"));
            JSONObject user = school == null ? null : user(school, frame.optInt("IntranetUserID"));
            if (user == null) return;
            held[0] = school;
            held[1] = user;
            webSocket.send(groupList(school, user, frame.optJSONObject("GroupLastMsgIDAry")).toString());
            return;
        }
        JSONObject school = (JSONObject) held[0];
        JSONObject user = (JSONObject) held[1];
        JSONObject group = school == null ? null : group(school, frame.optInt("GroupID"));
        String memberType = group == null ? null : memberType(group, user.getInt("IntranetUserID"));
        if (memberType == null) return;
        switch (method) {
            case "enterChatroom":
                held[2] = group.getInt("GroupID");
                break;
            case "leaveChatroom":
                held[2] = 0;
                break;
            case "saveGroupMessageWithAttachmentByWebSocket":
                save(school, group, user, memberType, frame);
                break;
            case "deleteGroupMessageByWebSocket": {
                JSONObject message = SchoolStore.find(group.optJSONArray("messages"), "MessageID", frame.optInt("MessageID"));
                int status = frame.optInt("DeleteStatus");
                boolean own = message != null && message.getInt("IntranetUserID") == user.getInt("IntranetUserID");
                if (message == null || !(status == 1 && own || status == 2 && memberType.equals("A"))) return;
                message.put("DeleteStatus", status);
                push(group, null, new JSONObject().put("RequestMethod", "deleteGroupMessageByWebSocket")
                        .put("MessageGroupId", group.getInt("GroupID")).put("messageId", message.getInt("MessageID"))
                        .put("deleteStatus", status));
                break;
            }
            case "updateGroupInfoForGroupMembers":
                for (Map.Entry<WebSocket, Object[]> other : sockets.entrySet()) {
                    JSONObject member = (JSONObject) other.getValue()[1];
                    if (other.getKey() != webSocket && member != null && other.getValue()[0] == school
                            && memberType(group, member.getInt("IntranetUserID")) != null) {
                        other.getKey().send(groupList(school, member, null).toString());
                    }
                }
                break;
            default:
                break;
        }
    }

    /** Keeps a message the user sends (its attachment in the school's files) and pushes it to the group. */
    private void save(JSONObject school, JSONObject group, JSONObject user, String memberType, JSONObject frame)
            throws JSONException {
        if (group.optInt("IsArchive") == 1 || group.optInt("CanReply", 1) == 0 && !memberType.equals("A")) return;
        JSONArray messages = group.optJSONArray("messages");
        if (messages == null) group.put("messages", messages = new JSONArray());
        int id = 1;
        for (int i = 0; i < messages.length(); i++) id = Math.max(id, messages.getJSONObject(i).getInt("MessageID") + 1);
        String content = frame.optString("Content");
        if (frame.optInt("Base64Encoded") == 1) {
            content = new String(Base64.getMimeDecoder().decode(content), StandardCharsets.UTF_8);
        }
        JSONObject message = new JSONObject().put("MessageID", id).put("IntranetUserID", user.getInt("IntranetUserID"))
                .put("RecordType", frame.optString("RecordType", "T")).put("Content", content)
                .put("DateInput", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .put("ReplyMessageID", frame.optInt("ReplyMessageID")).put("ForwardStatus", frame.optInt("ForwardStatus"));
        String data = frame.optString("AttachmentData");
        if (!data.isEmpty()) {
            String name = "file/gm_" + group.getInt("GroupID") + "_" + id + frame.optString("AttachmentDataExt");
            school.getJSONObject("files").put(name, data.replaceAll("\\s", ""));
            message.put("attachment", name);
        } else if (frame.optInt("ForwardStatus") == 1) {
            JSONObject from = group(school, frame.optInt("ForwardAttachmentGroupID"));
            JSONObject source = from == null ? null
                    : SchoolStore.find(from.optJSONArray("messages"), "MessageID", frame.optInt("ForwardAttachmentMessageID"));
            if (source != null && source.has("attachment")) message.put("attachment", source.getString("attachment"));
        }
        messages.put(message);
        push(group, null, new JSONObject().put("RequestMethod", "sendMessageToDevice")
                .put("MessageGroupId", group.getInt("GroupID")).put("newMessageAry", new JSONArray().put(row(message))));
    }

    /** Sends the result to each open socket of the group's members. */
    private void push(JSONObject group, WebSocket except, JSONObject result) throws JSONException {
        String text = new JSONObject().put("MethodResult", result).toString();
        for (Map.Entry<WebSocket, Object[]> open : sockets.entrySet()) {
            JSONObject member = (JSONObject) open.getValue()[1];
            if (open.getKey() != except && member != null && memberType(group, member.getInt("IntranetUserID")) != null) {
                open.getKey().send(text);
            }
        }
    }

    /** The user's groups with their members, the messages after the ids the app holds, and the deleted ones. */
    private JSONObject groupList(JSONObject school, JSONObject user, JSONObject lastIds) throws JSONException {
        JSONArray groups = new JSONArray();
        Map<Integer, JSONObject> users = new LinkedHashMap<>();
        JSONArray held = school.getJSONObject("groupMessage").getJSONArray("groups");
        for (int g = 0; g < held.length(); g++) {
            JSONObject group = held.getJSONObject(g);
            if (memberType(group, user.getInt("IntranetUserID")) == null) continue;
            JSONObject row = new JSONObject();
            for (String key : new String[] {"GroupID", "CommunicationMode", "GroupType", "GroupApiVersion", "CanReply", "IsArchive", "ReplyLimit"}) {
                if (group.has(key)) row.put(key, group.get(key));
            }
            row.put("NameEn", base64(group.getString("NameEn"))).put("NameCh", base64(group.getString("NameCh")));
            JSONArray members = group.getJSONArray("members");
            for (int m = 0; m < members.length(); m++) {
                int id = members.getJSONObject(m).getInt("IntranetUserID");
                users.put(id, user(school, id));
            }
            row.put("MemberInfoAry", members);
            int last = lastIds == null ? 0 : lastIds.optInt(String.valueOf(group.getInt("GroupID")));
            JSONArray fresh = new JSONArray();
            JSONArray deleted = new JSONArray();
            JSONArray messages = group.optJSONArray("messages");
            for (int i = 0; messages != null && i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                if (message.getInt("MessageID") > last) fresh.put(row(message));
                else if (message.optInt("DeleteStatus") != 0) {
                    deleted.put(new JSONObject().put("MessageID", message.getInt("MessageID"))
                            .put("DeleteStatus", message.getInt("DeleteStatus")));
                }
            }
            groups.put(row.put("NewMessageAry", fresh).put("DeletedMessageAry", deleted));
        }
        JSONArray userAry = new JSONArray();
        for (JSONObject known : users.values()) if (known != null) userAry.put(known);
        return new JSONObject().put("MethodResult", new JSONObject().put("RequestMethod", "getAppGroupListViewData")
                .put("userAry", userAry).put("groupAry", groups));
    }

    /** A held message as the app reads it: Content in Base64, no attachment name. */
    private static JSONObject row(JSONObject message) throws JSONException {
        JSONObject row = new JSONObject(message.toString());
        row.remove("attachment");
        return row.put("Content", base64(message.getString("Content")));
    }

    static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    JSONObject school(String schoolCode) throws JSONException {
        JSONArray schools = store.schools();
        for (int i = 0; i < schools.length(); i++) {
            JSONObject school = schools.getJSONObject(i);
            if (school.getString("SchoolCode").equals(schoolCode) && school.has("groupMessage")) return school;
        }
        return null;
    }

    static JSONObject user(JSONObject school, int intranetUserID) throws JSONException {
        return SchoolStore.find(school.getJSONObject("groupMessage").getJSONArray("users"), "IntranetUserID", intranetUserID);
    }

    static JSONObject group(JSONObject school, int groupID) throws JSONException {
        return SchoolStore.find(school.getJSONObject("groupMessage").getJSONArray("groups"), "GroupID", groupID);
    }

    /** The user's MemberType in the group, or null when not a member. */
    static String memberType(JSONObject group, int intranetUserID) throws JSONException {
        JSONObject member = SchoolStore.find(group.getJSONArray("members"), "IntranetUserID", intranetUserID);
        return member == null ? null : member.getString("MemberType");
    }
}
