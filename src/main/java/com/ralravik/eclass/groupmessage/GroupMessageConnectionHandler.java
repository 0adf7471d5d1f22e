/*
 * Keeps a local SQLite copy of one user's group-messaging data in step with a group-message web
 * service. JSON handed to parseIncomeData is routed by its RequestMethod either to a full refresh
 * of users, groups, members and new messages, or to adding pushed messages to one stored group.
 * Each route parses and writes on an AsyncTask inside one database transaction, then reports to a
 * listener on the main thread. getGroupMessageAttachments posts a Volley request and, off the main
 * thread, saves the returned base64 files into the image or audio directory and links each saved
 * path to its stored message. The SQLite handler, the user info, the API path resolved at
 * construction and three listeners are shared by all of these paths.
 */
package com.ralravik.eclass.groupmessage;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.audio.AudioRecordHelper;
import com.ralravik.eclass.includes.database.GroupMessageSQLiteHandler;
import com.ralravik.eclass.includes.image.ImageHandler;
import com.ralravik.eclass.includes.json.JsonWriterHandler;
import app.audio.AudioPlayer;
import com.ralravik.eclass.utils.GroupMember;
import com.ralravik.eclass.utils.GroupMessage;
import com.ralravik.eclass.utils.GroupMessageUserInfo;
import com.ralravik.eclass.utils.MessageGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one user: user and member lookups are scoped by userInfo's school code, and
 * group lookups also by its app user ID.
 */
public class GroupMessageConnectionHandler {
    private static final String TAG = "GroupMessageConnectionHandler";

    private MyApplication applicationContext;
    /**
     * Supplies the school code that scopes user and group lookups, and the app user ID that owns
     * groups and marks this user's own messages as read.
     */
    private GroupMessageUserInfo userInfo;
    /**
     * Shared by all three background tasks; each opens it with getSecretKey, works inside a
     * transaction and closes it again.
     */
    private GroupMessageSQLiteHandler groupMessageSQLiteHandler;

    /**
     * Called from onPostExecute on the main thread; fail means a JSONException stopped the refresh
     * before its transaction was marked successful.
     */
    public interface UpdateGroupInfoListener {
        void onUpdateGroupInfoSuccess();
        void onUpdateGroupInfoFail();
    }
    /**
     * Reported after an attachment response has been processed, or right away when the Volley
     * request itself fails.
     */
    public interface GetAttachmentsListener {
        void onGetAttachmentsSuccess();
        void onGetAttachmentsFail();
    }
    /**
     * Fail covers both a malformed push and a push for a group that is not stored locally.
     */
    public interface OnReceiveMessageListener {
        void onReceiveMessageSuccess();
        void onReceiveMessageFail();
    }
    /**
     * The update and receive listeners are replaced by no-op objects in the constructor, but the
     * attachments listener stays null until setGetAttachmentsListener is called.
     */
    private UpdateGroupInfoListener updateGroupInfoListener;
    private GetAttachmentsListener getAttachmentsListener;
    private OnReceiveMessageListener onReceiveMessageListener;


    /**
     * Target URL of every POST this class sends, read per school and user when the handler is
     * built.
     */
    private String groupMessageApiPath;

    /**
     * Builds its own SQLite handler and installs no-op listeners, so the background tasks can call
     * the update and receive listeners even if no setter has run.
     */
    public GroupMessageConnectionHandler(GroupMessageUserInfo userInfo, MyApplication applicationContext) {
        this.applicationContext = applicationContext;
        this.groupMessageSQLiteHandler = new GroupMessageSQLiteHandler(applicationContext);
        this.userInfo = userInfo;
        this.updateGroupInfoListener = new UpdateGroupInfoListener() {
            public void onUpdateGroupInfoSuccess() {}
            public void onUpdateGroupInfoFail() {}
        };
        this.onReceiveMessageListener = new OnReceiveMessageListener() {
            public void onReceiveMessageSuccess() {}
            public void onReceiveMessageFail() {}
        };
        // Reads the "groupMessageApiPath" flag stored for this school code and intranet user ID;
        // an empty string means no custom path is stored for them.
        groupMessageApiPath = GlobalFunction.getUserCustFlagValueFromSharedPreference(applicationContext, "groupMessageApiPath", userInfo.getSchoolCode(), userInfo.getIntranetUserID());
        if(groupMessageApiPath.equals("")){
            // Falls back to a fixed URL when no per-user path is stored.
            groupMessageApiPath = "http://groupmessage.example/webserviceapi/";
            GlobalFunction.showLog("i", TAG, "get attachment Url (use default): " + groupMessageApiPath);
        }
        GlobalFunction.showLog("i", TAG, "get attachment Url: " + groupMessageApiPath);
    }


