/*
 * Turns a JSON array of push notices into local message rows off the main thread, then refreshes
 * the owning PushMessageFragment. doInBackground reads the first count entries and expands each
 * into one PushMessage per related student. It sorts them into inserts or updates by whether the
 * fragment's message store already holds that reference for that student, writes both batches, and
 * stamps the sync time in preferences. onPostExecute then calls fetchAllMessages on success or
 * reload when parsing failed.
 */
package app.notification;

import app.model.PushMessage;

import android.os.AsyncTask;


import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model2.AppUtils;

public final class NoticeParseTask
        extends AsyncTask {
    public final PushMessageFragment owner;
    /**
     * Number of entries read from items; it is the loop bound instead of items.length(), so a
     * count larger than the array makes getJSONObject throw and the whole batch is dropped.
     */
    public final int count;
    public final JSONArray items;
    /**
     * Preferences key under which the completion time is written after a successful run.
     */
    public final String timestampKey;

    public NoticeParseTask(PushMessageFragment owner, int count, JSONArray items, String timestampKey) {
        this.owner = owner;
        this.count = count;
        this.items = items;
        this.timestampKey = timestampKey;
    }

    @Override
    public Object doInBackground(Object[] params) {
        PushMessageFragment fragment = this.owner;
        ArrayList newMessages = new ArrayList();
        ArrayList updateMessages = new ArrayList();

        try {
            for (int i = 0; i < this.count; i++) {
                // Fields read here with getString, getInt or getJSONArray are required: if any is
                // missing, the JSONException escapes to the outer catch, nothing is written and
                // the task returns null.
                JSONObject obj = this.items.getJSONObject(i);
                String content = obj.getString("content");
                String title = obj.getString("title");
                // CategoryID is optional and becomes -1 when absent.
                int categoryId = obj.optInt("CategoryID", -1);
                int messageId = obj.getInt("referenceId");
                Timestamp timestamp = AppUtils.parseTimestamp(obj.getString("notifyDateTime"));
                JSONArray studentIds = obj.getJSONArray("relatedStudentIdAry");

                String fromModule = "";
                String moduleRecordId = "";
                String attachmentUrl = "";
                // These three share one try, so the first missing key stops the rest: without
                // moduleRecordID, fromModule keeps its value but attachmentUrl stays empty even if
                // present.
                try {
                    fromModule = obj.getString("fromModule");
                    moduleRecordId = obj.getString("moduleRecordID");
                    attachmentUrl = obj.getString("attachmentUrl");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                int notedResponse = 0;
                try {
                    String noted = obj.getString("responseNoted");
                    // This flag and those below count as set only for the exact string "1"; "0",
                    // "true" or a missing key all give 0.
                    notedResponse = noted.equals("1") ? 1 : 0;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A missing or unparsable responseNotedTime leaves responseTime null.
                Date responseTime = null;
                try {
                    String notedTime = obj.getString("responseNotedTime");
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    responseTime = sdf.parse(notedTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                int important = 0;
                try {
                    String val = obj.getString("ImportantMessage");
                    important = val.equals("1") ? 1 : 0;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                int starred = 0;
                try {
                    String val = obj.getString("Starred");
                    starred = val.equals("1") ? 1 : 0;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                int pinned = 0;
                try {
                    String val = obj.getString("Pinned");
                    pinned = val.equals("1") ? 1 : 0;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String meetingUrl = "";
                try {
                    meetingUrl = obj.getString("MeetingUrl");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String fileAttachmentUrl = "";
                try {
                    fileAttachmentUrl = obj.getString("FileAttachmentUrl");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String fileName = "";
                try {
                    fileName = obj.getString("FileName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                int studentCount = studentIds.length();
                // An empty relatedStudentIdAry yields no rows for that notice; two notices with
                // three student ids each produce six PushMessage objects.
                if (studentCount > 0) {
                    for (int j = 0; j < studentCount; j++) {
                        int rawStudentId = studentIds.getInt(j);
                        // Server student ids are mapped to local ids for the current app account
                        // before the existence check.
                        int mappedStudentId = fragment.accountStore.getStudentId(rawStudentId, fragment.account.appAccountId);

                        long existing = fragment.messageStore.countByReference(messageId, mappedStudentId);
                        // Both branches build the same PushMessage and differ only in the batch
                        // they join, so a new field must be passed in both.
                        if (existing == 0) {
                            PushMessage msg = new PushMessage(mappedStudentId, fragment.schoolCode,
                                    messageId, title, content, timestamp,
                                    fromModule, moduleRecordId,
                                    attachmentUrl, notedResponse, responseTime,
                                    important, pinned, starred, meetingUrl,
                                    fileAttachmentUrl, fileName, categoryId);
                            newMessages.add(msg);
                        } else {
                            PushMessage msg = new PushMessage(mappedStudentId, fragment.schoolCode,
                                    messageId, title, content, timestamp,
                                    fromModule, moduleRecordId,
                                    attachmentUrl, notedResponse,
                                    responseTime, important, pinned, starred,
                                    meetingUrl, fileAttachmentUrl, fileName, categoryId);
                            updateMessages.add(msg);
                        }
                    }
                }
            }

            // Batches are written only after every entry has parsed, so a failure part way leaves
            // the store untouched.
            if (!newMessages.isEmpty()) {
                fragment.messageStore.insertMessages(newMessages);
            }
            if (!updateMessages.isEmpty()) {
                fragment.messageStore.updateMessages(updateMessages);
            }

            Date now = new Date();
            String formatted = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now);
            // commit() writes synchronously on this worker thread; Locale.US keeps the stamp in
            // ASCII digits whatever the device locale.
            fragment.prefs.edit().putString(this.timestampKey, formatted).commit();

            return Boolean.TRUE;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        // The list's screen is touched on the main thread only.
        if (result != null) owner.fetchAllMessages(); else owner.reload();
    }
}
