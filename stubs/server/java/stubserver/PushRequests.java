// Stand-in for the school's servers: the push-message requests of the app (the Push Messages screen
// and the home screen's badge), answered from the messages each child holds in the seed
// ("pushMessages": referenceId, title, content, notifyDateTime, CategoryID, ...) and the school's
// "pushMessageCategories". It keeps what the app sends: read, starred, pinned and noted marks on
// the message records. A message with "Deleted": 1 was withdrawn by the school.
// | RequestMethod                      | Request                       | Result                          |
// | GetLatestPushNotificationDataByTs  | UserLogin, LastRetrieveTime   | pushNotificationAry [ ] of the  |
// |                                    |  (or LatestRetrieveTime)      |  messages sent after that time  |
// |                                    |                               |  ("" or 0000-...: all), each    |
// |                                    |                               |  with relatedStudentIdAry       |
// | PushMessageCategory                | UserLogin, ParLang            | Category [ ]                    |
// | getUserRelated{Deleted,Starred,    | UserLogin                     | PushMessage [ ] referenceIds    |
// |  Pinned}PushMessage                |                               |                                 |
// | getUserRelatedNotedPushMessage     | UserLogin                     | PushMessage [ ] {referenceId,   |
// |                                    |                               |  responseNotedTime}             |
// | UpdatePushMessageReadStatus        | UserLogin,                    | Status "ACK"                    |
// |                                    |  IntranetReferenceIdList "1,2"|                                 |
// | setMessageStarred / setMessagePinned| NotifyMessageID, UserID,     | NotifyMessageID; kept on the    |
// |                                    |  IsStarred / IsPinned         |  message                        |
// | setMessageResponseNoted            | NotifyMessageID, UserID       | responseNotedTime               |
// | GetIMailUnreadCount                | IntranetUserID (the parent)   | UnreadCount, the parent's       |
// |                                    |                               |  "iMailUnreadCount" (0 if none) |
// Each row carries fromModule and moduleRecordID ("" where the message has none), as the app reads
// them. A message that is not the parent's, or another UserLogin, UserID or IntranetUserID, answers
// error 400.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PushRequests implements SchoolServer.Part {

    @Override
    public JSONObject answer(SchoolServer server, JSONObject school, JSONObject parent, String method, JSONObject request)
            throws JSONException {
        switch (method) {
            case "GetLatestPushNotificationDataByTs": case "PushMessageCategory": case "UpdatePushMessageReadStatus":
            case "getUserRelatedDeletedPushMessage": case "getUserRelatedStarredPushMessage":
            case "getUserRelatedPinnedPushMessage": case "getUserRelatedNotedPushMessage":
                JSONObject refusal = SchoolServer.refusal(parent, request, "UserLogin", "UserLogin");
                if (refusal != null) return refusal;
                break;
            case "setMessageStarred": case "setMessagePinned": case "setMessageResponseNoted":
                return mark(parent, method, request);
            case "GetIMailUnreadCount": {
                JSONObject refused = SchoolServer.refusal(parent, request, "IntranetUserID", "UserID");
                if (refused != null) return refused;
                return SchoolServer.ok(new JSONObject().put("UnreadCount", parent.optInt("iMailUnreadCount")));
            }
            default:
                return null;
        }
        if (method.equals("PushMessageCategory")) {
            JSONArray categories = school.optJSONArray("pushMessageCategories");
            return SchoolServer.ok(new JSONObject().put("Category", categories == null ? new JSONArray() : categories));
        }
        String since = request.optString("LastRetrieveTime", request.optString("LatestRetrieveTime"));
        String read = "," + request.optString("IntranetReferenceIdList") + ",";
        JSONArray rows = new JSONArray();
        JSONArray children = parent.getJSONArray("children");
        for (int c = 0; c < children.length(); c++) {
            JSONArray messages = children.getJSONObject(c).optJSONArray("pushMessages");
            for (int i = 0; messages != null && i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                int id = message.getInt("referenceId");
                String noted = message.optString("responseNotedTime");
                switch (method) {
                    case "GetLatestPushNotificationDataByTs":
                        if (message.getString("notifyDateTime").compareTo(since) > 0) {
                            rows.put(row(server, school, message, children.getJSONObject(c).getInt("IntranetUserID")));
                        }
                        break;
                    case "UpdatePushMessageReadStatus":
                        if (read.contains("," + id + ",")) message.put("Read", 1);
                        break;
                    case "getUserRelatedNotedPushMessage":
                        if (!noted.isEmpty()) rows.put(new JSONObject().put("referenceId", id).put("responseNotedTime", noted));
                        break;
                    default:
                        String flag = method.equals("getUserRelatedDeletedPushMessage") ? "Deleted"
                                : method.equals("getUserRelatedStarredPushMessage") ? "Starred" : "Pinned";
                        if (message.optInt(flag) == 1) rows.put(id);
                }
            }
        }
        if (method.equals("UpdatePushMessageReadStatus")) return SchoolServer.ok(new JSONObject().put("Status", "ACK"));
        return SchoolServer.ok(new JSONObject().put(method.startsWith("Get") ? "pushNotificationAry" : "PushMessage", rows));
    }

    /**
     * The mute service of group-message pushes (plain JSON on the central service's URL, system
     * property eclass.muteUrl): getMuteTimeByDeviceID answers MethodResult, the time the pushes of
     * that device, user and school are muted until (a past time when they are not);
     * mutePushMessageByDeviceID (MuteHours, 0 to unmute) keeps it and answers MethodResult 1.
     */
    static JSONObject mute(JSONObject seed, String method, JSONObject request) throws JSONException {
        JSONObject held = seed.optJSONObject("muteTimes");
        if (held == null) seed.put("muteTimes", held = new JSONObject());
        String key = request.optString("SchoolCode") + "/" + request.optString("DeviceID") + "/" + request.optString("IntranetUserID");
        if (method.equals("getMuteTimeByDeviceID")) return new JSONObject().put("MethodResult", held.optString(key, "2000-01-01 00:00:00"));
        if (!method.equals("mutePushMessageByDeviceID")) return null;
        long until = System.currentTimeMillis() + Long.parseLong(request.optString("MuteHours", "0")) * 3600000L;
        held.put(key, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(until)));
        return new JSONObject().put("MethodResult", 1);
    }

    /** A message as the app receives it: for one child, the school's URLs absolute, marks as "0"/"1". */
    private static JSONObject row(SchoolServer server, JSONObject school, JSONObject message, int childId) throws JSONException {
        JSONObject row = new JSONObject(message.toString());
        row.put("relatedStudentIdAry", new JSONArray().put(childId));
        for (String key : new String[] {"attachmentUrl", "FileAttachmentUrl"}) {
            if (row.has(key)) row.put(key, server.absolute(school, row.getString(key)));
        }
        row.put("fromModule", message.optString("fromModule"));
        row.put("moduleRecordID", message.optString("moduleRecordID"));
        row.put("responseNotedTime", message.optString("responseNotedTime"));
        row.put("Starred", String.valueOf(message.optInt("Starred")));
        row.put("Pinned", String.valueOf(message.optInt("Pinned")));
        row.remove("Deleted");
        row.remove("Read");
        return row;
    }

    /** Stars, pins or notes one of the parent's messages. */
    private static JSONObject mark(JSONObject parent, String method, JSONObject request) throws JSONException {
        JSONObject refusal = SchoolServer.refusal(parent, request, "UserID", "UserID");
        if (refusal != null) return refusal;
        JSONArray children = parent.getJSONArray("children");
        JSONObject message = null;
        for (int c = 0; message == null && c < children.length(); c++) {
            message = SchoolStore.find(children.getJSONObject(c).optJSONArray("pushMessages"), "referenceId",
                    request.optInt("NotifyMessageID"));
        }
        if (message == null) return SchoolServer.error("400", "No such message of this user");
        if (method.equals("setMessageResponseNoted")) {
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            message.put("responseNotedTime", now);
            return SchoolServer.ok(new JSONObject().put("responseNotedTime", now));
        }
        String flag = method.equals("setMessageStarred") ? "Starred" : "Pinned";
        message.put(flag, request.optInt("Is" + flag) == 1 ? 1 : 0);
        return SchoolServer.ok(new JSONObject().put("NotifyMessageID", message.getInt("referenceId")));
    }
}