    // -------> UPDATE INFO <--------------------------------------------
    private void handleGetUpdatedGroupInfoResponse(final JSONObject responseObject){
        // Mirrors the server's full snapshot into the database. Users come first so member rows
        // can resolve them, then each group with its members and new messages, and finally local
        // groups missing from the snapshot are deleted.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean isSuccess = false;
                try {
                    // All inserts, updates and deletes share one transaction. A JSONException
                    // skips setTransactionSuccessful, so the finally block ends the transaction
                    // without its success mark.
                    groupMessageSQLiteHandler.open(groupMessageSQLiteHandler.getSecretKey());
                    groupMessageSQLiteHandler.beginTransaction();

                    GlobalFunction.showLog("i", "group list response", responseObject.toString());
                    JSONObject methodResult = responseObject.getJSONObject("MethodResult");
                    JSONArray userAry = methodResult.getJSONArray("userAry");
                    GlobalFunction.showLog("i", "userAry.length()", "" + userAry.length());
                    // Upserts each listed user by intranet ID within this school: unknown users
                    // are inserted, while known users get their names and record type overwritten,
                    // which also replaces a TEMP placeholder made for an unknown sender.
                    for(int i = 0 ; i<userAry.length() ; i++){
                        JSONObject infoJsonObject = (JSONObject) userAry.get(i);
                        int userID = infoJsonObject.getInt("IntranetUserID");
                        String userEnglishName = infoJsonObject.getString("NameEn");
                        String userChineseName = infoJsonObject.getString("NameCh");
                        String recordType = infoJsonObject.getString("RecordType");

                        GlobalFunction.showLog("i", "userChineseName", userChineseName);
                        GroupMessageUserInfo existingUserInfo = groupMessageSQLiteHandler.getUserInfoByIntranetUserIDAndSchoolCode(userID, userInfo.getSchoolCode());
                        if(existingUserInfo == null){
                            GroupMessageUserInfo tempUserInfo = new GroupMessageUserInfo(userChineseName, userEnglishName, userID, recordType, 0, userInfo.getSchoolCode());
                            groupMessageSQLiteHandler.addUserInfo(tempUserInfo);
                        }else{
                            existingUserInfo.setChineseName(userChineseName);
                            existingUserInfo.setEnglishName(userEnglishName);
                            existingUserInfo.setIntranetUserID(userID);
                            existingUserInfo.setRecordType(recordType);
                            existingUserInfo.setSchoolCode(userInfo.getSchoolCode());
                            GroupMessageUserInfo tempUserInfo = existingUserInfo;

                            groupMessageSQLiteHandler.updateUserInfo(tempUserInfo);
                        }
                    }

                    // Group names arrive Base64 encoded and are decoded into Strings with the
                    // platform default charset.
                    JSONArray groupAry = methodResult.getJSONArray("groupAry");
                    GlobalFunction.showLog("i", "groupAry.length()", "" + groupAry.length());
                    // Collects the local ID of every group in the snapshot; removeNotExistGroups
                    // later receives it to drop the rest.
                    ArrayList<Integer> existingAppMessageGroupIDs = new ArrayList<>();
                    for(int j = 0 ; j<groupAry.length() ; j++){
                        JSONObject groupJsonObject = (JSONObject) groupAry.get(j);
                        int groupID = groupJsonObject.getInt("GroupID");
                        String groupEnglishNameEncoded = groupJsonObject.getString("NameEn");
                        String groupChineseNameEncoded = groupJsonObject.getString("NameCh");

                        String groupEnglishName = new String(Base64.decode(groupEnglishNameEncoded, Base64.DEFAULT));
                        String groupChineseName = new String(Base64.decode(groupChineseNameEncoded, Base64.DEFAULT));

                        JSONArray memberInfoAry = groupJsonObject.getJSONArray("MemberInfoAry");
                        JSONArray newMessageAry = groupJsonObject.getJSONArray("NewMessageAry");

                        // A group row is found by server GroupID, school code and this user's app
                        // ID. A new group takes its local ID from the insert, and the member and
                        // message rows below refer to that ID.
                        MessageGroup existingGroup = groupMessageSQLiteHandler.getMessageGroup(groupID, userInfo.getSchoolCode(), userInfo.getAppUserInfoID());
                        MessageGroup tempGroup;
                        if(existingGroup == null){
                            tempGroup = new MessageGroup(groupChineseName, groupEnglishName, groupID, null, userInfo.getAppUserInfoID(), userInfo.getSchoolCode());
                            int tempAppGroupID = groupMessageSQLiteHandler.addMessageGroup(tempGroup);
                            tempGroup.setAppMessageGroupID(tempAppGroupID);
                        }else{
                            existingGroup.setGroupChineseName(groupChineseName);
                            existingGroup.setGroupEnglishName(groupEnglishName);
                            tempGroup = existingGroup;
                            groupMessageSQLiteHandler.updateMessageGroup(tempGroup);
                        }

                        // Recorded before the member loop, so a group with an empty MemberInfoAry
                        // is still kept by removeNotExistGroups.
                        existingAppMessageGroupIDs.add(tempGroup.getAppMessageGroupID());
                        ArrayList<Integer> existingAppGroupMemberIDs = new ArrayList<>();
                        //populate member info in a group
                        for(int k = 0 ; k<memberInfoAry.length() ; k++){
                            JSONObject memberInfoJsonObject = memberInfoAry.getJSONObject(k);
                            int intranetUserID = memberInfoJsonObject.getInt("IntranetUserID");
                            String memberType = memberInfoJsonObject.getString("MemberType");

                            // userAry was stored first, so a null here means the member's user was
                            // neither stored before nor listed in userAry; that member is skipped.
                            GroupMessageUserInfo memberInfo = groupMessageSQLiteHandler.getUserInfoByIntranetUserIDAndSchoolCode(intranetUserID, userInfo.getSchoolCode());
                            if(memberInfo == null){
                                continue;
                            }
                            // Membership is keyed by local group ID and local user ID. An existing
                            // row, including a TEMP placeholder added by addNewMessageAryToGroup,
                            // takes the server's member type.
                            GroupMember existingGroupMember = groupMessageSQLiteHandler.getGroupMember(tempGroup.getAppMessageGroupID(), memberInfo.getAppUserInfoID());

                            GroupMember tempMember;
                            if(existingGroupMember == null){
                                tempMember = new GroupMember(memberType, memberInfo.getAppUserInfoID(), tempGroup.getAppMessageGroupID());
                                int tempAppGroupMemberID = groupMessageSQLiteHandler.addGroupMember(tempMember);
                                tempMember.setAppGroupMemberID(tempAppGroupMemberID);
                                GlobalFunction.showLog("i", "existingGroupMember_NULL", (""+intranetUserID) + ": " + tempAppGroupMemberID);
                            }else{
                                existingGroupMember.setMemberType(memberType);
                                tempMember = existingGroupMember;
                                groupMessageSQLiteHandler.updateGroupMember(tempMember);
                                GlobalFunction.showLog("i", "existingGroupMember", (""+intranetUserID) + ": " + existingGroupMember.getAppGroupMemberID());
                            }

                            existingAppGroupMemberIDs.add(tempMember.getAppGroupMemberID());
                        }

                        // Removes this group's member rows whose local IDs were not seen in this
                        // snapshot; an empty MemberInfoAry passes an empty list.
                        groupMessageSQLiteHandler.removeNotExistGroupMembersInGroup(existingAppGroupMemberIDs, tempGroup.getAppMessageGroupID());

                        // Runs after the member sync, so a sender who is a listed member is
                        // matched to the real membership rather than given a TEMP one.
                        addNewMessageAryToGroup(newMessageAry, tempGroup);
                    }
                    // Drops stored groups whose local IDs were not collected in this snapshot.
                    groupMessageSQLiteHandler.removeNotExistGroups(existingAppMessageGroupIDs);

                    groupMessageSQLiteHandler.setTransactionSuccessful();

                    // Set only after every step succeeded, so the listener's success branch
                    // implies the transaction was marked successful.
                    isSuccess = true;

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    groupMessageSQLiteHandler.endTransaction();
                    groupMessageSQLiteHandler.close();
                }

                return isSuccess;
            }
            @Override
            protected void onPostExecute(Boolean isSuccess) {
                // Runs on the main thread, so listeners may touch the UI directly.
                if(isSuccess){
                    updateGroupInfoListener.onUpdateGroupInfoSuccess();
                }else{
                    updateGroupInfoListener.onUpdateGroupInfoFail();
                }
            }
        }.execute();
    }


    //--------------> HANDLE GROUP message attachments <---------------------------------------------
    public void getGroupMessageAttachments(final MessageGroup messageGroup, ArrayList<GroupMessage> groupMessages){
        // Asks the server for the files attached to the given messages of one group.
        // JsonWriterHandler builds the body, and the response is handled off the main thread by
        // handleGetGroupMessageAttachmentsResult.
        JSONObject jsonRequest = (new JsonWriterHandler()).buildGetGroupMessageAttachmentsRequest(
                userInfo,
                messageGroup,
                groupMessages
        );

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                groupMessageApiPath,
                jsonRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject responseObject) {
                        handleGetGroupMessageAttachmentsResult(responseObject, messageGroup);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Null-checked because the attachments listener has no default.
                if (getAttachmentsListener != null) {
                    getAttachmentsListener.onGetAttachmentsFail();
                }
            }
        });
        // Shares the "group message" tag with sendErrorLogToServer, so the queue can address both
        // kinds of request by one tag.
        jsonObjectRequest.setTag("group message");
        int socketTimeout = 60000;
        // Starts at 60000 ms with Volley's default retry count and backoff multiplier. With the
        // library defaults of one retry and multiplier 1, a slow server gets a 60 s attempt and
        // then a 120 s one.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);

        // Queued through the request queue that AudioPlayer's singleton exposes.
        AudioPlayer.getInstance(applicationContext).addToRequestQueue(jsonObjectRequest);
    }
    /**
     * AttachmentAry is an object keyed by server message ID. Each entry's FileData is written as a
     * file, and its path is stored against the matching local message. Skipped entries do not
     * change the overall result.
     */
    private void handleGetGroupMessageAttachmentsResult(final JSONObject responseObject, final MessageGroup messageGroup){
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean returnResult = false;
                try {
                    JSONObject methodResult = responseObject.getJSONObject("MethodResult");
                    JSONObject attachmentAry = methodResult.getJSONObject("AttachmentAry");

                    // Keys are server message IDs as strings; Integer.parseInt turns them back
                    // into numbers when the message is looked up.
                    Iterator<String> keys = attachmentAry.keys();

                    ImageHandler imageHandler = new ImageHandler();
                    // Both directories are obtained once, before the loop, and reused for every
                    // entry.
                    File imageDirectory = imageHandler.createEClassImageDir();
                    File audioDirectory = AudioRecordHelper.createEClassAudioDir();

                    ArrayList<String> imagePathArrayList = new ArrayList<String>(); //for media scanning

                    while (keys.hasNext()) {
                        String messageIDString = keys.next();

                        JSONObject attachmentJsonObject = null;
                        // An entry whose value is not a JSON object is logged and skipped, so it
                        // does not fail the whole response.
                        try {
                            attachmentJsonObject = attachmentAry.getJSONObject(messageIDString);
                        } catch (JSONException e) {
                            GlobalFunction.showLog("i", "attachment_not_exist", "here");
                        }

                        if (attachmentJsonObject == null) {
                            continue;
                        }
                        // A missing FileData, FileExt or FileName throws here and only skips that
                        // one entry.
                        try {
                            String fileDataString = attachmentJsonObject.getString("FileData");
                            String fileExtString = attachmentJsonObject.getString("FileExt");
                            String fileNameString = attachmentJsonObject.getString("FileName");
                            GlobalFunction.showLog("i", "Attachment_name", fileNameString);
                            GlobalFunction.showLog("i", "Attachment_extension", fileExtString);

                            String mediaType;
                            Bitmap.CompressFormat compressFormat = null;
                            // Extensions match case-insensitively. For example, ".JPEG" becomes
                            // image type "I" with JPEG compression, ".m4a" becomes audio type "A",
                            // and ".pdf" becomes "T", which writes no file and changes nothing in
                            // the database.
                            boolean isFileValid = true;
                            if (fileExtString.equalsIgnoreCase(".png")) {
                                mediaType = "I"; //image
                                compressFormat = Bitmap.CompressFormat.PNG;
                            } else if (fileExtString.equalsIgnoreCase(".jpg")
                                    || fileExtString.equalsIgnoreCase(".jpeg")) {
                                mediaType = "I"; //image
                                compressFormat = Bitmap.CompressFormat.JPEG;
                            } else if(fileExtString.equalsIgnoreCase(".m4a")){
                                mediaType = "A"; //audio
                            }else{
                                mediaType = "T";
                                isFileValid = false;
                            }

                            if(isFileValid){
                                String fileFullPath = "";

                                if (mediaType.equals("I")){

                                    // The name and extension are joined directly: FileName "photo"
                                    // with FileExt ".png" gives <imageDir>/photo.png.
                                    fileFullPath = imageDirectory.getAbsolutePath() + "/" + fileNameString + fileExtString;
                                    // A FileName containing ".." segments that resolve outside the
                                    // image directory makes the entry skip, before anything is
                                    // written.
                                    if (!isInsideDirectory(imageDirectory, fileFullPath)) {
                                        continue;
                                    }
                                    // Added before the exists check, so images that are already on
                                    // disk are scanned again as well.
                                    imagePathArrayList.add(fileFullPath); //for media scanning
                                    // An existing file is never rewritten, but its path is still
                                    // linked to the message below.
                                    Boolean isFileExist = (new File(fileFullPath)).exists();
                                    if (isFileExist) {
                                        GlobalFunction.showLog("i", "create_image_file", "image already exist");
                                    }else{
                                        FileOutputStream fileOutputStream = null;
                                        try {
                                            GlobalFunction.showLog("i", "create_image_file", fileFullPath);

                                            fileOutputStream = new FileOutputStream(fileFullPath);
                                            Bitmap imageBitmapByString = imageHandler.StringToBitmap(fileDataString);
                                            // Decodes FileData into a Bitmap and re-encodes it at
                                            // quality 100; PNG is lossless, so Android ignores the
                                            // quality there.
                                            imageBitmapByString.compress(
                                                    compressFormat
                                                    , 100
                                                    , fileOutputStream
                                            );
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // Deletes a partly written file and skips the entry,
                                            // so no database row points at a broken image.
                                            new File(fileFullPath).delete();
                                            continue;
                                        } finally {
                                            try {
                                                if (fileOutputStream != null) {
                                                    fileOutputStream.close();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } else if (mediaType.equals("A")) {
                                    // Audio files take the same path checks as images but are not
                                    // added to the media-scan list.
                                    fileFullPath = audioDirectory.getAbsolutePath() + "/" + fileNameString + fileExtString;
                                    if (!isInsideDirectory(audioDirectory, fileFullPath)) {
                                        continue;
                                    }
                                    Boolean isFileExist = (new File(fileFullPath)).exists();
                                    if (isFileExist) {
                                        GlobalFunction.showLog("i", "create_audio_file", "audio already exist");
                                    }else {
                                        try {
                                            GlobalFunction.showLog("i", "create_audio_file", fileFullPath);
                                            // AudioRecordHelper writes the received FileData
                                            // string to fileFullPath.
                                            AudioRecordHelper.stringToFile(fileDataString, fileFullPath);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            new File(fileFullPath).delete();
                                            continue;
                                        }
                                    }
                                }

                                // Each attachment gets its own open, transaction and close cycle,
                                // so attachments linked earlier stay recorded even if a later
                                // entry is skipped.
                                groupMessageSQLiteHandler.open(groupMessageSQLiteHandler.getSecretKey());
                                groupMessageSQLiteHandler.beginTransaction();

                                // Looks up the message by local group ID and server message ID. If
                                // no such message is stored, the file stays on disk with no link.
                                GroupMessage message = groupMessageSQLiteHandler.getGroupMessage(messageGroup.getAppMessageGroupID(), Integer.parseInt(messageIDString));
                                if (message != null) {
                                    String existingAttachmentPath = groupMessageSQLiteHandler.getAttachmentPath(message.getAppGroupMessageID());
                                    // Upserts the single attachment path kept for each message.
                                    if (existingAttachmentPath == null) { //add new attachment
                                        groupMessageSQLiteHandler.addAttachment(fileFullPath, message.getAppGroupMessageID());
                                    } else { //update existing attachment
                                        groupMessageSQLiteHandler.updateAttachment(fileFullPath, message.getAppGroupMessageID());
                                    }
                                }

                                groupMessageSQLiteHandler.setTransactionSuccessful();
                                groupMessageSQLiteHandler.endTransaction();
                                groupMessageSQLiteHandler.close();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Copies the collected image paths into the array that scanFile takes; with no
                    // images it passes an empty array.
                    String[] pathAry = new String[imagePathArrayList.size()];
                    for(int i = 0 ; i < imagePathArrayList.size() ; i++){
                        pathAry[i] = imagePathArrayList.get(i);
                    }

                    // Asks Android's media scanner to index the saved images. A null MIME type
                    // array lets the scanner infer types from the file extensions.
                    MediaScannerConnection.scanFile(applicationContext,
                            pathAry, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                    GlobalFunction.showLog("i", "attachment_scanned_path", path);
                                }
                            });

                    // True even when single entries were skipped; false only when MethodResult or
                    // AttachmentAry is missing or is not an object.
                    returnResult = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return returnResult;
            }
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                // Calls getAttachmentsListener directly, so setGetAttachmentsListener must have
                // run before a response arrives.
                if(result){
                    getAttachmentsListener.onGetAttachmentsSuccess();
                }else{
                    getAttachmentsListener.onGetAttachmentsFail();
                }
            }
        }.execute();
    }


    // <-------------- UTILITIES ------------------------------------------->
    private static boolean isInsideDirectory(File directory, String filePath) {
        // Canonical paths resolve ".." and symbolic links. The trailing separator stops a sibling
        // such as "<dir>X/file" from matching the prefix. For example, directory /a/img and file
        // /a/img/../x.png give /a/x.png, which does not start with /a/img/, so the result is
        // false.
        try {
            String basePath = directory.getCanonicalPath() + File.separator;
            return new File(filePath).getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            // If the paths cannot be resolved, the file is treated as outside the directory.
            return false;
        }
    }

    /**
     * Needs the caller to have opened the database and begun a transaction. A JSONException on any
     * message is thrown back to the caller, so the caller's whole batch fails rather than just
     * that message.
     */
    private void addNewMessageAryToGroup(JSONArray newMessageAry, MessageGroup group) throws JSONException{
        for(int l = 0 ; l<newMessageAry.length() ; l++) {
            JSONObject newMessageJsonObject = newMessageAry.getJSONObject(l);
            int messageID = newMessageJsonObject.getInt("MessageID");
            String messageContentEncoded = newMessageJsonObject.getString("Content");
            // Message content is Base64 encoded like group names and is decoded with the platform
            // default charset.
            String messageContent = new String(Base64.decode(messageContentEncoded, Base64.DEFAULT));
            String recordType = newMessageJsonObject.getString("RecordType");
            int senderID = newMessageJsonObject.getInt("IntranetUserID");
            String dateInputString = newMessageJsonObject.getString("DateInput");
            Date dateInput = groupMessageSQLiteHandler.stringToDate(dateInputString);

            GroupMessageUserInfo senderInfo = groupMessageSQLiteHandler.getUserInfoByIntranetUserIDAndSchoolCode(senderID, userInfo.getSchoolCode());

            // An unknown sender gets a placeholder user with record type "TEMP" and names built
            // from the ID, for example senderID 42 gives "member (42)". A later full refresh that
            // lists the user overwrites these fields.
            if(senderInfo == null){
                GlobalFunction.showLog("i", "message_senderInfo", "senderInfo null");
                String tempInfoChineseName = "組員" + " (" + senderID + ")";
                String tempInfoEnglishName = "member" + " (" + senderID + ")";
                senderInfo = new GroupMessageUserInfo(tempInfoChineseName, tempInfoEnglishName, senderID, "TEMP", 0, userInfo.getSchoolCode());
                int senderAppUserInfoID = groupMessageSQLiteHandler.addUserInfo(senderInfo);
                senderInfo.setAppUserInfoID(senderAppUserInfoID);
            }else{
                GlobalFunction.showLog("i", "message_senderInfo", senderInfo.getAppUserInfoID() + ": " + senderInfo.getChineseName());
            }

            GroupMember sender = groupMessageSQLiteHandler.getGroupMember(group.getAppMessageGroupID(), senderInfo.getAppUserInfoID());

            // A sender without membership in this group gets a TEMP member row, so the message
            // always has a sender member ID to reference.
            if(sender == null){
                GlobalFunction.showLog("i", "message_sender", "sender null");
                sender = new GroupMember("TEMP", senderInfo.getAppUserInfoID(), group.getAppMessageGroupID());
                int senderAppMemberID = groupMessageSQLiteHandler.addGroupMember(sender);
                sender.setAppGroupMemberID(senderAppMemberID);
            }else{
                GlobalFunction.showLog("i", "message_sender", sender.getAppGroupMemberID() + ", " + sender.getMemberType());
            }

            GroupMessage message = groupMessageSQLiteHandler.getGroupMessage(group.getAppMessageGroupID(), messageID);
            // New messages are stored as read (1) only when the sender is this app user, and as
            // unread (0) otherwise.
            if(message == null){
                int readStatus = sender.getAppUserInfoID()==userInfo.getAppUserInfoID()? 1:0;
                message = new GroupMessage(messageID, messageContent, readStatus, recordType, dateInput, sender.getAppGroupMemberID(), group.getAppMessageGroupID());
                int appGroupMessageID = groupMessageSQLiteHandler.addGroupMessage(message);
                message.setAppGroupMessageID(appGroupMessageID);
            }else{
                message.setMessageContent(messageContent);
                message.setRecordType(recordType);
                message.setDateInput(dateInput);
                message.setAppMessageGroupID(group.getAppMessageGroupID());

                // If the stored sender is a different membership of type TEMP, that placeholder is
                // deleted before the message is pointed at the current sender, so stale
                // placeholders do not pile up.
                GroupMember currentSender = groupMessageSQLiteHandler.getGroupMember(message.getSenderAppMemberID());
                if(currentSender!=null && currentSender.getAppGroupMemberID()!=sender.getAppGroupMemberID()){
                    if(currentSender.getMemberType().equals("TEMP")){
                        groupMessageSQLiteHandler.removeGroupMember(currentSender);
                    }
                }
                message.setSenderAppMemberID(sender.getAppGroupMemberID());
                groupMessageSQLiteHandler.updateGroupMessage(message);
            }

            // After each message, the group's latest date is taken from the stored message that
            // getLatestGroupMessage returns, and the group row is written once per message.
            GroupMessage latestMessage = groupMessageSQLiteHandler.getLatestGroupMessage(group.getAppMessageGroupID());
            if(latestMessage!=null){
                Date latestMessageDate = latestMessage.getDateInput();
                group.setLatestMessageDate(latestMessageDate);
            }

            groupMessageSQLiteHandler.updateMessageGroup(group);
        }
    }


    // <-------------- INCOMING DATA HANDLER of GROUP MESSAGE -------------> //
    public String parseIncomeData(String dataString){
        // Returns the RequestMethod string, or null when dataString is not JSON or lacks
        // MethodResult or RequestMethod. Only two methods start any work, and that work runs
        // asynchronously, so the method returns before any database writes finish.
        String requestMethod = null;
        try {
            JSONObject data = new JSONObject(dataString);

            requestMethod = data.getJSONObject("MethodResult").getString("RequestMethod");
            if(requestMethod.equals("getAppGroupListViewData")){
                handleGetUpdatedGroupInfoResponse(data);
            }else if(requestMethod.equals("sendMessageToDevice")){
                handleMessageToDevice(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestMethod;
    }
    /**
     * Adds pushed messages to one stored group. This payload uses the keys "MessageGroupId" and
     * "newMessageAry", which differ in case from the snapshot's "NewMessageAry".
     */
    public void handleMessageToDevice(final JSONObject responseObject){
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                Boolean isSuccess = false;
                try {
                    groupMessageSQLiteHandler.open(groupMessageSQLiteHandler.getSecretKey());
                    groupMessageSQLiteHandler.beginTransaction();

                    GlobalFunction.showLog("i", "group list response", responseObject.toString());
                    JSONObject methodResult = responseObject.getJSONObject("MethodResult");

                    int messageGroupId = methodResult.getInt("MessageGroupId");
                    JSONArray newMessageAry = methodResult.getJSONArray("newMessageAry");

                    MessageGroup messageGroup = groupMessageSQLiteHandler.getMessageGroup(messageGroupId, userInfo.getSchoolCode(), userInfo.getAppUserInfoID());

                    // A group not stored locally leaves the database untouched and reports fail.
                    if(messageGroup!=null){
                        addNewMessageAryToGroup(newMessageAry, messageGroup);
                        isSuccess = true;
                    }

                    // Marked successful even when no group matched, since nothing was written in
                    // that case.
                    groupMessageSQLiteHandler.setTransactionSuccessful();

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    groupMessageSQLiteHandler.endTransaction();
                    groupMessageSQLiteHandler.close();
                }

                return isSuccess;
            }
            @Override
            protected void onPostExecute(Boolean isSuccess) {
                // isSuccess starts as false and is never null, so unboxing it here is fine.
                if(isSuccess){
                    onReceiveMessageListener.onReceiveMessageSuccess();
                }else{
                    onReceiveMessageListener.onReceiveMessageFail();
                }
            }
        }.execute();
    }


    // <-------------- ERROR MESSAGE HANDLER --------------------------------------------->
    public void sendErrorLogToServer(String errorString){
        // Fire-and-forget: the outcome is only logged, and no listener is told.
        JSONObject jsonRequest = (new JsonWriterHandler()).buildLogGroupMessageErrorRequest(
                userInfo,
                errorString
        );

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                groupMessageApiPath,
                jsonRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject responseObject) {
                        // Only the log shows the server's response; nothing else reads it.
                        GlobalFunction.showLog("i", TAG, "sendErrorLogToServer: success");
                        GlobalFunction.showLog("i", TAG, "sendErrorLogToServer: " + responseObject.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalFunction.showLog("i", TAG, "sendErrorLogToServer: error");
            }
        });
        jsonObjectRequest.setTag("group message");
        int socketTimeout = 20000;///20 seconds
        // Uses the same default retry count and backoff multiplier as the attachment request,
        // starting from the shorter timeout.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);

        AudioPlayer.getInstance(applicationContext).addToRequestQueue(jsonObjectRequest);
    }




    /**
     * Replaces the no-op default; later refresh results go to the new listener.
     */
    public void setUpdateGroupInfoListener(UpdateGroupInfoListener updateGroupInfoListener) {
        this.updateGroupInfoListener = updateGroupInfoListener;
    }
    /**
     * Has no default listener, so it must be set before any attachment response is processed.
     */
    public void setGetAttachmentsListener(GetAttachmentsListener getAttachmentsListener){
        this.getAttachmentsListener = getAttachmentsListener;
    }
    /**
     * Replaces the no-op default; it is called after each pushed message batch.
     */
    public void setOnReceiveMessageListener(OnReceiveMessageListener onReceiveMessageListener) {
        this.onReceiveMessageListener = onReceiveMessageListener;
    }
}
