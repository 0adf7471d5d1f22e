// Stand-in for the school's server, group messages part: the requests the group-message screens
// send beside the socket (GroupMessageSocket), answered from the school's "groupMessage" seed
// object and what the app sent since.
//
// School web service (eClassRequest, session checked):
// | RequestMethod                              | Request                        | Result                 |
// | GetNonOfficeHourGroupMessageRemindMessage  | -                              | MessageEng, MessageChi,|
// |                                            |                                |  NonOfficeHour [{Non-  |
// |                                            |                                |  OfficeHourStart/End-  |
// |                                            |                                |  Timestamp}] not ended |
// | SubmitUpdateGroupMessageInfo               | UserID (an admin of the group),| the group as kept      |
// |                                            |  GroupID, GroupTitleCh/En,     |                        |
// |                                            |  AllowReply, ArchiveChat       |                        |
// Group-message API (plain JSON like the central service, at the groupMessageApiPath flag and the
// sticker host, which RequestQueueFactory sends to eclass.centralUrl), {"MethodResult": ...}:
// | getGroupMessageStickerList      | SchoolCode, IntranetUserID  | [{StickerID, StickerGroupID,      |
// |                                 |                             |  FilePath, IsThumbNail}]          |
// | getGroupMessageAttachments      | SchoolCode, GroupID,        | {AttachmentAry: {MessageID:       |
// |                                 |  MessageIDAry               |  {FileData, FileExt, FileName}}}  |
// | logGroupMessageErrorFromDevice  | SchoolCode, IntranetUserID, | "1"; kept in the school's         |
// |                                 |  ErrorContent, ...          |  groupMessage.errors              |
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GroupMessageRequests implements SchoolServer.Part {

    @Override
    public JSONObject answer(SchoolServer server, JSONObject school, JSONObject parent, String method, JSONObject request)
            throws JSONException {
        JSONObject held = school.optJSONObject("groupMessage");
        if (held == null) return null;
        switch (method) {
            case "GetNonOfficeHourGroupMessageRemindMessage": {
                JSONObject notice = held.getJSONObject("nonOfficeHour");
                JSONArray periods = new JSONArray();
                JSONArray all = notice.getJSONArray("NonOfficeHour");
                long now = System.currentTimeMillis() / 1000;
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).getLong("NonOfficeHourEndTimestamp") >= now) periods.put(all.getJSONObject(i));
                }
                return SchoolServer.ok(new JSONObject().put("MessageEng", notice.getString("MessageEng"))
                        .put("MessageChi", notice.getString("MessageChi")).put("NonOfficeHour", periods));
            }
            case "SubmitUpdateGroupMessageInfo": {
                JSONObject group = GroupMessageSocket.group(school, request.optInt("GroupID"));
                if (group == null || request.optInt("UserID") != parent.getInt("UserID")
                        || !"A".equals(GroupMessageSocket.memberType(group, parent.getInt("UserID")))) {
                    return SchoolServer.error("400", "Not an admin of this group");
                }
                String en = request.optString("GroupTitleEn").trim();
                String ch = request.optString("GroupTitleCh").trim();
                if (!en.isEmpty()) group.put("NameEn", en);
                if (!ch.isEmpty()) group.put("NameCh", ch);
                group.put("CanReply", request.optInt("AllowReply", group.optInt("CanReply", 1)));
                group.put("IsArchive", request.optInt("ArchiveChat", group.optInt("IsArchive")));
                return SchoolServer.ok(new JSONObject().put("GroupID", group.getInt("GroupID")).put("NameEn", group.getString("NameEn"))
                        .put("NameCh", group.getString("NameCh")).put("CanReply", group.getInt("CanReply"))
                        .put("IsArchive", group.getInt("IsArchive")));
            }
            default:
                return null;
        }
    }

    /** A plain group-message API request, or null when the method is not one. */
    static JSONObject central(GroupMessageSocket socket, JSONObject request) throws JSONException {
        String method = request.optString("RequestMethod");
        JSONObject school = socket.school(request.optString("SchoolCode"));
        if (school == null) return null;
        JSONObject held = school.getJSONObject("groupMessage");
        switch (method) {
            case "getGroupMessageStickerList":
                if (GroupMessageSocket.user(school, request.optInt("IntranetUserID")) == null) return null;
                return new JSONObject().put("MethodResult", held.getJSONArray("stickers"));
            case "getGroupMessageAttachments": {
                JSONObject group = GroupMessageSocket.group(school, request.optInt("GroupID"));
                JSONArray ids = request.optJSONArray("MessageIDAry");
                JSONObject attachments = new JSONObject();
                for (int i = 0; group != null && ids != null && i < ids.length(); i++) {
                    JSONObject message = SchoolStore.find(group.optJSONArray("messages"), "MessageID", ids.getInt(i));
                    if (message == null || !message.has("attachment") || message.optInt("DeleteStatus") != 0) continue;
                    String name = message.getString("attachment");
                    int dot = name.lastIndexOf('.');
                    attachments.put(String.valueOf(ids.getInt(i)), new JSONObject()
                            .put("FileData", school.getJSONObject("files").getString(name))
                            .put("FileExt", name.substring(dot)).put("FileName", name.substring(name.lastIndexOf('/') + 1, dot)));
                }
                return new JSONObject().put("MethodResult", new JSONObject().put("AttachmentAry", attachments));
            }
            case "logGroupMessageErrorFromDevice": {
                JSONArray errors = held.optJSONArray("errors");
                if (errors == null) held.put("errors", errors = new JSONArray());
                errors.put(request);
                return new JSONObject().put("MethodResult", "1");
            }
            default:
                return null;
        }
    }
}
