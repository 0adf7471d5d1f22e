/*
 * Receives Firebase Cloud Messaging callbacks. A refreshed token is passed to PushTokenHelper.
 * Each data message is either shown at once as a group notification, or turned into stored
 * PushMessage rows and then shown. For the stored path, EClassDatabase supplies every account
 * saved on the device and its parent mapping, PushMessageDb is checked for references already
 * stored, and new rows go in as one batch. Any JSONException on that path stops storage and
 * suppresses the notification. After that, a notification object is built from the raw bundle when
 * the message carries notification params.
 */
package com.ralravik.eclass.includes.pushservices.fcm;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.PushMessageDb;
import app.core.EClassDatabase;

import com.google.firebase.messaging.FirebaseMessagingService;

import com.google.firebase.messaging.NotificationParams;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Objects;

import pushnotification.PushNotificationHelper;
import notifications.PushTokenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.AccountInfo;
import app.model.LocalizedOption;
import app.model.PushMessage;

import com.google.firebase.messaging.RemoteMessage;

import app.model2.AppUtils;

/**
 * Both callbacks are final, so a subclass cannot change how tokens or messages are handled.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public final void onNewToken(String refreshedToken) {
        // Firebase calls this whenever the registration token changes, and the token is forwarded
        // unchanged.
        PushTokenHelper.updateToken(this, refreshedToken);
    }

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload
        boolean convertSuccess = true;

        // A message with an empty data map skips both the storage and the notification steps and
        // goes straight to the notification-payload handling below.
        if (remoteMessage.getData().size() > 0) {

            Objects.toString(remoteMessage.getData());
            // The JSON is built from a string map, so every value starts as text; ExtraJson
            // therefore has to be parsed a second time from its string, and the flags are compared
            // as text.
            JSONObject jsonObject = new JSONObject(remoteMessage.getData());
            // Group messages bypass the database entirely: no per-account rows are written for
            // them.
            if (PushNotificationHelper.isGroupMessage(jsonObject)) {
                PushNotificationHelper.showNotification(this, jsonObject);
            } else {
                try {

                    EClassDatabase dbHelper = new EClassDatabase(this);
                    PushMessageDb databaseManager = new PushMessageDb(this, 3);
                    ArrayList<AccountInfo> intranetRecipient = dbHelper.getAllAccounts();
                    ArrayList<PushMessage> insertBatchMessageList = new ArrayList<>();

                    // Extracting fields from JSON
                    String messageTitle = AppUtils.htmlToPlainTextWithBreaks(jsonObject.getString("MessageTitle"));
                    // MessageTitle, MessageContent, ApiVersion, ExtraJson, SchoolCode, UserMapping
                    // and IntranetReferenceID are required; a missing one throws JSONException,
                    // which drops the whole batch. CategoryID alone falls back to -1.
                    String messageContent = AppUtils.htmlToPlainTextWithBreaks(jsonObject.getString("MessageContent"));
                    int apiVersion = jsonObject.getInt("ApiVersion");
                    JSONObject extraJson = new JSONObject(jsonObject.getString("ExtraJson"));
                    String schoolCode = extraJson.getString("SchoolCode");
                    JSONObject userMapping = extraJson.getJSONObject("UserMapping");
                    int categoryId = extraJson.optInt("CategoryID", -1);
                    int intranetId = extraJson.getInt("IntranetReferenceID");
                    // Receipt time is the default; if parsing NotifyDateTime throws, the exception
                    // is only logged and receipt time is kept.
                    Timestamp notifyDateTime = new Timestamp(System.currentTimeMillis());
                    try {
                        if (extraJson.has("NotifyDateTime")) {
                            notifyDateTime = AppUtils.parseTimestamp(extraJson.getString("NotifyDateTime"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // Optional text fields default to empty strings, so stored rows hold "" rather
                    // than null when the key is absent.
                    String fromModule = "";
                    if (extraJson.has("FromModule"))
                        fromModule = extraJson.getString("FromModule");

                    String moduleRecordID = "";
                    if (extraJson.has("ModuleRecordID"))
                        moduleRecordID = extraJson.getString("ModuleRecordID");

                    String attachmentUrl = "";
                    if (extraJson.has("AttachmentUrl"))
                        attachmentUrl = extraJson.getString("AttachmentUrl");


                    // A flag is true only for the exact string "1"; values such as "true" or "01"
                    // leave it false.
                    boolean isImportant = false;
                    if (extraJson.has("ImportantMessage"))
                        isImportant = extraJson.getString("ImportantMessage").equals("1");
                    boolean isStarred = false;
                    if (extraJson.has("Starred"))
                        isStarred = extraJson.getString("Starred").equals("1");
                    boolean isPinned = false;
                    if (extraJson.has("Pinned"))
                        isPinned = extraJson.getString("Pinned").equals("1");

                    String meetURL = "";
                    if (extraJson.has("MeetingUrl"))
                        meetURL = extraJson.getString("MeetingUrl");

                    String fileAttachmentURlList = "";
                    if (extraJson.has("FileAttachmentUrl"))
                        fileAttachmentURlList = extraJson.getString("FileAttachmentUrl");

                    String fileNameJson = "";
                    if (extraJson.has("FileName"))
                        fileNameJson = AppUtils.htmlToPlainTextWithBreaks(extraJson.getString("FileName"));

                    // The local broadcast is sent before recipients are matched, so app listeners
                    // receive it even if no row is stored or a later field fails to parse.
                    if (fromModule != null && fromModule.equals("changePwd")){
                        // Change Password
                        Intent intent = new Intent("ChangePwdIntent");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    }

                    // For each saved account, the code works out the key under which UserMapping
                    // lists that account's students.
                    for (int index = 0; index < intranetRecipient.size(); index++) {
                        AccountInfo studentEbRecord = intranetRecipient.get(index);

                        String recorderRecordID = null;
                        // From ApiVersion 2 on, the UserMapping key is the user id of this
                        // account's parent. Older payloads key it by the account's login. An
                        // account with no parent is skipped.
                        if (apiVersion >= 2) {
                            LocalizedOption userParentMappedRecord = dbHelper.getParentByAccount(studentEbRecord.appAccountId);
                            if (userParentMappedRecord != null) {
                                recorderRecordID = String.valueOf(userParentMappedRecord.id);
                            }
                        }else{
                            recorderRecordID = studentEbRecord.userLogin;
                        }

                        // current intranet student's parent is in array
                        if (studentEbRecord.schoolCode.equals(schoolCode)
                                && (recorderRecordID != null)
                                && (userMapping != null && userMapping.opt(recorderRecordID) != null)) {
                            // The mapped value must be a JSON array of ints. For example, with
                            // ApiVersion 2 and UserMapping {"55":[101,102]}, an account whose
                            // parent id is 55 yields two candidate rows, one for each of 101 and
                            // 102.
                            JSONArray jsonArray = userMapping.getJSONArray(recorderRecordID);
                            // The account id is passed as the second argument of the student
                            // lookup.
                            int recipientType = studentEbRecord.appAccountId;
                            if (jsonArray.length() != 0) {
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    // Each intranet id from the payload is translated into the
                                    // local student id for this account before the duplicate
                                    // check.
                                    int IntranetParentID = dbHelper.getStudentId(jsonArray.getInt(j), recipientType);
                                    // Not save in db any already received msg
                                    if (databaseManager.countByReference(intranetId, IntranetParentID) == 0L) {
                                        // The 0 and null arguments are the same for every new
                                        // message, and the booleans are stored as 1 or 0.
                                        PushMessage newMessage = new PushMessage(IntranetParentID,
                                                schoolCode,
                                                intranetId,
                                                messageTitle,
                                                messageContent,
                                                notifyDateTime,
                                                fromModule,
                                                moduleRecordID,
                                                attachmentUrl,
                                                0,
                                                null,
                                                isImportant ? 1 : 0,
                                                isPinned ? 1 : 0,
                                                isStarred ? 1 : 0,
                                                meetURL, fileAttachmentURlList, fileNameJson, categoryId);
                                        insertBatchMessageList.add(newMessage);
                                    }
                                }
                            }
                        }
                    }

                    // The insert runs only when at least one row is new, and it is a single call
                    // for the whole batch.
                    if (!insertBatchMessageList.isEmpty()) {
                        databaseManager.insertMessages(insertBatchMessageList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    convertSuccess = false;
                }
                // The notification is shown whenever parsing succeeded, even if every recipient
                // was skipped or already stored.
                if (convertSuccess) {
                    PushNotificationHelper.showNotification(this, jsonObject);
                }
            }
        }
        // Check if message contains a notification payload
        RemoteMessage.Notification notification = remoteMessage.notification;
        Bundle bundle = remoteMessage.bundle;
        {
            // When the message has no notification object but its bundle holds notification
            // params, one is built from the bundle and set on the message.
            if (notification == null && NotificationParams.isNotification(bundle)) {
                remoteMessage.notification =
                        new RemoteMessage.Notification(new NotificationParams(bundle));
            }
        }
        // This step runs for every message, after any data handling. It goes ahead only when a
        // notification object exists or was just built from the bundle.
        if (remoteMessage.notification
                != null) {
            RemoteMessage.Notification notification1 = remoteMessage.notification;
            {
                if (notification1 == null && NotificationParams.isNotification(bundle)) {
                    remoteMessage.notification =
                            new RemoteMessage.Notification(new NotificationParams(bundle));
                }
            }
            String title = remoteMessage.notification
                    .title;
        }
    }


}
