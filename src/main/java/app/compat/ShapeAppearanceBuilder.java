/*
 * Holds a set of untyped fields that serve one of two roles, depending on which constructor built
 * the instance. The no-argument constructor fills them with Material corner treatments, zero
 * absolute corner sizes and edge objects; setAllCornerSizes changes the sizes, and
 * toShapeAppearanceModel casts the fields into a ShapeAppearanceModel. The constructor taking a
 * GroupUserInfo and MyApplication instead stores the application, a GroupMessageDao, the user and
 * the group-message API path in the same fields. The group-message methods read these back by
 * cast: saveGroupMessages writes server messages into the local database, and the request methods
 * build JSON bodies and add Volley requests to the application's queue.
 */
package app.compat;

import com.android.volley.toolbox.JsonObjectRequest;
import app.listener.GroupInfoUpdateListener;

import app.core.GroupMessageDao;
import app.core.TaskHolder;
import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.RelativeCornerSize;
import com.google.android.material.shape.RoundedCornerTreatment;
import net.ErrorListener;
import app.net.ProviderAdapter;
import app.readium.NoOpErrorListener;
import app.dispatch4.PayloadDispatcher;
import app.holder.TypedHolder;
import app.request.EClassRequestBuilder;
import app.data.AppDataHelper;
import app.model2.AppUtils;
import app.model.GroupMember;
import app.model.ReportRecord;
import app.model.GroupUserInfo;
import app.model.MessageGroup;
import app.model.SchoolInfo;
import com.android.volley.DefaultRetryPolicy;
import app.audio.AudioPlayer;
import app.session.DeviceManager;
import app.session.ModeMapper;
import app.session.SignatureUtils;
import app.record.MessageRecord;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.ralravik.eclass.includes.MyApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShapeAppearanceBuilder {
    /**
     * Every field is typed Object so one instance can hold either shape parts or group-message
     * collaborators; each reader casts to the type it expects, and a mismatch raises
     * ClassCastException.
     */
    public Object bottomLeftCorner;
    public Object bottomLeftCornerSize;
    public Object bottomRightCorner;
    public Object bottomRightCornerSize;
    public Object bottomEdge, leftEdge, rightEdge, topEdge;
    public Object topLeftCorner, topRightCorner;
    public Object topLeftCornerSize, topRightCornerSize;
    /** Group-message role: told how updateGroupInfo ended (set by the group info screens). */
    public app.groupmessage.ItemChangeListener listener;

    /**
     * Default shape: four rounded treatments at size 0, which draw as square corners until a size
     * is set, plus four PlatformCallbacks(0) edges.
     */
    public ShapeAppearanceBuilder() {
        topLeftCorner = new RoundedCornerTreatment();
        topRightCorner = new RoundedCornerTreatment();
        bottomRightCorner = new RoundedCornerTreatment();
        bottomLeftCorner = new RoundedCornerTreatment();
        topLeftCornerSize = new AbsoluteCornerSize(0.0F);
        topRightCornerSize = new AbsoluteCornerSize(0.0F);
        bottomRightCornerSize = new AbsoluteCornerSize(0.0F);
        bottomLeftCornerSize = new AbsoluteCornerSize(0.0F);
        topEdge = new PlatformCallbacks(0);
        rightEdge = new PlatformCallbacks(0);
        bottomEdge = new PlatformCallbacks(0);
        leftEdge = new PlatformCallbacks(0);
    }

    /**
     * Needs an instance from the group-message constructor, because it casts topRightCornerSize to
     * the DAO and bottomRightCornerSize to the current user. Each array element needs MessageID,
     * Content, RecordType, IntranetUserID and DateInput, or getInt/getString throws JSONException
     * and the remaining elements are skipped. DeleteStatus, ForwardStatus and ReplyMessageID
     * default to 0 when absent. For each message it ensures a user row and a membership row exist,
     * then inserts or updates the message, then refreshes the group's latest date.
     */
    public static void saveGroupMessages(ShapeAppearanceBuilder paramChatActivity, JSONArray paramJSONArray, MessageGroup paramMessageGroup) throws JSONException {
        for (int i = 0; i < paramJSONArray.length(); i++) {
            int j;
            JSONObject jSONObject1 = paramJSONArray.getJSONObject(i);
            int k = jSONObject1.getInt("MessageID");
            // Base64 content
            String str3 = jSONObject1.getString("Content");
            // Base64.decode throws IllegalArgumentException on malformed input; the bytes are
            // turned into text with the platform default charset.
            String str1 = new String(Base64.decode(str3, Base64.DEFAULT));
            String str2 = jSONObject1.getString("RecordType");
            int m = jSONObject1.getInt("IntranetUserID");
            String str = jSONObject1.getString("DateInput");
            GroupMessageDao dbManager = (GroupMessageDao) paramChatActivity.topRightCornerSize;
            Date date = GroupMessageDao.parseDate(str);
            int n = jSONObject1.has("DeleteStatus") ? jSONObject1.getInt("DeleteStatus") : 0;
            int i1 = jSONObject1.has("ForwardStatus") ? jSONObject1.getInt("ForwardStatus") : 0;
            if (jSONObject1.has("ReplyMessageID")) {
                j = jSONObject1.getInt("ReplyMessageID");
            } else {
                j = 0;
            }
            GroupUserInfo muActivity = (GroupUserInfo) paramChatActivity.bottomRightCornerSize;
            GroupUserInfo contactInfo = dbManager.findUserInfoByIntranetId(m, muActivity.schoolCode);

            // An unknown sender gets a placeholder of type "TEMP" whose names embed the id, so
            // IntranetUserID 57 becomes "member (57)"; the row id returned by the insert is kept
            // for the membership lookup.
            if (contactInfo == null) {
                contactInfo = new GroupUserInfo(m, 0, "\u7d44\u54e1 (" + m + ")", "member (" + m + ")", "TEMP", muActivity.schoolCode);
                contactInfo.id = dbManager.insertUserInfo(contactInfo);
            }
            GroupMember memberInfo = dbManager.getMemberByGroupAndUser(paramMessageGroup.id, contactInfo.id);

            // A sender with no membership in this group gets a "TEMP" membership, so every stored
            // message can point at a member id.
            if (memberInfo == null) {
                memberInfo = new GroupMember("TEMP", contactInfo.id, paramMessageGroup.id);
                memberInfo.id = dbManager.insertMember(memberInfo);
            }
            ReportRecord chatMessageInfo = dbManager.getMessageByGroupAndId(paramMessageGroup.id, k);

            if (chatMessageInfo == null) {
                // ReadStatus is 1 only when the membership's userId equals the current user's id,
                // so the user's own messages are stored as already read.
                int i2 = (muActivity.id == memberInfo.userId) ? 1 : 0;
                int i3 = memberInfo.id;
                int i4 = paramMessageGroup.id;
                // The database is opened before the raw insert and released after it, mirroring
                // the other direct database uses in this method.
                dbManager.openDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put("MessageID", k);
                contentValues.put("MessageContent", str1);
                contentValues.put("ReadStatus", i2);
                contentValues.put("RecordType", str2);
                // The date goes through parseDate and then formatDate, so the stored text uses the
                // DAO's format rather than the server's raw string.
                contentValues.put("dateInput", GroupMessageDao.formatDate(date));
                contentValues.put("SenderAppMemberID", i3);
                contentValues.put("AppMessageGroupID", i4);
                contentValues.put("DeleteStatus", n);
                contentValues.put("ForwardStatus", i1);
                contentValues.put("ReplyMessageID", j);
                dbManager.database.insertOrThrow("group_message", (String) null, contentValues);
                GroupMessageDao.release();
            } else {
                // Existing row: content, record type, date, group id and delete flag are
                // overwritten; count holds the sender membership id and is reassigned below.
                chatMessageInfo.label = str1;
                chatMessageInfo.note = str2;
                chatMessageInfo.date = date;
                chatMessageInfo.total = paramMessageGroup.id;
                chatMessageInfo.flags = n;

                GroupMember member2 = dbManager.getMemberById(chatMessageInfo.count);
                // A temporary member that is no longer the sender is removed
                if (member2 != null && member2.id != memberInfo.id && member2.memberType.equals("TEMP")) {
                    dbManager.openDatabase();
                    String str7 = "delete from group_member where AppGroupMemberID = '" + member2.id + "'";
                    dbManager.database.execSQL(str7);
                    GroupMessageDao.release();
                }
                // The message now points at the sender membership resolved above.
                chatMessageInfo.count = memberInfo.id;
                dbManager.updateMessage(chatMessageInfo);
            }

            // The latest message is re-read after each element, so the group's latestMessageDate
            // follows the database; the group row is written even when no message is found.
            ReportRecord aLast = dbManager.getLatestMessage(paramMessageGroup.id);
            if (aLast != null)
                paramMessageGroup.latestMessageDate = aLast.date;
            dbManager.updateMessageGroup(paramMessageGroup);
        }
    }

    /**
     * Only checks which treatment class it was given: rounded returns at once, and cut is cast;
     * neither branch stores or returns anything, so the treatment and the builder stay unchanged.
     */
    public static void validateCornerTreatment(CornerTreatment paramCornerTreatment) {
        if (paramCornerTreatment instanceof RoundedCornerTreatment) {
            RoundedCornerTreatment model = (RoundedCornerTreatment) paramCornerTreatment;
            return;
        }
        if (paramCornerTreatment instanceof CutCornerTreatment) {
            CutCornerTreatment model = (CutCornerTreatment) paramCornerTreatment;
        }
    }

    /**
     * The int constructor skips defaults because every field is assigned here; each cast needs the
     * builder to hold shape types, as after the no-argument constructor or toBuilder.
     */
    public ShapeAppearanceModel toShapeAppearanceModel() {
        ShapeAppearanceModel appModel = new ShapeAppearanceModel(0);
        appModel.topLeftCorner = (CornerTreatment) topLeftCorner;
        appModel.topRightCorner = (CornerTreatment) topRightCorner;
        appModel.bottomRightCorner = (CornerTreatment) bottomRightCorner;
        appModel.bottomLeftCorner = (CornerTreatment) bottomLeftCorner;
        appModel.topLeftCornerSize = (CornerSize) topLeftCornerSize;
        appModel.topRightCornerSize = (CornerSize) topRightCornerSize;
        appModel.bottomRightCornerSize = (CornerSize) bottomRightCornerSize;
        appModel.bottomLeftCornerSize = (CornerSize) bottomLeftCornerSize;
        appModel.topEdge = (PlatformCallbacks) topEdge;
        appModel.rightEdge = (PlatformCallbacks) rightEdge;
        appModel.bottomEdge = (PlatformCallbacks) bottomEdge;
        appModel.leftEdge = (PlatformCallbacks) leftEdge;
        return appModel;
    }

    /**
     * Signs lastMessage with SignatureUtils, using the device key from the Context in
     * bottomRightCorner plus the strings in bottomRightCornerSize and topRightCornerSize. The mode
     * passed to ModeMapper is 4 when bottomLeftCornerSize is non-null and 1 otherwise. The sender
     * name comes from the DeviceManager in bottomEdge, and the friend fields come from topEdge and
     * rightEdge.
     */
    public MessageRecord createMessageRecord(String chatSubject, String lastMessage) {
        String str2 = SignatureUtils.sign(SignatureUtils.getDeviceKey((Context) this.bottomRightCorner),
                lastMessage, (String) this.bottomRightCornerSize, (String) this.topRightCornerSize);
        int i = ((String) this.bottomLeftCornerSize != null) ? 4 : 1;

        DeviceManager deviceManager = (DeviceManager) this.bottomEdge;
        String token = (String) this.bottomRightCornerSize;
        String publicKey = (String) this.topRightCornerSize;
        String friendName = (String) this.topEdge;
        String friendDomain = (String) this.rightEdge;

        int hashedSession = ModeMapper.toModeCode(i);
        String myName = deviceManager.userName;
        MessageRecord record = new MessageRecord();
        record.subject = chatSubject;
        record.message = lastMessage;
        record.senderName = myName;
        record.token = token;
        record.publicKey = publicKey;
        record.signature = str2;
        record.friendName = friendName;
        record.mode = hashedSession;
        record.friendDomain = friendDomain;
        return record;

    }

    /**
     * Collects the kind value of each ReportRecord in the list as the message ids to request.
     */
    public void requestGroupMessageAttachments(MessageGroup paramMessageGroup, ArrayList paramArrayList) {
        new EClassRequestBuilder();
        GroupUserInfo muActivity = (GroupUserInfo) this.bottomRightCornerSize;

        JSONObject peerJobject = new JSONObject();
        ArrayList localArrayList = new ArrayList();
        for (int i = 0; i < paramArrayList.size(); i++)
            localArrayList.add(Integer.valueOf(((ReportRecord) paramArrayList.get(i)).kind));
        // Remove duplicate message IDs
        HashSet localHashSet = new HashSet();
        localHashSet.addAll(localArrayList);
        localArrayList.clear();
        localArrayList.addAll(localHashSet);
        JSONArray messageIDsJary = new JSONArray(localArrayList);
        // A JSONException is only printed, and the request is still sent with whatever keys were
        // added before it.
        try {
            peerJobject.put("RequestMethod", "getGroupMessageAttachments");
            peerJobject.put("SchoolCode", muActivity.schoolCode);
            peerJobject.put("GroupID", paramMessageGroup.groupId);
            peerJobject.put("MessageIDAry", messageIDsJary);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The success handler receives this builder and the group; failures go to
        // ProviderAdapter(20).
        TaskHolder groupMessageAttachmentsDone_getGroupMessageAttachmentsResultListener = new TaskHolder(27, this, paramMessageGroup);
        JsonObjectRequest jsonRequest = new JsonObjectRequest((String) this.topEdge, peerJobject, groupMessageAttachmentsDone_getGroupMessageAttachmentsResultListener,
                new ProviderAdapter(20));
        jsonRequest.setTag("group message");
        // 60-second timeout, one retry, backoff multiplier 1.0: longer than the 20 seconds used by
        // the other requests in this class.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
        // The request queue is reached through the MyApplication that the group-message
        // constructor stored in bottomLeftCornerSize.
        AudioPlayer.getInstance((MyApplication) this.bottomLeftCornerSize).addToRequestQueue(jsonRequest);
    }

    /**
     * The body is wrapped in an "eClassRequest" envelope and posted to the school's intranetUrl.
     * paramString and paramBoolean are passed through to the success callback.
     */
    public void requestOfficeHourRemindMessage(String paramString, boolean paramBoolean, SchoolInfo paramSchoolInfo, String str) {
        new EClassRequestBuilder();
        JSONObject jSONObject1 = new JSONObject();
        JSONObject jSONObject2 = new JSONObject();
        try {
            // RequestID is sent as the literal text "RequestID", not a generated value.
            jSONObject2.put("RequestID", "RequestID");
            jSONObject2.put("RequestMethod", "GetNonOfficeHourGroupMessageRemindMessage");
            jSONObject2.put("SessionID", str);
            jSONObject1.put("eClassRequest", jSONObject2);
        } catch (JSONException jSONException) {
            jSONException.printStackTrace();
        }
        // The endpoint is intranetUrl with a relative path appended, so intranetUrl must end with
        // a slash for the URL to be well formed.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(paramSchoolInfo.intranetUrl + "eclassappapi/index.php", jSONObject1,
                new PayloadDispatcher(6, this, paramString, paramBoolean), new ErrorListener(20));
        jsonRequest.setTag("group message");
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
        AudioPlayer.getInstance((MyApplication) this.bottomLeftCornerSize).addToRequestQueue(jsonRequest);
    }

    /**
     * Sends the error text with school code, intranet user id, device model, SDK level and app
     * version to the group-message API path held in topEdge. Both listeners are fixed objects that
     * get no reference to this builder, so nothing here learns how the call ended.
     */
    public void reportGroupMessageError(String paramString) {
        new EClassRequestBuilder();
        GroupUserInfo muActivity = (GroupUserInfo) this.bottomRightCornerSize;
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("RequestMethod", "logGroupMessageErrorFromDevice");
            jSONObject.put("SchoolCode", muActivity.schoolCode);
            jSONObject.put("IntranetUserID", muActivity.intranetUserId);
            jSONObject.put("PhoneModel", Build.MODEL);
            jSONObject.put("PlatformVersion", Build.VERSION.SDK_INT);
            jSONObject.put("AppVersion", "P.v1.99.1.a.hw.26.08.10");
            jSONObject.put("ErrorContent", paramString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NoOpErrorListener groupMessageErrorLoggedListener = new NoOpErrorListener(20);
        ProviderAdapter groupMessageErrorLoggedErrorListener = new ProviderAdapter(21);
        JsonObjectRequest jsonRequest4 = new JsonObjectRequest((String) this.topEdge, jSONObject, groupMessageErrorLoggedListener, groupMessageErrorLoggedErrorListener);
        jsonRequest4.setTag("group message");
        jsonRequest4.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
        AudioPlayer.getInstance((MyApplication) this.bottomLeftCornerSize).addToRequestQueue(jsonRequest4);
    }

    /**
     * Replaces all four sizes with one absolute size and leaves treatments and edges as they are:
     * setAllCornerSizes(8f) followed by toShapeAppearanceModel gives four corners of 8 px each.
     */
    public void setAllCornerSizes(float size) {
        topLeftCornerSize = new AbsoluteCornerSize(size);
        topRightCornerSize = new AbsoluteCornerSize(size);
        bottomRightCornerSize = new AbsoluteCornerSize(size);
        bottomLeftCornerSize = new AbsoluteCornerSize(size);
    }

    /**
     * Parameters are mapped to request keys by position, not by name: groupID goes to UserID,
     * fileSize to GroupID, desFileName to GroupTitleCh, desFileNameCht to GroupTitleEn, fileType
     * to AllowReply and paramInt6 to ArchiveChat. The helper is built from the application's AES
     * key, and d is passed to both listeners.
     */
    public void updateGroupInfo(int groupID, int fileSize, String desFileName, String desFileNameCht, int fileType, int paramInt6, SchoolInfo paramSchoolInfo, String paramString, int d) {
        AppDataHelper appDataHelper = new AppDataHelper(((MyApplication) this.bottomLeftCornerSize).getAesKey());
        new EClassRequestBuilder();
        JSONObject jRequest = new JSONObject();
        try {
            JSONObject key = new JSONObject();
            key.put("UserID", groupID);
            key.put("GroupID", fileSize);
            key.put("GroupTitleCh", desFileName);
            key.put("GroupTitleEn", desFileNameCht);
            key.put("AllowReply", fileType);
            key.put("ArchiveChat", paramInt6);
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("Request", key);
            jsonobject.put("RequestMethod", "SubmitUpdateGroupMessageInfo");
            jsonobject.put("SessionID", paramString);
            jRequest.put("eClassRequest", jsonobject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Encryption runs after the whole envelope is built, so the session id and request are
        // sent only in encrypted form; the same helper goes to the success listener.
        JSONObject jSONObject = appDataHelper.encryptRequest(jRequest.toString());


        JsonObjectRequest eClassRequest = new JsonObjectRequest(paramSchoolInfo.intranetUrl + "eclassappapi/index.php", jSONObject,
                new GroupInfoUpdateListener(this, appDataHelper, d), new TypedHolder(d, 8, this));
        eClassRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
        AudioPlayer.getInstance((MyApplication) this.bottomLeftCornerSize).addToRequestQueue(eClassRequest);
    }

    /**
     * Group-message role. The application goes in bottomLeftCornerSize, a GroupMessageDao in
     * topRightCornerSize, the user in bottomRightCornerSize and the API path in topEdge; the
     * remaining fields get listener objects.
     */
    public ShapeAppearanceBuilder(GroupUserInfo user, MyApplication app) {
        bottomLeftCornerSize = app;
        topRightCornerSize = new GroupMessageDao(app, 1);
        bottomRightCornerSize = user;
        topLeftCorner = new ErrorListener(21);
        bottomLeftCorner = new NoOpErrorListener(21);
        rightEdge = new ProviderAdapter(22);
        bottomEdge = new ErrorListener(22);
        leftEdge = new NoOpErrorListener(22);
        // The stored API path is looked up per school code and intranet user id, so different
        // accounts on one device can use different paths.
        topEdge = AppUtils.getStoredValue(app, "groupMessageApiPath", user.schoolCode, user.intranetUserId);
        // Fall back to the default API path when none is stored
        if (this.topEdge.equals("")) {
            topEdge = "https://apps.school-portal.example/webserviceapi/";
        }
    }

    // Creates an instance without default values
    public ShapeAppearanceBuilder(int i) {}
}
