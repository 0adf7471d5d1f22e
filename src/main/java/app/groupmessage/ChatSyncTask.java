/*
 * Writes a server JSON reply into the local group message database on a background thread, then
 * reports the outcome on the UI thread. The mode picks the work: 0 stores one group's new
 * messages, 1 applies one message's delete status and removes its attachment file, and any other
 * value runs a full sync. A full sync covers users, groups, members, new and deleted messages, and
 * removes groups the server no longer lists. Each branch opens the GroupMessageDao held by the
 * host, does its writes inside one transaction, then marks it successful, ends it and releases the
 * DAO. A JSONException ends the transaction without the success mark and yields false;
 * onPostExecute passes that Boolean to the callback that matches the mode.
 */
package app.groupmessage;

import android.os.AsyncTask;
import android.util.Base64;

import app.compat.ShapeAppearanceBuilder;
import app.core.GroupMessageDao;
import app.model.GroupMember;
import app.model.GroupUserInfo;
import app.model.MessageGroup;
import app.model.ReportRecord;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChatSyncTask extends AsyncTask {
    // 0: new messages of one group, 1: deleted message, otherwise full sync of users and groups
    public final int mode;
    /**
     * Supplies the DAO (topRightCornerSize), the signed-in user (bottomRightCornerSize) and the
     * three callbacks (bottomLeftCorner, rightEdge, topLeftCorner); each is read by a cast, so
     * those fields must hold these types.
     */
    public final ShapeAppearanceBuilder host;

    /**
     * The mode must match the reply's shape: modes 0 and 1 read MessageGroupId from MethodResult,
     * and the full sync reads userAry and groupAry. A missing key throws JSONException, and the
     * task then reports failure.
     */
    public ChatSyncTask(ShapeAppearanceBuilder host, JSONObject response, int mode) {
        this.mode = mode;
        this.host = host;
        this.response = response;
    }
    /**
     * Parsed only in doInBackground; its MethodResult object carries the data for every mode.
     */
    public final JSONObject response;

    @Override
    public final Object doInBackground(Object[] params) {
        switch (mode) {
            case 0:
                ShapeAppearanceBuilder owner = host;
                JSONObject res = response;

                Boolean result = false;
                try {
                    GroupMessageDao db = (GroupMessageDao) owner.topRightCornerSize;
                    db.openDatabase();
                    // The transaction starts before the first lookup, so the reads and writes of
                    // this branch all run inside it.
                    db.beginTransaction2();

                    res.toString();
                
                    // newMessageAry is required here, and its absence fails the whole branch.
                    JSONObject group = res.getJSONObject("MethodResult");
                    int intranetGroupId = group.getInt("MessageGroupId");
                    JSONArray newMessageAry = group.getJSONArray("newMessageAry");
                    GroupUserInfo user = (GroupUserInfo) owner.bottomRightCornerSize;
                    // A group is matched by server group id together with the user's id and school
                    // code, so the same server group under another account is a different row.
                    MessageGroup messageGroup = db.findMessageGroup(intranetGroupId, user.id, user.schoolCode);

                    // An unknown group stores nothing and gives false, yet the transaction below
                    // is still marked successful.
                    if (messageGroup != null) {
                        ShapeAppearanceBuilder.saveGroupMessages(owner, newMessageAry, messageGroup);

                        result = true;
                    }

                    db.markTransactionSuccessful();
                    db.endTransaction();
                    GroupMessageDao.release();
                } catch(JSONException e) {
                    e.printStackTrace();
                    // The DAO is read again from the host, because the one fetched inside the try
                    // is out of scope here.
                    GroupMessageDao db = (GroupMessageDao) owner.topRightCornerSize;
                    db.endTransaction();
                    GroupMessageDao.release();
                    result = false;
                }

                return result;
            case 1:
                ShapeAppearanceBuilder owner2 = host;
                JSONObject res2 = response;

                Boolean result2 = false;
                try {
                    GroupMessageDao db = (GroupMessageDao) owner2.topRightCornerSize;
                    db.openDatabase();
                    db.beginTransaction2();

                    res2.toString();
                
                    JSONObject group = res2.getJSONObject("MethodResult");
                    int intranetGroupId = group.getInt("MessageGroupId");
                    int messageId = group.getInt("messageId");
                    int deleteStatus = group.getInt("deleteStatus");
                    GroupUserInfo user = (GroupUserInfo) owner2.bottomRightCornerSize;
                    MessageGroup messageGroup = db.findMessageGroup(intranetGroupId, user.id, user.schoolCode);
                    // The message lookup is skipped when the group is unknown, and message stays
                    // null.
                    ReportRecord message = messageGroup == null ? null : db.getMessageByGroupAndId(messageGroup.id, messageId);
                    if (message != null) {
                        // The server's deleteStatus is stored as-is in the record's flags field.
                        message.flags = deleteStatus;
                        db.updateMessage(message);
                    }

                    // The attachment path is looked up only for a found message; a path whose file
                    // no longer exists is passed over without error.
                    String path = message == null ? null : db.getAttachmentPath(message.id);

                    if (path != null) {
                        File fileToDelete = new File(path);

                        if (fileToDelete.exists()) {
                            fileToDelete.delete();
                        }
                    }

                    // Unlike mode 0, the result is true even when the group or the message was not
                    // found.
                    result2 = true;

                    db.markTransactionSuccessful();
                    db.endTransaction();
                    GroupMessageDao.release();
                } catch(JSONException e) {
                    e.printStackTrace();
                    GroupMessageDao db = (GroupMessageDao) owner2.topRightCornerSize;
                    db.endTransaction();
                    GroupMessageDao.release();
                    result2 = false;
                }

                return result2;
        
            default:
        
        ShapeAppearanceBuilder owner3 = host;
        JSONObject res3 = response;

        try {
            GroupMessageDao db = (GroupMessageDao) owner3.topRightCornerSize;
            db.openDatabase();
            db.beginTransaction2();
            
            res3.toString();
            
            JSONObject group = res3.getJSONObject("MethodResult");
            JSONArray userAry = group.getJSONArray("userAry");
            userAry.length();

            GroupUserInfo user = (GroupUserInfo) owner3.bottomRightCornerSize;

            // For each listed user, a new row is inserted if no user with that id exists for this
            // school. Otherwise the stored row is rewritten only when a field differs; for
            // example, stored NameEn "Chan" against an incoming "Chan T" triggers replaceUserInfo.
            for (int a = 0; a < userAry.length(); a++) {
                JSONObject row = (JSONObject) userAry.get(a);

                int intranetId = row.getInt("IntranetUserID");
                String nameEn = row.getString("NameEn");
                String nameCh = row.getString("NameCh");
                String recordType = row.getString("RecordType");
                GroupUserInfo info = db.findUserInfoByIntranetId(intranetId, user.schoolCode);

                if (info == null) {
                    info = new GroupUserInfo(intranetId, 0, nameCh, nameEn, recordType, user.schoolCode);
                    db.insertUserInfo(info);
                } else if (!info.chineseName.equals(nameCh) || !info.englishName.equals(nameEn) || (info.intranetUserId != intranetId) || !info.recordType.equals(recordType) || !info.schoolCode.equals(user.schoolCode)) {
                    info.chineseName = nameCh;
                    info.englishName = nameEn;
                    info.intranetUserId = intranetId;
                    info.recordType = recordType;
                    info.schoolCode = user.schoolCode;
                    db.replaceUserInfo(info);
                }
            }

            JSONArray groupAry = group.getJSONArray("groupAry");
            groupAry.length();

            // local ids of all groups still sent by the server; the others get removed
            ArrayList groupIdList = new ArrayList();

            // For each group the code decodes the names, reads the options, upserts the group,
            // syncs its members, saves new messages and then applies deletions.
            for (int a = 0; a < groupAry.length(); a++) {
                JSONObject row = (JSONObject) groupAry.get(a);
                int intranetId = row.getInt("GroupID");
                String nameEn = row.getString("NameEn");
                String nameCh = row.getString("NameCh");

                // Both names arrive Base64-encoded; new String(bytes) decodes them with the
                // platform default charset.
                nameEn = new String(Base64.decode(nameEn, Base64.DEFAULT));
                nameCh = new String(Base64.decode(nameCh, Base64.DEFAULT));

                JSONArray memberInfoAry = row.getJSONArray("MemberInfoAry");
                JSONArray newMessageAry = row.getJSONArray("NewMessageAry");
                JSONArray deletedMessageAry = row.getJSONArray("DeletedMessageAry");
                // Optional keys fall back to defaults when absent: mode 0, type 0, API version 1,
                // reply allowed 1, not archived 0 and reply limit 0.
                int communicationMode = row.has("CommunicationMode") ? row.getInt("CommunicationMode") : 0;
                int groupType = row.has("GroupType") ? row.getInt("GroupType") : 0;
                int groupApiVersion = row.has("GroupApiVersion") ? row.getInt("GroupApiVersion") : 1;
                int oneToOneUserType = 0;

                // OneToOneUserType maps "T" to 1, "P" to 2 and any other string to 3; an absent
                // key leaves it 0.
                if (row.has("OneToOneUserType")) {
                    String oneToOneUserTypeStr = row.getString("OneToOneUserType");

                    if (oneToOneUserTypeStr.equals("T")) {
                        oneToOneUserType = 1;
                    } else if (oneToOneUserTypeStr.equals("P")) {
                        oneToOneUserType = 2;
                    } else {
                        oneToOneUserType = 3;
                    }
                }

                int canReply = row.has("CanReply") ? row.getInt("CanReply") : 1;
                int isArchive = row.has("IsArchive") ? row.getInt("IsArchive") : 0;
                // optInt also returns 0 for a value that is not a number, whereas the getInt calls
                // above throw JSONException and fail the whole sync.
                int replyLimit = row.optInt("ReplyLimit", 0);
                MessageGroup messageGroup = db.findMessageGroup(intranetId, user.id, user.schoolCode);

                if (messageGroup == null) {
                    messageGroup = new MessageGroup(nameCh, nameEn, intranetId, user.id, user.schoolCode, communicationMode, groupType, groupApiVersion, oneToOneUserType, canReply, isArchive, replyLimit);
                    // The new row id is put on the object before it is used for the group id list,
                    // the members and the messages.
                    messageGroup.id = db.insertMessageGroup(messageGroup);
                } else if (!messageGroup.chineseName.equals(nameCh) || !messageGroup.englishName.equals(nameEn) || (messageGroup.communicationMode != communicationMode) || (messageGroup.groupType != groupType) || (messageGroup.apiVersion != groupApiVersion) || (messageGroup.userType != oneToOneUserType) || (messageGroup.allowMemberReply != canReply) || (messageGroup.archive != isArchive) || (messageGroup.replyTime != replyLimit)) {
                    messageGroup.chineseName = nameCh;
                    messageGroup.englishName = nameEn;
                    messageGroup.communicationMode = communicationMode;
                    messageGroup.groupType = groupType;
                    messageGroup.apiVersion = groupApiVersion;
                    messageGroup.userType = oneToOneUserType;
                    messageGroup.allowMemberReply = canReply;
                    messageGroup.archive = isArchive;
                    messageGroup.replyTime = replyLimit;
                    db.updateMessageGroup(messageGroup);
                }

                // Both new and existing groups are recorded, so deleteGroupsExcept keeps exactly
                // the groups in this reply.
                groupIdList.add(messageGroup.id);

                // This list is built fresh for each group, so deleteMembersExcept sees only that
                // group's members.
                ArrayList memberIdList = new ArrayList();

                for (int b = 0; b < memberInfoAry.length(); b++) {
                    JSONObject memberInfoJson = memberInfoAry.getJSONObject(b);
                    int memberIntranetId = memberInfoJson.getInt("IntranetUserID");
                    String memberType = memberInfoJson.getString("MemberType");
                    GroupUserInfo userInfo = db.findUserInfoByIntranetId(memberIntranetId, user.schoolCode);

                    // A member neither in userAry nor stored is skipped; a message from that user
                    // later adds them as a placeholder user.
                    if (userInfo == null) {
                        continue;
                    }
                    GroupMember member = db.getMemberByGroupAndUser(messageGroup.id, userInfo.id);

                    // A missing membership is inserted. An existing one is updated only when its
                    // member type changed; for example, a stored type "M" against an incoming "A"
                    // triggers the update.
                    if (member == null) {
                        member = new GroupMember(memberType, userInfo.id, messageGroup.id);
                        member.id = db.insertMember(member);
                    } else if (!member.memberType.equals(memberType)) {
                        member.memberType = memberType;
                        db.updateMember(member);
                    }

                    memberIdList.add(member.id);
                }

                // This call runs only after every listed member with user info has been inserted or
                // updated, so memberIdList holds all the ids kept in this pass.
                db.deleteMembersExcept(memberIdList, messageGroup.id);

                // Uses the same helper as mode 0 to store this group's new messages.
                ShapeAppearanceBuilder.saveGroupMessages(owner3, newMessageAry, messageGroup);

                // Deletions are applied after the new messages are saved, so a message that is
                // both new and deleted in one reply ends with its delete status. Note that the
                // keys here are MessageID and DeleteStatus, not the lower-case keys used in mode
                // 1.
                for (int b = 0; b < deletedMessageAry.length(); b++) {
                    JSONObject deletedMessage = deletedMessageAry.getJSONObject(b);
                    int messageId = deletedMessage.getInt("MessageID");
                    int deleteStatus = deletedMessage.getInt("DeleteStatus");
                    ReportRecord message = db.getMessageByGroupAndId(messageGroup.id, messageId);

                    // A deletion for an unknown message is ignored, and unlike mode 1 no
                    // attachment file is removed here.
                    if (message != null) {
                        message.flags = deleteStatus;
                        db.updateMessage(message);
                    }
                }
            }

            // Removes this user's groups for this school whose local ids were not collected in the
            // loop above.
            db.deleteGroupsExcept(groupIdList, user.id, user.schoolCode);

            db.markTransactionSuccessful();
            db.endTransaction();
            GroupMessageDao.release();

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            GroupMessageDao db = (GroupMessageDao) owner3.topRightCornerSize;
            db.endTransaction();
            GroupMessageDao.release();

            return false;
        }
        
        }
    }

    @Override
    public final void onPostExecute(Object param) {
        // param is the Boolean returned by doInBackground for the same mode; each mode notifies
        // its own callback, cast from a different host field.
        switch (mode) {
            case 0:
                boolean result = ((Boolean) param);

                if (result) {
                    ((MessageCallback) host.bottomLeftCorner).onLoaded();
                } else {
                    ((MessageCallback) host.bottomLeftCorner).onFailed();
                }
                break;
            case 1:
                boolean result2 = ((Boolean) param);

                if (result2) {
                    ((DeleteCallback) host.rightEdge).onDeleted();
                } else {
                    ((DeleteCallback) host.rightEdge).onDeleteFailed();
                }
                break;
        
            default:
        
        boolean result3 = ((Boolean) param);

        if (result3) {
            ((SyncCallback) host.topLeftCorner).onSynced();
        } else {
            ((SyncCallback) host.topLeftCorner).onSyncFailed();
        }
        
        }
    }
}
