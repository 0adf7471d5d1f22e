/*
 * Runs one of many background jobs on Android's AsyncTask. The integer taskType picks the branch
 * taken in doInBackground, onPostExecute and onProgressUpdate, and owner is cast to whatever
 * object that branch expects. Most jobs take a server response or a parsed JSON array and replace
 * one student's cached rows in a local SQLCipher database, deleting the old rows before inserting
 * the new ones; some then read the rows back. The shared data field carries input in and, for
 * several branches, the reloaded rows out, which onPostExecute copies into the owning fragment's
 * list and adapter on the main thread. Other branches post a request, read stored payments or
 * attendance, search message groups, or report a media player's position as progress.
 */
package app.background;

import com.android.volley.Response;
import album.AlbumPickerState;
import app.data.AppDataHelper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.core.EClassDatabase;
import app.core.GroupMessageDao;
import app.core.LeaveAttendanceDao;
import app.core.LocalDataStore;
import app.core.PushMessageDb;
import app.core.SurveyDao;
import app.core.TaskHolder;
import galmevo.GalmeVoMonthFragment;
import app.epayment.BadgeHelper;
import app.epayment.EPaymentFragment;
import app.epayment.PaymentRecordFragment;
import app.epayment.ToPayFragment;
import app.epayment.ToPayRefreshHandler;
import app.groupmessage.AudioMessageViewHolder;
import app.groupmessage.DialogController;
import app.groupmessage.GroupMessageListFragment;
import app.groupmessage.MessageViewHolder2;
import app.groupmessage.ResultListener;
import app.groupmessage.ViewStateCallback;
import app.groupmessage.VoiceMessageViewHolder;
import app.net.ToolbarHelper;
import app.home.HomeFragment;
import app.callback.ImageSelectCallback;
import app.ralrovio.RalroVioFragment;
import reprint.card.ReprintHistoryViewHolder;
import app.model.AccountInfo;
import app.model.Config;
import app.model.BilingualItem;
import app.model.BusLeaveRecord;
import app.model.Event;
import app.model.GroupTargetRecord;
import app.model.GroupUserInfo;
import app.model.LocalizedOption;
import app.model.LeaveRecord;
import app.model.RalroVio;
import app.model.MessageGroup;
import app.model.NoticeDetail;
import app.model.Report;
import app.model.Schedule;
import app.model.SchoolInfo;
import app.model.Survey;
import app.dispatch4.JsonModelParser;
import refresh.RefreshListener;
import app.request.EClassRequestBuilder;
import app.compat.ShapeAppearanceBuilder;
import app.store.SqliteStore;
import app.media.TextBuilder;
import app.util.StringUtils;
import app.model2.AppUtils;
import app.view.tree.TaggedWrapper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralravik.eclass.R;
import com.ralravik.eclass.announcement.AnnouncementFragment;
import com.ralravik.eclass.announcement.AnnouncementListFragment;
import com.ralravik.eclass.eSurvey.SurveyListFragment;
import com.ralravik.eclass.elibraryplus.BorrowedBooksFragment;
import com.ralravik.eclass.elibraryplus.BorrowedFragmentCallback;
import com.ralravik.eclass.elibraryplus.BorrowedLoadCallback;
import com.ralravik.eclass.elibraryplus.OutstandingPenaltyFragment;
import com.ralravik.eclass.elibraryplus.PenaltyLoadCallback;
import com.ralravik.eclass.elibraryplus.ReservedBooksFragment;
import com.ralravik.eclass.enotice.NoticeListFragment;
import com.ralravik.eclass.eschoolbus.ApplyLeaveListFragment;
import com.ralravik.eclass.eschoolbus.BabysitterListFragment;
import com.ralravik.eclass.includes.MyApplication;
import com.google.android.gms.internal.measurement.s0_2;
import com.google.android.gms.internal.measurement.OutlinedHelpers;

import cz.msebera.android.httpclient.client.ClientProtocolException;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Objects;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background task whose work and result handling depend on {@link #taskType}.
 */
public final class SyncTask extends AsyncTask {
    /**
     * Picks the branch in all three callbacks. Values 0 to 19 each have a case in doInBackground;
     * any other value runs the default badge sync there and does nothing in onPostExecute. Since
     * it is final, one instance serves exactly one job, and a value that does not match the class
     * of owner or data ends in a ClassCastException inside the branch.
     */
    public final int taskType;
    /**
     * Cast by each branch to the type it needs, for example a HomeFragment for 19 or a
     * MessageViewHolder2 for 18, and reached again in onPostExecute to update that object's views,
     * so it must match taskType.
     */
    public final Object owner;
    /**
     * Both input and output of the job. Branches 0, 3, 10, 11 and 13 overwrite it in
     * doInBackground with a list that onPostExecute reads. Branches 2, 12 and 14 fill the list
     * from the constructor in place. It holds the record type for 4, a list to store for 5 and 9,
     * a JSON array for 1, the search keyword for 15, an Exception for 17, the MediaPlayer for 18,
     * and the response object handed to decryptResponse for 6, 7, 8, 16, 19 and the default.
     */
    public Object data;

    /**
     * General constructor for jobs whose input travels in data, such as a response to decrypt, a
     * keyword, a list or an Exception; the typed constructors at the end of the class fix taskType
     * and data for the remaining jobs.
     */
    public SyncTask(int taskType, Object owner, Object data) {
        this.taskType = taskType;
        this.owner = owner;
        this.data = data;
    }

    /**
     * Work of taskType 7. Decrypts the response in data and, when ReturnResult is "Y", parses the
     * ReservedBooks array for the holder's student and replaces that student's rows in
     * elibrary_plus_reserved_info. The Boolean result is FALSE when ReturnResult is anything else
     * or a JSON lookup fails, and TRUE otherwise; onPostExecute case 7 starts the same reload in
     * both outcomes.
     */
    private final Object syncReservedBooks(Object[] params) {
        Boolean result = Boolean.TRUE;
        // The loader held by the callback supplies every collaborator by cast: counter is the
        // decrypting helper, item the parser, containerView the student and typeLabel the store.
        ReprintHistoryViewHolder holder = ((PenaltyLoadCallback) owner).loader;
        JSONObject response = ((AppDataHelper) holder.counter).decryptResponse((JSONObject) data);
        response.toString();
        try {
            // getString throws JSONException when ReturnResult is absent, which lands in the catch
            // below and yields FALSE without touching the database.
            if (response.getString("ReturnResult").equals("Y")) {
                JSONArray jsonArray = response.getJSONObject("Result").getJSONArray("ReservedBooks");
                JsonModelParser parser = (JsonModelParser) holder.item;
                BilingualItem student = (BilingualItem) holder.containerView;
                parser.getClass();
                ArrayList list = JsonModelParser.parseReservedBooks(jsonArray, student);
                SqliteStore store = (SqliteStore) holder.typeLabel;
                String[] whereArgs = new String[1];
                // The student's typeCode is the AppStudentID key, so only this student's reserved
                // books are deleted; other students' rows stay.
                int studentId = ((BilingualItem) holder.containerView).typeCode;
                store.openDatabase();
                SQLiteDatabase database = store.database;
                whereArgs[0] = String.valueOf(studentId);
                // The delete comes after all JSON lookups, so a response missing Result or
                // ReservedBooks throws before it and the old rows survive; an empty ReservedBooks
                // array, by contrast, deletes them and inserts nothing.
                database.delete("elibrary_plus_reserved_info", "AppStudentID = ?", whereArgs);
                SqliteStore.flushDatabase();
                // Each parsed report is inserted on its own call, in list order.
                for (Report report : (ArrayList<Report>) list) {
                    ((SqliteStore) holder.typeLabel).insertReservedBook(report);
                }
            } else {
                result = Boolean.FALSE;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = Boolean.FALSE;
        }
        return result;
    }

    /**
     * Work of taskType 8. Same shape as the reserved-books sync but for
     * elibrary_plus_outstanding_penalty_info, and it also records the overall penalty in the
     * MyPrefsFile preferences. onPostExecute case 8 reloads the penalty list and calls
     * updateOverallPenalty whatever the Boolean result is.
     */
    private final Object syncOutstandingPenalties(Object[] params) {
        Boolean result = Boolean.TRUE;
        ReprintHistoryViewHolder holder = ((BorrowedFragmentCallback) owner).loader;
        JSONObject response = ((AppDataHelper) holder.counter).decryptResponse((JSONObject) data);
        response.toString();
        try {
            if (response.getString("ReturnResult").equals("Y")) {
                JSONObject jsonObject = response.getJSONObject("Result");
                // The JSON double is narrowed to float because SharedPreferences stores only
                // float, so very large or finely divided amounts lose precision.
                float overallPenalty = (float) jsonObject.getDouble("OverallOutstandingPenalty");
                JSONArray jsonArray = jsonObject.getJSONArray("OutstandingPenalty");
                // The holder's dialogManager is cast to MyApplication only to obtain a Context for
                // the private MyPrefsFile preferences.
                SharedPreferences.Editor editor = ((MyApplication) holder.dialogManager).getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
                // The key prefixes the student's typeCode, so each student keeps its own total; a
                // typeCode of 42 writes "42_OverallOutstandingPenalty".
                editor.putFloat(((BilingualItem) holder.containerView).typeCode + "_OverallOutstandingPenalty", overallPenalty);
                // apply writes to disk asynchronously; the in-memory value is visible to later
                // reads straight away.
                editor.apply();
                JsonModelParser parser = (JsonModelParser) holder.item;
                BilingualItem student = (BilingualItem) holder.containerView;
                parser.getClass();
                ArrayList list = JsonModelParser.parseOutstandingPenalties(jsonArray, student);
                SqliteStore store = (SqliteStore) holder.typeLabel;
                String[] whereArgs = new String[1];
                int studentId = ((BilingualItem) holder.containerView).typeCode;
                store.openDatabase();
                SQLiteDatabase database = store.database;
                whereArgs[0] = String.valueOf(studentId);
                // As with reserved books, the delete runs only after every JSON lookup succeeded,
                // so a failed lookup keeps the old penalties while the preference may already hold
                // the new total.
                database.delete("elibrary_plus_outstanding_penalty_info", "AppStudentID = ?", whereArgs);
                SqliteStore.flushDatabase();
                for (Schedule schedule : (ArrayList<Schedule>) list) {
                    ((SqliteStore) holder.typeLabel).insertPenalty(schedule);
                }
            } else {
                result = Boolean.FALSE;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = Boolean.FALSE;
        }
        return result;
    }

    /**
     * Work of taskType 10. Turns the owner's JSON array into BusLeaveRecord objects, deletes the
     * student's rows in school_bus_apply_leave, inserts the new ones in one multi-row INSERT and
     * reads them back newest first into data. It returns null; onPostExecute case 10 takes its
     * list from data, not from the return value.
     */
    private final Object syncBusLeaveRecords(Object[] params) {
        s0_2 holder = (s0_2) owner;
        ApplyLeaveListFragment fragment = (ApplyLeaveListFragment) holder.c;
        JsonModelParser parser = fragment.loadingHelper;
        int studentId = fragment.student.typeCode;
        JSONArray jsonArray = (JSONArray) holder.b;
        parser.getClass();
        ArrayList list = new ArrayList<>();
        // Every date gets " 00:00:00" appended before parsing, so a plain "yyyy-MM-dd" value from
        // the server becomes midnight in the device's default time zone.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // The catch blocks sit outside the loop, so the first bad element stops parsing:
            // records built before it are kept and later ones are dropped.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Date date = format.parse(jsonObject.getString("date") + " 00:00:00");
                Timestamp timestamp = new Timestamp(date.getTime());
                String reason = jsonObject.getString("reason");
                int busApplyLeaveId = jsonObject.getInt("busApplyLeaveID");
                int shift = jsonObject.getInt("shift");
                BusLeaveRecord record = new BusLeaveRecord();
                record.studentId = studentId;
                record.busApplyLeaveId = busApplyLeaveId;
                record.date = timestamp;
                record.reason = reason;
                record.shift = shift;
                list.add(record);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // data now holds the freshly parsed list; the JSON input came from the owner, not from
        // data.
        data = list;
        ApplyLeaveListFragment listFragment = (ApplyLeaveListFragment) holder.c;
        LeaveAttendanceDao dao = listFragment.requestCache;
        int appStudentId = listFragment.student.typeCode;
        dao.openDatabase();
        // The delete runs even when nothing was parsed, so an empty or unreadable array clears
        // this student's cached leave applications.
        String deleteSql = "DELETE FROM school_bus_apply_leave WHERE AppStudentID = " + appStudentId;
        dao.database.execSQL(deleteSql);
        LeaveAttendanceDao.releaseConnection();
        // With no records the insert and read-back are skipped and onPostExecute receives an empty
        // list.
        if (!((ArrayList) data).isEmpty()) {
            LeaveAttendanceDao insertDao = listFragment.requestCache;
            ArrayList records = (ArrayList) data;
            insertDao.openDatabase();
            Iterator iterator = records.iterator();
            // total and count decide where commas go: with three records a comma follows the first
            // and second tuples but not the third, giving "VALUES(...),(...),(...)".
            long total = records.size();
            String sql = "INSERT INTO school_bus_apply_leave(Date, Reason, Shift, BusApplyLeaveID, AppStudentID) VALUES";
            long count = 0L;
            while (iterator.hasNext()) {
                BusLeaveRecord record = (BusLeaveRecord) iterator.next();
                count += 1L;
                // Each pass builds on the whole statement so far and adds one parenthesised tuple.
                StringBuilder builder = TextBuilder.builderOf(sql, "('");
                builder.append(record.date);
                builder.append("','");
                ToolbarHelper.appendEscaped(builder, record.reason, "',");
                // The tuple order Date, Reason, Shift, BusApplyLeaveID, AppStudentID matches the
                // column list of the INSERT.
                sql = BuilderUtils.finishWithInt(builder.append(record.shift).append(",").append(record.busApplyLeaveId).append(","), record.studentId, ")");
                if (count < total) {
                    sql = StringUtils.concat(sql, ",");
                }
            }
            if (total > 0L) {
                insertDao.database.execSQL(sql);
            }
            LeaveAttendanceDao.releaseConnection();
            LeaveAttendanceDao queryDao = listFragment.requestCache;
            // The read-back filters on the fragment's studentId field, while the delete used
            // student.typeCode; each loaded record takes this id as its student id.
            int queryStudentId = listFragment.studentId;
            queryDao.openDatabase();
            ArrayList loaded = new ArrayList<>();
            // The Date column was written from Timestamp.toString, which has the form "yyyy-MM-dd
            // HH:mm:ss.f", so sorting the text descending puts the newest dates first.
            String query = OutlinedHelpers.surrounded(queryStudentId, "select * from school_bus_apply_leave WHERE AppStudentID = ", " ORDER BY Date DESC;");
            Cursor cursor = queryDao.database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    // AppSchoolBusApplyLeaveID is not among the inserted columns, so its value
                    // comes from the table itself.
                    int appLeaveId = cursor.getInt(cursor.getColumnIndex("AppSchoolBusApplyLeaveID"));
                    String dateText = ToolbarHelper.getColumnString(cursor, "Date");
                    // Reason text goes through the HTML-to-plain-text conversion that keeps line
                    // breaks before it reaches the record.
                    String reason = AppUtils.htmlToPlainTextWithBreaks(cursor.getString(cursor.getColumnIndex("Reason")));
                    DateFormat rowFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    new Date();
                    int busApplyLeaveId = 0;
                    int shift;
                    Timestamp timestamp;
                    // A failure reading either id leaves shift 0 and timestamp null; if
                    // BusApplyLeaveID itself fails, busApplyLeaveId also stays 0.
                    try {
                        busApplyLeaveId = cursor.getInt(cursor.getColumnIndex("BusApplyLeaveID"));
                        shift = cursor.getInt(cursor.getColumnIndex("Shift"));
                        try {
                            // DateFormat.parse(String) stops after the pattern and ignores
                            // trailing text, so the ".0" left by Timestamp.toString does not cause
                            // a failure.
                            Date date = rowFormat.parse(dateText);
                            timestamp = new Timestamp(date.getTime());
                        } catch (Exception e) {
                            e.printStackTrace();
                            timestamp = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        shift = 0;
                        timestamp = null;
                    }
                    loaded.add(new BusLeaveRecord(appLeaveId, queryStudentId, busApplyLeaveId, timestamp, reason, shift));
                } while (cursor.moveToNext());
            }
            cursor.close();
            LeaveAttendanceDao.releaseConnection();
            // data is replaced by the rows as stored, which is the list onPostExecute shows.
            data = loaded;
        } else {
            data = new ArrayList<>();
        }
        return null;
    }

    /**
     * Work of taskType 11. Parses the babysitter array into Config objects, replaces the student's
     * rows in school_bus_babysitter with one multi-row INSERT and reads them back in
     * AppBabySitterRecordID order into data. Config fields are reused as type = student id,
     * sequence = babySitterID, title = nameCh, subtitle = nameEn, body = duty, footer = tel and
     * status = busStatus.
     */
    private final Object syncBabysitters(Object[] params) {
        TaskHolder taskHolder = (TaskHolder) owner;
        BabysitterListFragment fragment = (BabysitterListFragment) taskHolder.second;
        JsonModelParser parser = fragment.loadingHelper;
        int studentId = fragment.student.typeCode;
        JSONArray jsonArray = (JSONArray) taskHolder.first;
        parser.getClass();
        ArrayList list = new ArrayList<>();
        try {
            // A missing key or wrong type stops the loop at that element; records built before it
            // are kept.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String nameCh = jsonObject.getString("nameCh");
                String nameEn = jsonObject.getString("nameEn");
                String duty = jsonObject.getString("duty");
                String tel = jsonObject.getString("tel");
                int babySitterId = jsonObject.getInt("babySitterID");
                int busStatus = jsonObject.getInt("busStatus");
                Config record = new Config();
                record.type = studentId;
                record.sequence = babySitterId;
                record.title = nameCh;
                record.subtitle = nameEn;
                record.body = duty;
                record.footer = tel;
                record.status = busStatus;
                list.add(record);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data = list;
        BabysitterListFragment listFragment = (BabysitterListFragment) taskHolder.second;
        LeaveAttendanceDao dao = listFragment.requestCache;
        int appStudentId = listFragment.student.typeCode;
        dao.openDatabase();
        // Runs whether or not anything was parsed, so an empty array clears the student's
        // babysitters.
        String deleteSql = "DELETE FROM school_bus_babysitter WHERE AppStudentID = " + appStudentId;
        dao.database.execSQL(deleteSql);
        LeaveAttendanceDao.releaseConnection();
        ((ArrayList) data).size();
        if (!((ArrayList) data).isEmpty()) {
            LeaveAttendanceDao insertDao = listFragment.requestCache;
            ArrayList records = (ArrayList) data;
            insertDao.openDatabase();
            Iterator iterator = records.iterator();
            long total = records.size();
            // Tuple order title, subtitle, body, footer, status, sequence, type lines up with
            // NameCh, NameEn, Duty, Tel, BusStatus, BabySitterID, AppStudentID.
            String sql = "INSERT INTO school_bus_babysitter(NameCh, NameEn, Duty, Tel, BusStatus, BabySitterID, AppStudentID) VALUES";
            long count = 0L;
            while (iterator.hasNext()) {
                Config record = (Config) iterator.next();
                count += 1L;
                StringBuilder builder = TextBuilder.builderOf(sql, "('");
                ToolbarHelper.appendEscaped(builder, record.title, "','");
                ToolbarHelper.appendEscaped(builder, record.subtitle, "','");
                ToolbarHelper.appendEscaped(builder, record.body, "','");
                ToolbarHelper.appendEscaped(builder, record.footer, "',");
                sql = BuilderUtils.finishWithInt(builder.append(record.status).append(",").append(record.sequence).append(","), record.type, ")");
                if (count < total) {
                    sql = StringUtils.concat(sql, ",");
                }
            }
            if (total > 0L) {
                insertDao.database.execSQL(sql);
            }
            LeaveAttendanceDao.releaseConnection();
            LeaveAttendanceDao queryDao = listFragment.requestCache;
            int queryStudentId = listFragment.studentId;
            queryDao.openDatabase();
            ArrayList loaded = new ArrayList<>();
            String query = OutlinedHelpers.surrounded(queryStudentId, "select * from school_bus_babysitter WHERE AppStudentID = ",
                    " ORDER BY AppBabySitterRecordID ASC;");
            Cursor cursor = queryDao.database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    cursor.getInt(cursor.getColumnIndex("AppBabySitterRecordID"));
                    // Only the Chinese name goes through htmlToPlainText; the other text columns
                    // are read through getColumnString.
                    String nameCh = AppUtils.htmlToPlainText(cursor.getString(cursor.getColumnIndex("NameCh")));
                    String nameEn = ToolbarHelper.getColumnString(cursor, "NameEn");
                    String duty = ToolbarHelper.getColumnString(cursor, "Duty");
                    String tel = ToolbarHelper.getColumnString(cursor, "Tel");
                    int babySitterId = 0;
                    int busStatus;
                    // If reading BabySitterID fails, both ids fall back to 0; if only BusStatus
                    // fails, babySitterId keeps its value and busStatus becomes 0.
                    try {
                        babySitterId = cursor.getInt(cursor.getColumnIndex("BabySitterID"));
                        busStatus = cursor.getInt(cursor.getColumnIndex("BusStatus"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        busStatus = 0;
                    }
                    Config record = new Config();
                    // Each loaded record takes the fragment's studentId as its type, matching the
                    // filter of the query.
                    record.type = queryStudentId;
                    record.sequence = babySitterId;
                    record.title = nameCh;
                    record.subtitle = nameEn;
                    record.body = duty;
                    record.footer = tel;
                    record.status = busStatus;
                    loaded.add(record);
                } while (cursor.moveToNext());
            }
            cursor.close();
            LeaveAttendanceDao.releaseConnection();
            data = loaded;
        } else {
            data = new ArrayList<>();
        }
        return null;
    }

    /**
     * Work of taskType 15. Searches the current user's message groups for the keyword in data and
     * returns the matching MessageGroup list, which onPostExecute case 15 puts in place of the
     * fragment's messages. For an individual group (GroupType 1) the keyword is matched against
     * member names, leaving out the current user's own membership row; for other groups (GroupType
     * 0) it is matched against the group name.
     */
    private final Object searchMessageGroups(Object[] params) {
        GroupMessageListFragment fragment = (GroupMessageListFragment) owner;
        int filterType = fragment.selectedTab;
        if (filterType != 0) {
            if (filterType == 1) {
            }
        } else {
        }
        GroupMessageDao dao = fragment.groupDatabase;
        GroupUserInfo user = fragment.userInfo;
        String intranetId = user.schoolCode;
        int userInfoId = user.id;
        // A language containing "en" switches both the name filter and the final sort column to
        // English; any other language uses the Chinese names.
        String language = AppUtils.getAppLanguage();
        dao.openDatabase();
        ArrayList list = new ArrayList<>();
        String nameColumn = language.contains("en") ? "t1.GroupEnglishName" : "t1.GroupChineseName";
        // The current user's id is placed between the two text pieces, once to exclude that user's
        // own membership when matching names of individual groups.
        String nameFilter = language.contains("en")
                ? OutlinedHelpers.surrounded(userInfoId, " AND ((t3.EnglishName LIKE ? AND t1.GroupType = 1 AND t2.AppUserInfoID != '",
                "') OR (t1.GroupEnglishName LIKE ? AND t1.GroupType = 0))")
                : OutlinedHelpers.surrounded(userInfoId, " AND ((t3.ChineseName LIKE ? AND t1.GroupType = 1 AND t2.AppUserInfoID != '",
                "') OR (t1.GroupChineseName LIKE ? AND t1.GroupType = 0))");
        // The joins yield one row per member, so GROUP BY collapses them to one row per group.
        // Rows are sorted by IsArchive ascending, then by LatestMessageDate as Unix seconds
        // descending (newest first), then by group name ascending.
        String sql = BuilderUtils.finishWithText(new StringBuilder("SELECT * FROM message_group as t1 INNER JOIN group_member as t2 On t1.AppMessageGroupID = t2.AppMessageGroupID INNER JOIN group_message_user_info as t3 On t2.AppUserInfoID = t3.AppUserInfoID WHERE t1.AppUserInfoID = '")
                .append(userInfoId).append("'").append(nameFilter)
                .append(" GROUP BY t1.AppMessageGroupID ORDER BY t1.IsArchive ASC, strftime('%s', t1.LatestMessageDate) DESC, "),
                nameColumn, " ASC");
        String[] selectionArgs = new String[2];
        StringBuilder builder = new StringBuilder("%");
        String keyword = (String) data;
        // Both placeholders get the same pattern with % on both sides, so the keyword "ab" becomes
        // "%ab%" and matches anywhere in a name; SQLite's LIKE ignores case only for ASCII
        // letters.
        selectionArgs[0] = BuilderUtils.finishWithText(builder, keyword, "%");
        selectionArgs[1] = BuilderUtils.concat3("%", keyword, "%");
        Cursor cursor = dao.database.rawQuery(sql, selectionArgs);
        // An empty result leaves the list empty and the fragment's list is then cleared.
        if (cursor.moveToFirst()) {
            do {
                int appMessageGroupId = cursor.getInt(cursor.getColumnIndex("AppMessageGroupID"));
                String groupChineseName = cursor.getString(cursor.getColumnIndex("GroupChineseName"));
                String groupEnglishName = cursor.getString(cursor.getColumnIndex("GroupEnglishName"));
                int groupId = cursor.getInt(cursor.getColumnIndex("GroupID"));
                Date latestMessageDate = GroupMessageDao.parseDate(cursor.getString(cursor.getColumnIndex("LatestMessageDate")));
                int communicationMode = cursor.getInt(cursor.getColumnIndex("CommunicationMode"));
                int groupType = cursor.getInt(cursor.getColumnIndex("GroupType"));
                int groupApiVersion = cursor.getInt(cursor.getColumnIndex("GroupApiVersion"));
                int groupUserType = cursor.getInt(cursor.getColumnIndex("GroupUserType"));
                int isAllowMemberReply = cursor.getInt(cursor.getColumnIndex("IsAllowMemberReply"));
                int isArchive = cursor.getInt(cursor.getColumnIndex("IsArchive"));
                int allowReplyTime = cursor.getInt(cursor.getColumnIndex("AllowReplyTime"));
                // userInfoId and intranetId come from the fragment's user rather than from the
                // row, since every group found belongs to that user.
                list.add(new MessageGroup(appMessageGroupId, groupChineseName, groupEnglishName, groupId, latestMessageDate,
                        userInfoId, intranetId, communicationMode, groupType, groupApiVersion, groupUserType,
                        isAllowMemberReply, isArchive, allowReplyTime));
            } while (cursor.moveToNext());
        }
        cursor.close();
        // The cursor is closed before the connection is released.
        GroupMessageDao.release();
        return list;
    }

    /**
     * Work of taskType 16. Decrypts the user list, adds or updates each user's info row, collects
     * one target record per class and one per relation, and then replaces every TargetType 5 row
     * with the collected records. It returns TRUE only after that replacement; onPostExecute case
     * 16 calls onShown for TRUE and onHidden for FALSE.
     */
    private final Object syncGroupTargetUsers(Object[] params) {
        Boolean result = Boolean.FALSE;
        AlbumPickerState state = (AlbumPickerState) owner;
        JSONObject response = ((AppDataHelper) state.second).decryptResponse((JSONObject) data);
        response.toString();
        ArrayList targets = new ArrayList<>();
        ArrayList userIds = new ArrayList<>();
        try {
            // A result other than "Y" returns FALSE before any write.
            if (!response.getString("ReturnResult").equals("Y")) {
                return result;
            }
            JSONArray users = response.getJSONArray("Result");
            Objects.toString(users);
            ShapeAppearanceBuilder syncHelper = (ShapeAppearanceBuilder) state.first;
            for (int i = 0; i < users.length(); i++) {
                JSONObject jsonObject = users.getJSONObject(i);
                int userId = jsonObject.getInt("UserID");
                String nameEn = jsonObject.getString("UsernameEn");
                String nameCh = jsonObject.getString("UsernameCh");
                String userType = jsonObject.getString("UserType");
                JSONArray classNamesEn = jsonObject.getJSONArray("ClassNameAndNumberEn");
                JSONArray classNamesCh = jsonObject.getJSONArray("ClassNameAndNumberCh");
                JSONArray relationsEn = jsonObject.getJSONArray("RelationEn");
                JSONArray relationsCh = jsonObject.getJSONArray("RelationCh");
                userIds.add(Integer.valueOf(userId));
                int userTypeCode;
                // UserType letters map to codes: "T" gives 1, "P" gives 2 and any other letter
                // gives 3, so an unknown letter is treated the same as a third type.
                if (userType.equals("T")) {
                    userTypeCode = 1;
                } else if (userType.equals("P")) {
                    userTypeCode = 2;
                } else {
                    userTypeCode = 3;
                }
                // Users are looked up by intranet id together with the current user's school code,
                // so the same id in another school gives a separate row.
                GroupUserInfo groupUser = ((GroupMessageDao) syncHelper.topRightCornerSize).findUserInfoByIntranetId(userId, ((GroupUserInfo) syncHelper.bottomRightCornerSize).schoolCode);
                // A missing user is inserted and then read back, because the local id assigned on
                // insert is needed for the target records below.
                if (groupUser == null) {
                    GroupUserInfo newUser = new GroupUserInfo(userId, 0, nameCh, nameEn, "", ((GroupUserInfo) syncHelper.bottomRightCornerSize).schoolCode);
                    ((GroupMessageDao) syncHelper.topRightCornerSize).insertUserInfo(newUser);
                    groupUser = ((GroupMessageDao) syncHelper.topRightCornerSize).findUserInfoByIntranetId(userId, ((GroupUserInfo) syncHelper.bottomRightCornerSize).schoolCode);
                    int userInfoId = groupUser.id;
                } else {
                    // An existing row is refreshed with the latest names and school code before
                    // being replaced.
                    groupUser.intranetUserId = userId;
                    groupUser.schoolCode = ((GroupUserInfo) syncHelper.bottomRightCornerSize).schoolCode;
                    groupUser.chineseName = nameCh;
                    groupUser.englishName = nameEn;
                    ((GroupMessageDao) syncHelper.topRightCornerSize).replaceUserInfo(groupUser);
                }
                SchoolInfo school = (SchoolInfo) state.third;
                // Class names are paired by index using the Chinese array's length; if the English
                // array is shorter, get throws JSONException, the method returns FALSE and the
                // target table keeps its old rows, though user rows already written stay.
                int classCount = classNamesCh.length();
                for (int j = 0; j < classCount; j++) {
                    String classNameEn = (String) classNamesEn.get(j);
                    String classNameCh = (String) classNamesCh.get(j);
                    // A class record leaves the relation fields empty and a relation record leaves
                    // the class fields empty; a user with two classes and one relation yields
                    // three records.
                    targets.add(new GroupTargetRecord(groupUser.id, userId, school.schoolCode, nameEn, nameCh, classNameEn, classNameCh, "", "", userTypeCode, 5));
                }
                // Relations are paired the same way but bounded by the English array's length.
                for (int j = 0; j < relationsEn.length(); j++) {
                    String relationEn = (String) relationsEn.get(j);
                    String relationCh = (String) relationsCh.get(j);
                    targets.add(new GroupTargetRecord(groupUser.id, userId, school.schoolCode, nameEn, nameCh, "", "", relationEn, relationCh, userTypeCode, 5));
                }
            }
            GroupMessageDao dao = (GroupMessageDao) syncHelper.topRightCornerSize;
            dao.openDatabase();
            // The delete covers every row of TargetType 5, not only those of the users in this
            // response, so the table ends up holding exactly this response's targets.
            String deleteSql = new StringBuilder("DELETE FROM group_target_user WHERE TargetType = ").append(5)
                    .toString();
            dao.database.execSQL(deleteSql);
            GroupMessageDao.release();
            ((GroupMessageDao) syncHelper.topRightCornerSize).insertTargetUsers(targets);
            return Boolean.TRUE;
        } catch (JSONException e) {
            e.printStackTrace();
            return Boolean.FALSE;
        }
    }

    /**
     * Work of taskType 19. Decrypts the home-page response and writes each section to its own
     * store: attendance, notices, payments, two kinds of announcement, teacher comments, homework,
     * homework images, medical caring, library loans, reservations and penalties, surveys and push
     * data. Each section has its own try, so a missing or malformed section is skipped while the
     * others still run. A non-"Y" result or a missing Result returns straight away, before any
     * write and before the sync callback.
     */
    private final Object syncHomeData(Object[] params) {
        HomeFragment home = (HomeFragment) owner;
        JSONObject response = home.requestEncoder.decryptResponse((JSONObject) data);
        JSONObject result;
        try {
            if (!response.getString("ReturnResult").equals("Y")) {
                return null;
            }
            result = response.getJSONObject("Result");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        try {
            // RecordDate, ArrivalTime and LeaveTime are required; if any is missing the whole
            // attendance section is skipped and the stored attendance row is left as it was.
            JSONObject attendance = result.getJSONObject("GetStudentAttendanceInfo");
            String recordDate = attendance.getString("RecordDate");
            String arrivalTime = attendance.getString("ArrivalTime");
            String leaveTime = attendance.getString("LeaveTime");
            // Defaults used when the optional keys are absent: status " , ", lunch times "---" and
            // showLunchTime 0.
            String status = " , ";
            String lunchOutTime;
            String lunchBackTime = "---";
            int showLunchTime;
            try {
                // The arrive and leave statuses are joined with a comma, so "A" and "B" become
                // "A,B"; if either is missing, status, lunchOutTime and the flag all fall back to
                // their defaults.
                status = attendance.getString("AttendanceStatusArrive") + ","
                        + attendance.getString("AttendanceStatusLeave");
                lunchOutTime = attendance.getString("LunchOutTime");
                try {
                    // Only a missing LunchBackTime or flag falls back here, keeping the status and
                    // lunch-out time already read.
                    lunchBackTime = attendance.getString("LunchBackTime");
                    showLunchTime = attendance.getBoolean("showLunchTimeInOutAtHomepage") ? 1 : 0;
                } catch (JSONException e) {
                    e.printStackTrace();
                    showLunchTime = 0;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                lunchOutTime = "---";
                showLunchTime = 0;
            }
            Object[] values = new Object[8];
            int studentId = home.studentId;
            EClassDatabase accountDb = home.accountDb;
            accountDb.openDatabase();
            // The delete and the insert below use separate open and release pairs, leaving one
            // attendance row per student.
            accountDb.db.execSQL("DELETE FROM student_attendance WHERE AppStudentID = " + studentId);
            EClassDatabase.release();
            EClassDatabase insertDb = home.accountDb;
            insertDb.openDatabase();
            SQLiteDatabase database = insertDb.db;
            values[0] = AppUtils.escapeSqlString(recordDate);
            values[1] = AppUtils.escapeSqlString(status);
            values[2] = AppUtils.escapeSqlString(arrivalTime);
            values[3] = AppUtils.escapeSqlString(leaveTime);
            values[4] = AppUtils.escapeSqlString(lunchOutTime);
            values[5] = AppUtils.escapeSqlString(lunchBackTime);
            // The boolean flag is stored as 1 or 0.
            values[6] = showLunchTime;
            values[7] = studentId;
            // The eight values are bound to the placeholders in column order, with the student id
            // last.
            database.execSQL("Insert into student_attendance(RecordDate,AttendanceStatus,ArrivalTime,LeaveTime,LunchOutTime,LunchBackTime,showLunchTimeInOutAtHomepage,AppStudentID) values(?,?,?,?,?,?,?,?)",
                    values);
            EClassDatabase.release();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONArray notices = result.getJSONObject("GetNoticeListForApp").getJSONArray("Notice");
            ArrayList noticeList = new ArrayList<>();
            for (int i = 0; i < notices.length(); i++) {
                JSONObject notice = notices.getJSONObject(i);
                int studentId = home.studentId;
                SchoolInfo schoolInfo = home.userInfo;
                LocalizedOption userInfo = home.schoolInfo;
                noticeList.add(new NoticeDetail(studentId, schoolInfo, userInfo, notice));
            }
            // The parsed notices, even an empty list, are handed to replaceNotices for this
            // student.
            home.noticeRecords.replaceNotices(noticeList, home.studentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObject payment = result.getJSONObject("GetPaymentDataForApp");
            String balance = payment.getString("Balance");
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(home.app);
            // The balance string is saved under "EPaymentBalance" plus the student id, for example
            // "EPaymentBalance7"; the to-pay screens read this key with "0.00" as fallback.
            defaultSharedPreferences.edit().putString("EPaymentBalance" + home.studentId, balance).apply();
            // The barcode is written only when present, so a response without it keeps the earlier
            // stored barcode.
            if (payment.has("PPSBarcode")) {
                String barcode = payment.getString("PPSBarcode");
                defaultSharedPreferences.edit().putString("EPaymentPPSBarcode" + home.studentId, barcode).apply();
            }
            // The balance has already been saved, so if either array is missing the payment tables
            // stay untouched while the balance is updated.
            JSONArray outstandingItems = payment.getJSONArray("OutstandingPaymentItems");
            JSONArray transactionRecords = payment.getJSONArray("TransactionRecords");
            JsonModelParser parser = home.listBuilder;
            int studentId = home.studentId;
            parser.getClass();
            ArrayList outstandingList = JsonModelParser.parseOutstandingPayments(studentId, outstandingItems);
            JsonModelParser transactionParser = home.listBuilder;
            int transactionStudentId = home.studentId;
            transactionParser.getClass();
            ArrayList transactionList = JsonModelParser.parseTransactions(transactionStudentId, transactionRecords);
            // Outstanding items and transactions are cleared on every sync, as homework is, so an
            // empty array leaves none of the old rows.
            home.paymentRecords.deletePayments(home.studentId);
            if (outstandingList.size() > 0) {
                home.paymentRecords.replacePayments(outstandingList);
            }
            home.paymentRecords.deleteTransactions(home.studentId);
            if (transactionList.size() > 0) {
                home.paymentRecords.replaceTransactions(transactionList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONArray announcements = result.getJSONObject("GetAnnouncementListForApp###S")
                    .getJSONArray("Announcement");
            JsonModelParser parser = home.listBuilder;
            int studentId = home.studentId;
            parser.getClass();
            ArrayList list = JsonModelParser.parseAnnouncements(studentId, announcements);
            // A non-empty list is saved for record type "S"; an empty one deletes that student's
            // "S" announcements, so the store follows the server in both cases.
            if (!list.isEmpty()) {
                home.libraryRecords.saveAnnouncements(list, home.studentId, "S");
            } else {
                home.libraryRecords.deleteAnnouncements(home.studentId, "S");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONArray announcements = result.getJSONObject("GetAnnouncementListForApp###C")
                    .getJSONArray("Announcement");
            JsonModelParser parser = home.listBuilder;
            int studentId = home.studentId;
            parser.getClass();
            ArrayList list = JsonModelParser.parseAnnouncements(studentId, announcements);
            // The same rule for record type "C" announcements.
            if (!list.isEmpty()) {
                home.libraryRecords.saveAnnouncements(list, home.studentId, "C");
            } else {
                home.libraryRecords.deleteAnnouncements(home.studentId, "C");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONArray comments = result.getJSONObject("GetUserCommentForApp")
                    .getJSONArray("CommentMessages");
            JsonModelParser parser = home.listBuilder;
            int studentId = home.studentId;
            parser.getClass();
            ArrayList list = JsonModelParser.parseComments(studentId, comments);
            // An empty comment list deletes the student's stored comments rather than leaving old
            // ones.
            if (!list.isEmpty()) {
                home.libraryRecords.saveTeacherComments(list, home.studentId);
            } else {
                home.libraryRecords.deleteTeacherComments(home.studentId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONArray homework = result.getJSONObject("GetHomeworkListForApp").getJSONArray("Homework");
            JsonModelParser parser = home.listBuilder;
            int studentId = home.studentId;
            parser.getClass();
            ArrayList list = JsonModelParser.parseHomework(studentId, homework);
            LocalDataStore store = home.surveyRecords;
            int homeworkStudentId = home.studentId;
            // Homework is deleted with direct SQL even when the new list is empty, and
            // replaceHomeworks runs only when there is something to insert.
            store.initDatabase();
            String deleteSql = "DELETE FROM student_homework where AppStudentID=" + homeworkStudentId;
            store.database.execSQL(deleteSql);
            LocalDataStore.closeConnection();
            if (!list.isEmpty()) {
                home.surveyRecords.replaceHomeworks(list);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONArray images = result.getJSONObject("GetHomeworkImageForApp")
                    .getJSONArray("ClassHwImagePath");
            JsonModelParser parser = home.listBuilder;
            int studentId = home.studentId;
            parser.getClass();
            ArrayList list = JsonModelParser.parseHomeworkImages(studentId, images);
            // An empty list keeps the stored images; a non-empty one replaces them.
            if (!list.isEmpty()) {
                home.surveyRecords.replaceClassHwImagePaths(list, home.studentId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONArray valriVo = result.getJSONObject("GetValriVoForApp")
                    .getJSONArray("ValriVo");
            JsonModelParser parser = home.listBuilder;
            int studentId = home.studentId;
            parser.getClass();
            ArrayList list = JsonModelParser.parseValriVo(studentId, valriVo);
            GroupMessageDao dao = home.eventRecords;
            int medicalStudentId = home.studentId;
            dao.getClass();
            // This store's connection comes from the shared TaskHolder instance and is closed
            // through the same instance.
            dao.database = TaskHolder.getInstance().openDatabase();
            String deleteSql = "DELETE FROM medical_caring where AppStudentID=" + medicalStudentId;
            dao.database.execSQL(deleteSql);
            TaskHolder.getInstance().closeDatabase();
            if (!list.isEmpty()) {
                home.eventRecords.insertValriVo(list);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONArray loanBooks = result.getJSONObject("GetELibPlusLoanBookRecord")
                    .getJSONArray("LoanBooks");
            JsonModelParser parser = home.listBuilder;
            BilingualItem student = home.studentProfile;
            parser.getClass();
            ArrayList list = JsonModelParser.parseLoanBooks(loanBooks, student);
            // Loan books are replaced the same way as in taskType 6: delete the student's rows in
            // elibrary_plus_checked_out_info, then insert each parsed event.
            SqliteStore store = home.newsRecords;
            String[] whereArgs = new String[1];
            int studentId = home.studentProfile.typeCode;
            store.openDatabase();
            SQLiteDatabase database = store.database;
            whereArgs[0] = String.valueOf(studentId);
            database.delete("elibrary_plus_checked_out_info", "AppStudentID = ?", whereArgs);
            SqliteStore.flushDatabase();
            for (Event event : (ArrayList<Event>) list) {
                home.newsRecords.insertLoanBook(event);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONArray reservedBooks = result.getJSONObject("GetELibPlusReservedBookRecord")
                    .getJSONArray("ReservedBooks");
            JsonModelParser parser = home.listBuilder;
            BilingualItem student = home.studentProfile;
            parser.getClass();
            ArrayList list = JsonModelParser.parseReservedBooks(reservedBooks, student);
            // Reserved books are replaced as in syncReservedBooks, keyed by the student profile's
            // typeCode.
            SqliteStore store = home.newsRecords;
            String[] whereArgs = new String[1];
            int studentId = home.studentProfile.typeCode;
            store.openDatabase();
            SQLiteDatabase database = store.database;
            whereArgs[0] = String.valueOf(studentId);
            database.delete("elibrary_plus_reserved_info", "AppStudentID = ?", whereArgs);
            SqliteStore.flushDatabase();
            for (Report report : (ArrayList<Report>) list) {
                home.newsRecords.insertReservedBook(report);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObject penalty = result.getJSONObject("GetELibPlusOutstandingPenalty");
            // The overall penalty is stored as float under the typeCode-prefixed key, as in
            // syncOutstandingPenalties, but the Context here is the fragment's app.
            float overallPenalty = (float) penalty.getDouble("OverallOutstandingPenalty");
            Context context = home.app;
            SharedPreferences.Editor editor = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
            editor.putFloat(home.studentProfile.typeCode + "_OverallOutstandingPenalty", overallPenalty);
            editor.apply();
            JSONArray penalties = penalty.getJSONArray("OutstandingPenalty");
            JsonModelParser parser = home.listBuilder;
            BilingualItem student = home.studentProfile;
            parser.getClass();
            ArrayList list = JsonModelParser.parseOutstandingPenalties(penalties, student);
            SqliteStore store = home.newsRecords;
            String[] whereArgs = new String[1];
            int studentId = home.studentProfile.typeCode;
            store.openDatabase();
            SQLiteDatabase database = store.database;
            whereArgs[0] = String.valueOf(studentId);
            database.delete("elibrary_plus_outstanding_penalty_info", "AppStudentID = ?", whereArgs);
            SqliteStore.flushDatabase();
            for (Schedule schedule : (ArrayList<Schedule>) list) {
                home.newsRecords.insertPenalty(schedule);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // This section catches every Exception, so a failure while building any Survey also
            // skips replaceSurveys.
            JSONArray surveys = result.getJSONObject("GetSurveyListForApp").getJSONArray("eSurvey");
            ArrayList list = new ArrayList<>();
            for (int i = 0; i < surveys.length(); i++) {
                JSONObject survey = surveys.getJSONObject(i);
                home.studentProfile.getClass();
                list.add(new Survey(survey));
            }
            home.medicalRecords.replaceSurveys(list, home.studentProfile.typeCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            JSONArray pushArray = result.getJSONObject("GetLatestPushNotificationDataByTs")
                    .getJSONArray("pushNotificationAry");
            // The retrieve-time key joins login and school code, as the push message list reads it.
            String retrieveTimeKey = "PushMessageLatestRetrieveTime" + home.accountInfo.userLogin + home.accountInfo.schoolCode;
            // saveRefreshTime runs only when there are new push entries, while completePushSync
            // runs after any successful lookup; a JSON error instead ends the push sync with
            // finishPushSync(false).
            if (pushArray.length() > 0) {
                HomeFragment.saveRefreshTime(home, pushArray, retrieveTimeKey);
            }
            HomeFragment.completePushSync(home);
        } catch (JSONException e) {
            e.printStackTrace();
            home.finishPushSync(false);
        }
        // Called on the background thread after every section has been tried, whatever their
        // results; the early returns above skip it.
        home.syncCallback.onSyncFinished();
        return null;
    }

    /**
     * Chooses the job by taskType and runs it off the main thread. Several branches return null
     * and leave their result in data; the library branches return a Boolean success flag and 15
     * returns the list it found.
     */
    @Override // android.os.AsyncTask
    public final Object doInBackground(Object[] params) {
        switch (taskType) {
            // Replaces the student's rows in leave_record with the fragment's approvedLeaves and
            // reads them back into data. The delete runs first and on its own, so an empty
            // approvedLeaves list clears the table for this student and yields an empty list.
            case 0: {
                ImageSelectCallback callback = (ImageSelectCallback) owner;
                ApplyLeaveFragment2 fragment = (ApplyLeaveFragment2) callback.owner;
                LeaveAttendanceDao dao = fragment.leaveAttendanceDao;
                int studentId = fragment.studentId;
                dao.openDatabase();
                String deleteSql = "DELETE FROM leave_record WHERE AppStudentID=" + studentId;
                dao.database.execSQL(deleteSql);
                LeaveAttendanceDao.releaseDatabase();
                ApplyLeaveFragment2 leaveFragment = (ApplyLeaveFragment2) callback.owner;
                if (leaveFragment.approvedLeaves.size() > 0) {
                    LeaveAttendanceDao insertDao = leaveFragment.leaveAttendanceDao;
                    ArrayList leaves = leaveFragment.approvedLeaves;
                    insertDao.openDatabase();
                    Iterator iterator = leaves.iterator();
                    long total = leaves.size();
                    // The 22 columns listed here are filled in the same order by the tuple built
                    // below.
                    String sql = "INSERT INTO leave_record(AppLeaveRecordID, AppStudentID, RecordID, ApplicationDate, AttendanceType, StartDate, StartDateType, EndDate, EndDateType, StartSession, EndSession, Duration, LeaveTypeID, LeaveTypeName, Reason, RejectReason, ApprovalStatus, DocumentStatus, MethodID, Method, RecordModifyTime, RecordModifyUser) VALUES";
                    long count = 0L;
                    while (iterator.hasNext()) {
                        LeaveRecord record = (LeaveRecord) iterator.next();
                        count += 1L;
                        int appLeaveRecordId = record.appLeaveRecordId;
                        // An id of 0 is written as SQL null, so no explicit id is stored for it;
                        // an id of 15 is written as 15.
                        String recordIdText = appLeaveRecordId != 0 ? String.valueOf(appLeaveRecordId) : "null";
                        StringBuilder builder = new StringBuilder();
                        builder.append(sql);
                        builder.append("(");
                        builder.append(recordIdText);
                        builder.append(",");
                        builder.append(record.studentId);
                        builder.append(",");
                        builder.append(record.recordId);
                        builder.append(",'");
                        ToolbarHelper.appendEscaped(builder, record.applicationDate, "',");
                        builder.append(record.attendanceType);
                        builder.append(",'");
                        ToolbarHelper.appendEscaped(builder, record.startDate, "','");
                        ToolbarHelper.appendEscaped(builder, record.startDateType, "','");
                        ToolbarHelper.appendEscaped(builder, record.endDate, "','");
                        ToolbarHelper.appendEscaped(builder, record.endDateType, "',");
                        builder.append(record.startSession);
                        builder.append(",");
                        builder.append(record.endSession);
                        builder.append(",");
                        builder.append(record.duration);
                        builder.append(",");
                        builder.append(record.leaveTypeId);
                        builder.append(",'");
                        ToolbarHelper.appendEscaped(builder, record.leaveTypeName, "','");
                        // After escaping, newlines in reason and reject reason are stored as the
                        // two characters backslash and n, so a two-line reason ends up on one line
                        // of the statement.
                        builder.append(AppUtils.escapeSqlString(record.reason).replace("\n", "\\n"));
                        builder.append("','");
                        builder.append(AppUtils.escapeSqlString(record.rejectReason).replace("\n", "\\n"));
                        builder.append("',");
                        builder.append(record.approvalStatus);
                        builder.append(",");
                        builder.append(record.documentStatus);
                        builder.append(",");
                        builder.append(record.methodId);
                        builder.append(",'");
                        ToolbarHelper.appendEscaped(builder, record.method, "','");
                        ToolbarHelper.appendEscaped(builder, record.modifyTime, "','");
                        // The tuple ends with the modifying user and "')"; a comma follows every
                        // tuple except the last, as count < total checks.
                        sql = builder.append(AppUtils.escapeSqlString(record.modifyUser)).append("')").toString();
                        if (count < total) {
                            sql = StringUtils.concat(sql, ",");
                        }
                    }
                    if (total > 0L) {
                        insertDao.database.execSQL(sql);
                    }
                    LeaveAttendanceDao.releaseDatabase();
                    // data becomes the rows as stored, which onPostExecute case 0 copies into the
                    // list and adapter.
                    data = leaveFragment.leaveAttendanceDao.getLeaveRecords(leaveFragment.studentId);
                } else {
                    data = new ArrayList<>();
                }
                return null;
            }
            // Replaces the whole lesson_attendance table with the lessons in data for the
            // fragment's student. onPostExecute case 1 clears the fragment's lessons and reloads
            // the ones for today's date.
            case 1: {
                RefreshListener listener = (RefreshListener) owner;
                LeaveAttendanceDao clearDao = ((RalroVioFragment) listener.fragment).encryptionConfig;
                String key = clearDao.aesKey;
                (clearDao.database = TaskHolder.getInstance().openDatabase()).execSQL("DELETE FROM lesson_attendance");
                TaskHolder.getInstance().closeDatabase();
                RalroVioFragment fragment = (RalroVioFragment) listener.fragment;
                fragment.encryptionConfig.getClass();
                JSONArray jsonArray = (JSONArray) data;
                int length = jsonArray.length();
                ArrayList list = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        int lessonNum = jsonObject.getInt("LessonNum");
                        String subjectNameEng = jsonObject.getString("SubjectNameEng");
                        String subjectNameCh = jsonObject.getString("SubjectNameCh");
                        String lessonDate = jsonObject.getString("LessonDate");
                        String lessonTime = jsonObject.getString("LessonTime");
                        String locationEng;
                        // A missing location is stored as an empty string instead of dropping the
                        // lesson.
                        try {
                            locationEng = jsonObject.getString("LocationEng");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            locationEng = "";
                        }
                        String locationCh;
                        try {
                            locationCh = jsonObject.getString("LocationCh");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            locationCh = "";
                        }
                        int status = jsonObject.getInt("Status");
                        String statusNameHk = jsonObject.getString("StatusNameHK");
                        jsonObject.getString("StatusNameTW");
                        String reason = jsonObject.getString("Reason");
                        list.add(new RalroVio(lessonNum, status, statusNameHk, subjectNameEng, subjectNameCh, lessonDate, lessonTime, locationCh, locationEng,
                                reason));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        break;
                    }
                }
                LeaveAttendanceDao insertDao = fragment.encryptionConfig;
                int studentId = fragment.studentID;
                String insertKey = insertDao.aesKey;
                insertDao.database = TaskHolder.getInstance().openDatabase();
                int size = list.size();
                // Column order AppStudentID, LessonNum, names, date, time, LocationCh,
                // locationEng, DutyStatus, StatusName, Reason matches the order the tuple appends
                // its values.
                String sql = "INSERT INTO lesson_attendance (AppStudentID, LessonNum, SubjectNameEng, SubjectNameCh, LessonDate, LessonTime, LocationCh, locationEng, DutyStatus, StatusName ,Reason) VALUES ";
                for (int i = 0; i < size; i++) {
                    RalroVio lesson = (RalroVio) list.get(i);
                    StringBuilder builder = new StringBuilder();
                    builder.append(sql);
                    builder.append("(");
                    builder.append(studentId);
                    builder.append(", ");
                    builder.append(lesson.lessonNum);
                    builder.append(", '");
                    ToolbarHelper.appendEscaped(builder, lesson.subjectNameEng, "', '");
                    ToolbarHelper.appendEscaped(builder, lesson.subjectNameCh, "', '");
                    ToolbarHelper.appendEscaped(builder, lesson.lessonDate, "', '");
                    ToolbarHelper.appendEscaped(builder, lesson.lessonTime, "', '");
                    ToolbarHelper.appendEscaped(builder, lesson.locationCh, "', '");
                    ToolbarHelper.appendEscaped(builder, lesson.locationEng, "', ");
                    builder.append(lesson.status);
                    builder.append(", '");
                    ToolbarHelper.appendEscaped(builder, lesson.statusName, "', '");
                    sql = builder.append(AppUtils.escapeSqlString(lesson.reason)).append("')").toString();
                    // A separator follows every tuple but the last; with three lessons it comes
                    // after the first and second only.
                    if (i < size - 1) {
                        sql = StringUtils.concat(sql, ", ");
                    }
                }
                // With no lessons there is nothing to insert, and the table stays empty after the
                // delete above.
                if (size > 0) {
                    insertDao.database.execSQL(sql);
                }
                TaskHolder.getInstance().closeDatabase();
                return null;
            }
            case 2: {
                // Adds the stored outstanding payments for the student to the list set by the
                // constructor; onPostExecute case 2 shows that list.
                ArrayList list = (ArrayList) data;
                ToPayFragment fragment = (ToPayFragment) owner;
                list.addAll(fragment.mailStore.getOutstandingPayments(fragment.studentId));
                return null;
            }
            case 3: {
                // Replaces the student's stored payments with the fragment's filteredRecords and
                // then reads the outstanding ones back into data for the badge update.
                ToPayRefreshHandler handler = (ToPayRefreshHandler) owner;
                PaymentRecordFragment fragment = handler.fragment;
                fragment.dataStore.deletePayments(fragment.appStudentId);
                PaymentRecordFragment recordFragment = handler.fragment;
                recordFragment.dataStore.replacePayments(recordFragment.filteredRecords);
                data = recordFragment.dataStore.getOutstandingPayments(recordFragment.appStudentId);
                return null;
            }
            case 4: {
                // data is the record type. "M" fetches teacher comments; any other value fetches
                // announcements of that type. Both paths post to the school's eclassappapi
                // endpoint and replace the stored list. Only a protocol or I/O failure makes the
                // result FALSE; a JSON error leaves it TRUE.
                Boolean result = Boolean.TRUE;
                String recordType = (String) data;
                boolean isComment = recordType.equals("M");
                AnnouncementListFragment fragment = (AnnouncementListFragment) owner;
                if (isComment) {
                    String sessionId = MyApplication.getSessionId(fragment.account.appAccountId, fragment.app);
                    EClassRequestBuilder requestBuilder = fragment.requestBuilder;
                    BilingualItem student = fragment.student;
                    AppDataHelper apiClient = fragment.apiClient;
                    JSONObject request = ToolbarHelper.createBaseRequest(requestBuilder);
                    JSONObject requestBody = new JSONObject();
                    JSONObject eClassRequest = new JSONObject();
                    try {
                        eClassRequest.put("RequestMethod", "GetUserCommentForApp");
                        eClassRequest.put("RequestID", "RequestID");
                        eClassRequest.put("SessionID", sessionId);
                        // The comments are requested for the student's id as TargetUserID.
                        requestBody.put("TargetUserID", student.id);
                        eClassRequest.put("Request", requestBody);
                        request.put("eClassRequest", eClassRequest);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    request.toString();
                    // The request is encrypted only when the fragment has an API client; otherwise
                    // the plain object is posted.
                    JSONObject payload = apiClient != null ? apiClient.encryptRequest(request.toString()) : request;
                    try {
                        JSONObject response = AppUtils.postJson(fragment.schoolRecord.intranetUrl + "eclassappapi/index.php", payload);
                        new JSONArray();
                        JSONArray jsonArray = fragment.apiClient.decryptResponse(response).getJSONObject("Result")
                                .getJSONArray("CommentMessages");
                        new ArrayList<>();
                        JsonModelParser parser = fragment.formatter;
                        int studentId = fragment.studentId;
                        parser.getClass();
                        ArrayList list = JsonModelParser.parseComments(studentId, jsonArray);
                        // An empty comment list deletes the student's stored comments.
                        if (!list.isEmpty()) {
                            fragment.apiHelper.saveTeacherComments(list, fragment.studentId);
                        } else {
                            fragment.apiHelper.deleteTeacherComments(fragment.studentId);
                        }
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                        result = Boolean.FALSE;
                    } catch (IOException e) {
                        e.printStackTrace();
                        result = Boolean.FALSE;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    EClassRequestBuilder requestBuilder = fragment.requestBuilder;
                    AccountInfo account = fragment.account;
                    LocalizedOption userRecord = fragment.userRecord;
                    BilingualItem student = fragment.student;
                    AppDataHelper apiClient = fragment.apiClient;
                    requestBuilder.getClass();
                    // The announcement request is built by the request builder from the account,
                    // user record, student and record type.
                    JSONObject request = EClassRequestBuilder.buildAnnouncementListRequest(account, userRecord, student, apiClient, recordType);
                    try {
                        JSONObject response = AppUtils.postJson(fragment.schoolRecord.intranetUrl + "eclassappapi/index.php", request);
                        new JSONArray();
                        JSONObject decrypted = fragment.apiClient.decryptResponse(response);
                        decrypted.toString();
                        JSONArray jsonArray = decrypted.getJSONObject("Result").getJSONArray("Announcement");
                        jsonArray.toString();
                        new ArrayList<>();
                        JsonModelParser parser = fragment.formatter;
                        int studentId = fragment.studentId;
                        parser.getClass();
                        ArrayList list = JsonModelParser.parseAnnouncements(studentId, jsonArray);
                        // An empty announcement list deletes the stored ones of this record type
                        // for the student.
                        if (!list.isEmpty()) {
                            fragment.apiHelper.saveAnnouncements(list, fragment.studentId, recordType);
                        } else {
                            fragment.apiHelper.deleteAnnouncements(fragment.studentId, recordType);
                        }
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                        result = Boolean.FALSE;
                    } catch (IOException e) {
                        e.printStackTrace();
                        result = Boolean.FALSE;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                fragment.getClass();
                // The badge broadcast is sent after both paths, whether the request worked or not,
                // so the badge always follows what is stored now.
                Intent intent = new Intent("ReloadBadge");
                intent.putExtra("Announcement", fragment.dataLoader.getAnnouncementBadge());
                LocalBroadcastManager.getInstance(fragment.app).sendBroadcast(intent);
                return result;
            }
            case 5: {
                // Hands the survey list in data to replaceSurveys for the student; onPostExecute
                // case 5 reloads the list and broadcasts the eSurvey badge.
                SurveyListFragment fragment = (SurveyListFragment) owner;
                SurveyDao dao = fragment.requestHelper;
                dao.replaceSurveys((ArrayList) data, fragment.studentId);
                return null;
            }
            case 6: {
                // Work of taskType 6, the loan-book counterpart of syncReservedBooks: on "Y" it
                // replaces the student's rows in elibrary_plus_checked_out_info and returns TRUE,
                // otherwise FALSE.
                Boolean result = Boolean.TRUE;
                ReprintHistoryViewHolder holder = ((BorrowedLoadCallback) owner).loader;
                JSONObject response = ((AppDataHelper) holder.counter).decryptResponse((JSONObject) data);
                response.toString();
                try {
                    if (response.getString("ReturnResult").equals("Y")) {
                        JSONArray jsonArray = response.getJSONObject("Result").getJSONArray("LoanBooks");
                        JsonModelParser parser = (JsonModelParser) holder.item;
                        BilingualItem student = (BilingualItem) holder.containerView;
                        parser.getClass();
                        ArrayList list = JsonModelParser.parseLoanBooks(jsonArray, student);
                        SqliteStore store = (SqliteStore) holder.typeLabel;
                        String[] whereArgs = new String[1];
                        int studentId = ((BilingualItem) holder.containerView).typeCode;
                        store.openDatabase();
                        SQLiteDatabase database = store.database;
                        whereArgs[0] = String.valueOf(studentId);
                        // As in the other library syncs, the delete runs only after the JSON
                        // lookups succeeded, so a failed lookup keeps the previous loans.
                        database.delete("elibrary_plus_checked_out_info", "AppStudentID = ?", whereArgs);
                        SqliteStore.flushDatabase();
                        for (Event event : (ArrayList<Event>) list) {
                            ((SqliteStore) holder.typeLabel).insertLoanBook(event);
                        }
                    } else {
                        result = Boolean.FALSE;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = Boolean.FALSE;
                }
                return result;
            }
            case 7:
                return syncReservedBooks(params);
            case 8:
                return syncOutstandingPenalties(params);
            case 9: {
                // Stores the notices in data for the fragment's student and broadcasts the
                // refreshed Notice badge from the background thread.
                TaggedWrapper wrapper = (TaggedWrapper) owner;
                NoticeListFragment fragment = (NoticeListFragment) wrapper.value;
                PushMessageDb db = fragment.dbSecondary;
                db.replaceNotices((ArrayList) data, fragment.studentId);
                NoticeListFragment noticeFragment = (NoticeListFragment) wrapper.value;
                noticeFragment.getClass();
                Intent intent = new Intent("ReloadBadge");
                intent.putExtra("Notice", noticeFragment.dataProvider.getNoticeBadge());
                LocalBroadcastManager.getInstance(noticeFragment.application).sendBroadcast(intent);
                return null;
            }
            case 10:
                return syncBusLeaveRecords(params);
            case 11:
                return syncBabysitters(params);
            case 12: {
                // The paymentByTng variant of taskType 2: fills the constructor's list with the
                // stored outstanding payments.
                ArrayList list = (ArrayList) data;
                com.ralravik.eclass.paymentByTng.ToPayFragment fragment = (com.ralravik.eclass.paymentByTng.ToPayFragment) owner;
                list.addAll(fragment.settings.getOutstandingPayments(fragment.studentId));
                return null;
            }
            case 13: {
                // The paymentByTng variant of taskType 3: replaces the student's payments with the
                // fragment's items and reads the outstanding ones back into data.
                com.ralravik.eclass.paymentByTng.RecordsRefreshCallback callback = (com.ralravik.eclass.paymentByTng.RecordsRefreshCallback) owner;
                com.ralravik.eclass.paymentByTng.EPaymentRecordFragment fragment = callback.fragment;
                fragment.settingsHelper.deletePayments(fragment.studentId);
                com.ralravik.eclass.paymentByTng.EPaymentRecordFragment recordFragment = callback.fragment;
                recordFragment.settingsHelper.replacePayments(recordFragment.items);
                data = recordFragment.settingsHelper.getOutstandingPayments(recordFragment.studentId);
                return null;
            }
            case 14: {
                // Fills the constructor's list with the attendance records for the fragment's
                // student, year and month.
                ArrayList list = (ArrayList) data;
                GalmeVoMonthFragment fragment = (GalmeVoMonthFragment) owner;
                list.addAll(fragment.dbHandler_.getAttendanceRecords(fragment.studentId, fragment.year, fragment.month));
                return null;
            }
            case 15:
                return searchMessageGroups(params);
            case 16:
                return syncGroupTargetUsers(params);
            // No background work; onPostExecute case 17 hands the Exception in data to the
            // listener.
            case 17: {
                return null;
            }
            case 18: {
                // Keeps publishing the playback position while the player is playing.
                while (true) {
                    // data is read again on every pass, and the loop ends when it is null, when
                    // the player stops playing, or when isPlaying throws IllegalStateException.
                    MediaPlayer player = (MediaPlayer) data;
                    if (player == null) {
                        return null;
                    }
                    try {
                        if (player.isPlaying()) {
                            // Each position goes to onProgressUpdate, which moves the holder's
                            // seek bar on the main thread.
                            publishProgress(new Integer[]{player.getCurrentPosition()});
                            continue;
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }
            case 19:
                return syncHomeData(params);
            default: {
                // Lighter badge sync: from the same kind of response as the home sync it refreshes
                // notices, "S" and "C" announcements, teacher comments and push records, each in
                // its own try, then broadcasts the badges. A non-"Y" result or missing Result
                // returns before any write and without the broadcast.
                BadgeHelper helper = (BadgeHelper) owner;
                AppDataHelper decryptor = (AppDataHelper) helper.database;
                AccountInfo account = (AccountInfo) helper.account;
                JsonModelParser parser = (JsonModelParser) helper.db;
                AppDataHelper sqlHelper = (AppDataHelper) helper.sqlHelper;
                BilingualItem student = (BilingualItem) helper.currentStudent;
                JSONObject response = decryptor.decryptResponse((JSONObject) data);
                try {
                    if (!response.getString("ReturnResult").equals("Y")) {
                        return null;
                    }
                    JSONObject result = response.getJSONObject("Result");
                    try {
                        JSONArray notices = result.getJSONObject("GetNoticeListForApp").getJSONArray("Notice");
                        ArrayList list = new ArrayList<>();
                        for (int i = 0; i < notices.length(); i++) {
                            JSONObject notice = notices.getJSONObject(i);
                            // Each notice is built with the student's typeCode and the helper's
                            // school and session objects.
                            list.add(new NoticeDetail(student.typeCode, (SchoolInfo) helper.school, (LocalizedOption) helper.session, notice));
                        }
                        ((PushMessageDb) helper.noticeStore).replaceNotices(list, student.typeCode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONArray announcements = result.getJSONObject("GetAnnouncementListForApp###S")
                                .getJSONArray("Announcement");
                        int studentId = student.typeCode;
                        parser.getClass();
                        ArrayList list = JsonModelParser.parseAnnouncements(studentId, announcements);
                        if (!list.isEmpty()) {
                            sqlHelper.saveAnnouncements(list, student.typeCode, "S");
                        } else {
                            sqlHelper.deleteAnnouncements(student.typeCode, "S");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONArray announcements = result.getJSONObject("GetAnnouncementListForApp###C")
                                .getJSONArray("Announcement");
                        int studentId = student.typeCode;
                        parser.getClass();
                        ArrayList list = JsonModelParser.parseAnnouncements(studentId, announcements);
                        if (!list.isEmpty()) {
                            sqlHelper.saveAnnouncements(list, student.typeCode, "C");
                        } else {
                            sqlHelper.deleteAnnouncements(student.typeCode, "C");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONArray comments = result.getJSONObject("GetUserCommentForApp")
                                .getJSONArray("CommentMessages");
                        int studentId = student.typeCode;
                        parser.getClass();
                        ArrayList list = JsonModelParser.parseComments(studentId, comments);
                        if (!list.isEmpty()) {
                            sqlHelper.saveTeacherComments(list, student.typeCode);
                        } else {
                            sqlHelper.deleteTeacherComments(student.typeCode);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONArray pushArray = result.getJSONObject("GetLatestPushNotificationDataByTs")
                                .getJSONArray("pushNotificationAry");
                        String retrieveTimeKey = "PushMessageLatestRetrieveTime" + account.userLogin + account.schoolCode;
                        // Push records are stored only when the array has entries; an empty array
                        // leaves the stored retrieve time untouched.
                        if (pushArray.length() > 0) {
                            BadgeHelper.storeRecords(helper, pushArray, retrieveTimeKey);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    helper.broadcastBadges();
                    return null;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
    }

    /**
     * Runs on the main thread with the value doInBackground returned, pushing data or that value
     * into the owner's views; 19 and the default do nothing here.
     */
    @Override // android.os.AsyncTask
    public final void onPostExecute(Object result) {
        switch (taskType) {
            case 0: {
                super.onPostExecute((String) result);
                ImageSelectCallback callback = (ImageSelectCallback) owner;
                ((ApplyLeaveFragment2) callback.owner).leaveRecordList.clear();
                ApplyLeaveFragment2 fragment = (ApplyLeaveFragment2) callback.owner;
                fragment.leaveRecordList.addAll((ArrayList) data);
                RecordListAdapter adapter = fragment.recordListAdapter;
                ArrayList records = (ArrayList) data;
                ArrayList items = adapter.allItems;
                items.clear();
                items.addAll(records);
                fragment.recordListAdapter.notifyDataSetChanged();
                // Footer handling makes sure the empty view is attached only once. Starting with
                // two footers, the empty view is removed, leaving one; if the list is empty it is
                // added back, giving two again, and otherwise it stays off.
                if (fragment.lvLeaveRecord.getRefreshableView().getFooterViewsCount() == 2) {
                    fragment.lvLeaveRecord.getRefreshableView().removeFooterView(fragment.emptyView);
                }
                if (fragment.leaveRecordList.isEmpty() && fragment.lvLeaveRecord.getRefreshableView().getFooterViewsCount() == 1) {
                    fragment.lvLeaveRecord.getRefreshableView().addFooterView(fragment.emptyView, null, false);
                } else if (!fragment.leaveRecordList.isEmpty() && fragment.lvLeaveRecord.getRefreshableView().getFooterViewsCount() == 2) {
                    fragment.lvLeaveRecord.getRefreshableView().removeFooterView(fragment.emptyView);
                }
                // Ends the pull-to-refresh animation once the list shows the new rows.
                fragment.lvLeaveRecord.onRefreshComplete();
                return;
            }
            case 1: {
                super.onPostExecute((Void) result);
                RefreshListener listener = (RefreshListener) owner;
                ((RalroVioFragment) listener.fragment).lessons.clear();
                RalroVioFragment fragment = (RalroVioFragment) listener.fragment;
                // The lessons list was cleared above and is filled again for the fragment's today
                // date from the table written in the background.
                fragment.refreshLessons(RalroVioFragment.formatDate(fragment.todayDate));
                fragment.swipeRefreshLayout.setRefreshing(false);
                return;
            }
            case 2: {
                String text = (String) result;
                ToPayFragment fragment = (ToPayFragment) owner;
                // The fragment's payment list is replaced by the list filled in the background,
                // then the footer, total and counter are updated from it.
                fragment.paymentItems.clear();
                fragment.paymentItems.addAll((ArrayList) data);
                fragment.adapter.notifyDataSetChanged();
                ToPayFragment.updateFooter(fragment);
                String total = ToPayFragment.formatTotal(fragment);
                TextView totalView = fragment.totalView;
                String label = fragment.app.getResources().getString(R.string.epayment_total);
                SharedPreferences prefs = EPaymentFragment.prefs;
                // The total label is followed by four spaces and a dollar sign, for example "Total
                // $12.50".
                totalView.setText(label + "    $" + total);
                ToPayFragment.updateCounter(fragment);
                // The balance comes from the preference that the home sync writes, showing "$0.00"
                // when none is stored.
                EPaymentFragment.balanceText.setText("$" + EPaymentFragment.prefs.getString("EPaymentBalance" + fragment.studentId, "0.00"));
                BaseBundle arguments = fragment.getArguments();
                // When the screen was opened with an IntranetNoticeID and the reload text is
                // visible, a click on it is simulated so it reloads.
                if (arguments != null && arguments.getInt("IntranetNoticeID", -1) != -1
                        && EPaymentFragment.reloadText.getVisibility() == View.VISIBLE) {
                    EPaymentFragment.reloadText.performClick();
                }
                return;
            }
            case 3:
                super.onPostExecute((String) result);
                // The badge is updated with the outstanding payments read back in doInBackground.
                PaymentRecordFragment.updateBadge(((ToPayRefreshHandler) owner).fragment, (ArrayList) data);
                return;
            case 4: {
                Boolean success = (Boolean) result;
                super.onPostExecute(success);
                boolean booleanValue = success;
                AnnouncementListFragment fragment = (AnnouncementListFragment) owner;
                // The parent's pager adapter is refreshed only after a successful fetch, but the
                // announcement list reloads in every case.
                if (booleanValue) {
                    Fragment parentFragment = fragment.getParentFragment();
                    if (parentFragment instanceof AnnouncementFragment) {
                        ((AnnouncementFragment) parentFragment).pagerAdapter.notifyDataSetChanged();
                    }
                }
                fragment.reloadAnnouncements();
                return;
            }
            case 5: {
                super.onPostExecute((Void) result);
                SurveyListFragment fragment = (SurveyListFragment) owner;
                // The list reloads from the store first; then the eSurvey badge is broadcast with
                // the new count.
                fragment.reloadList();
                Intent intent = new Intent("ReloadBadge");
                intent.putExtra("eSurvey", fragment.surveyLoader.getESurveyBadge());
                LocalBroadcastManager.getInstance(fragment.app).sendBroadcast(intent);
                return;
            }
            case 6: {
                Boolean success = (Boolean) result;
                super.onPostExecute(success);
                boolean booleanValue = success;
                BorrowedLoadCallback callback = (BorrowedLoadCallback) owner;
                // Success and failure take the same steps: if the borrowed-books fragment is still
                // set, a BackgroundTask with code 9 runs on it and the swipe spinner stops.
                if (booleanValue) {
                    BorrowedBooksFragment fragment = (BorrowedBooksFragment) callback.loader.dialog;
                    if (fragment != null) {
                        new BackgroundTask(fragment, 9).execute(new Void[0]);
                        fragment.swipeRefresh.setRefreshing(false);
                    }
                } else {
                    BorrowedBooksFragment fragment = (BorrowedBooksFragment) callback.loader.dialog;
                    if (fragment != null) {
                        new BackgroundTask(fragment, 9).execute(new Void[0]);
                        fragment.swipeRefresh.setRefreshing(false);
                    }
                }
                return;
            }
            case 7: {
                Boolean success = (Boolean) result;
                super.onPostExecute(success);
                boolean booleanValue = success;
                PenaltyLoadCallback callback = (PenaltyLoadCallback) owner;
                // Both outcomes start a BackgroundTask with code 11 on the reserved-books
                // fragment, when it is still set, and stop its spinner.
                if (booleanValue) {
                    ReservedBooksFragment fragment = (ReservedBooksFragment) callback.loader.reservedFragment;
                    if (fragment != null) {
                        new BackgroundTask(fragment, 11).execute(new Void[0]);
                        fragment.swipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    ReservedBooksFragment fragment = (ReservedBooksFragment) callback.loader.reservedFragment;
                    if (fragment != null) {
                        new BackgroundTask(fragment, 11).execute(new Void[0]);
                        fragment.swipeRefreshLayout.setRefreshing(false);
                    }
                }
                return;
            }
            case 8: {
                Boolean success = (Boolean) result;
                super.onPostExecute(success);
                boolean booleanValue = success;
                BorrowedFragmentCallback callback = (BorrowedFragmentCallback) owner;
                // Both outcomes start a BackgroundTask with code 10 on the penalty fragment, stop
                // its spinner and refresh the overall penalty saved in the background.
                if (booleanValue) {
                    OutstandingPenaltyFragment fragment = (OutstandingPenaltyFragment) callback.loader.penaltyFragment;
                    if (fragment != null) {
                        new BackgroundTask(fragment, 10).execute(new Void[0]);
                        fragment.swipeRefreshLayout.setRefreshing(false);
                        fragment.updateOverallPenalty();
                    }
                } else {
                    OutstandingPenaltyFragment fragment = (OutstandingPenaltyFragment) callback.loader.penaltyFragment;
                    if (fragment != null) {
                        new BackgroundTask(fragment, 10).execute(new Void[0]);
                        fragment.swipeRefreshLayout.setRefreshing(false);
                        fragment.updateOverallPenalty();
                    }
                }
                return;
            }
            case 9:
                super.onPostExecute((String) result);
                // The notices were stored in doInBackground; this only tells the parent adapter to
                // refresh.
                NoticeListFragment.notifyParentAdapter((NoticeListFragment) ((TaggedWrapper) owner).value);
                return;
            case 10: {
                super.onPostExecute((String) result);
                s0_2 holder = (s0_2) owner;
                ((ApplyLeaveListFragment) holder.c).items.clear();
                ApplyLeaveListFragment fragment = (ApplyLeaveListFragment) holder.c;
                // The list fragment's items are cleared and refilled from the rows read back in
                // doInBackground before the adapter is notified.
                fragment.items.addAll((ArrayList) data);
                fragment.adapter.notifyDataSetChanged();
                return;
            }
            case 11: {
                super.onPostExecute((String) result);
                TaskHolder taskHolder = (TaskHolder) owner;
                ((BabysitterListFragment) taskHolder.second).items.clear();
                BabysitterListFragment fragment = (BabysitterListFragment) taskHolder.second;
                // The babysitter list is cleared and refilled from data the same way.
                fragment.items.addAll((ArrayList) data);
                fragment.adapter.notifyDataSetChanged();
                return;
            }
            case 12: {
                String text = (String) result;
                com.ralravik.eclass.paymentByTng.ToPayFragment fragment = (com.ralravik.eclass.paymentByTng.ToPayFragment) owner;
                // The paymentByTng to-pay list and the adapter's allItems both receive the loaded
                // payments before the footer, total and counter are updated.
                fragment.payItems.clear();
                fragment.payItems.addAll((ArrayList) data);
                fragment.listAdapter.notifyDataSetChanged();
                RecordListAdapter adapter = fragment.listAdapter;
                ArrayList payItems = fragment.payItems;
                ArrayList items = adapter.allItems;
                items.clear();
                items.addAll(payItems);
                com.ralravik.eclass.paymentByTng.ToPayFragment.updateEmptyFooter(fragment);
                String total = com.ralravik.eclass.paymentByTng.ToPayFragment.getTotalAmount(fragment);
                TextView totalText = fragment.totalText;
                String label = fragment.app.getResources().getString(R.string.epayment_total);
                SharedPreferences prefs = com.ralravik.eclass.paymentByTng.EPaymentFragment.prefs;
                totalText.setText(label + "    $" + total);
                com.ralravik.eclass.paymentByTng.ToPayFragment.updateCounter(fragment);
                // The balance uses the same "EPaymentBalance" key with a "0.00" fallback as the
                // other to-pay screen.
                com.ralravik.eclass.paymentByTng.EPaymentFragment.balanceView.setText("$"
                        + com.ralravik.eclass.paymentByTng.EPaymentFragment.prefs.getString("EPaymentBalance" + fragment.studentId, "0.00"));
                return;
            }
            case 13:
                super.onPostExecute((String) result);
                // The counter is updated from the outstanding payments read back in
                // doInBackground.
                com.ralravik.eclass.paymentByTng.EPaymentRecordFragment.updateCounter(((com.ralravik.eclass.paymentByTng.RecordsRefreshCallback) owner).fragment,
                        (ArrayList) data);
                return;
            case 14: {
                Void unused = (Void) result;
                GalmeVoMonthFragment fragment = (GalmeVoMonthFragment) owner;
                // The month's records replace the fragment's list before visibility, statistics
                // and the adapter are updated.
                fragment.records.clear();
                fragment.records.addAll((ArrayList) data);
                fragment.updateVisibility();
                fragment.updateStatistics();
                fragment.listView.onRefreshComplete();
                fragment.adapter.notifyDataSetChanged();
                return;
            }
            case 15: {
                ArrayList list = (ArrayList) result;
                super.onPostExecute(list);
                GroupMessageListFragment fragment = (GroupMessageListFragment) owner;
                // The search result replaces the shown groups, so an empty result clears the list.
                fragment.messages.clear();
                fragment.messages.addAll(list);
                fragment.adapter.notifyDataSetChanged();
                return;
            }
            case 16: {
                Boolean success = (Boolean) result;
                super.onPostExecute(success);
                boolean booleanValue = success;
                AlbumPickerState state = (AlbumPickerState) owner;
                // TRUE means the target users were replaced, and the callback is shown; any
                // failure calls onHidden.
                if (booleanValue) {
                    ((ViewStateCallback) ((ShapeAppearanceBuilder) state.first).bottomEdge).onShown();
                } else {
                    ((ViewStateCallback) ((ShapeAppearanceBuilder) state.first).bottomEdge).onHidden();
                }
                return;
            }
            case 17: {
                super.onPostExecute((Void) result);
                ResultListener listener = (ResultListener) ((DialogController) owner).listener;
                // A null listener drops the error silently; otherwise the Exception in data goes
                // to onError.
                if (listener != null) {
                    listener.onError((Exception) data);
                }
                return;
            }
            case 18: {
                super.onPostExecute((Void) result);
                MessageViewHolder2 holder = (MessageViewHolder2) owner;
                if (holder instanceof AudioMessageViewHolder) {
                    AudioMessageViewHolder audioHolder = (AudioMessageViewHolder) holder;
                    // After playback ends, the icon returns to play for both holder kinds.
                    audioHolder.avatar.setImageResource(R.drawable.icon_play);
                    ProgressBar bar = audioHolder.seekBar;
                    // Progress within 100 of the maximum counts as finished and is reset to 0;
                    // with a maximum of 5000, a progress of 4950 resets but 3000 stays.
                    if (bar.getMax() - bar.getProgress() < 100) {
                        bar.setProgress(0);
                    }
                } else if (holder instanceof VoiceMessageViewHolder) {
                    VoiceMessageViewHolder voiceHolder = (VoiceMessageViewHolder) holder;
                    voiceHolder.avatarView.setImageResource(R.drawable.icon_play);
                    ProgressBar bar = voiceHolder.progressSeekBar;
                    if (bar.getMax() - bar.getProgress() < 100) {
                        bar.setProgress(0);
                    }
                }
                return;
            }
            case 19: {
                Void unused = (Void) result;
                return;
            }
            default: {
                Void unused = (Void) result;
                return;
            }
        }
    }

    /**
     * Only taskType 18 handles progress: the first value is the player position, which becomes the
     * seek bar progress of an audio or voice holder; every other type passes the values to the
     * superclass.
     */
    @Override // android.os.AsyncTask
    public void onProgressUpdate(Object[] values) {
        switch (taskType) {
            case 18: {
                Integer[] positions = (Integer[]) values;
                super.onProgressUpdate(positions);
                MessageViewHolder2 holder = (MessageViewHolder2) owner;
                if (holder instanceof AudioMessageViewHolder) {
                    ((AudioMessageViewHolder) holder).seekBar.setProgress(positions[0].intValue());
                } else if (holder instanceof VoiceMessageViewHolder) {
                    ((VoiceMessageViewHolder) holder).progressSeekBar.setProgress(positions[0].intValue());
                }
                return;
            }
            default:
                super.onProgressUpdate(values);
                return;
        }
    }

    /**
     * Leaves data null, so only jobs that do not read data as input can use this constructor; the
     * listener becomes the owner.
     */
    public SyncTask(Response.Listener listener, int taskType) {
        this.taskType = taskType;
        this.owner = listener;
    }

    /**
     * taskType 2 gets an empty list that doInBackground fills and onPostExecute copies into the
     * fragment.
     */
    public SyncTask(ToPayFragment fragment) {
        this.taskType = 2;
        this.owner = fragment;
        this.data = new ArrayList<>();
    }

    /**
     * taskType 12 gets the same empty list for the paymentByTng to-pay screen.
     */
    public SyncTask(com.ralravik.eclass.paymentByTng.ToPayFragment fragment) {
        this.taskType = 12;
        this.owner = fragment;
        this.data = new ArrayList<>();
    }

    /**
     * For taskType 3 the empty list is only a placeholder, since doInBackground replaces data with
     * the payments it reads back.
     */
    public SyncTask(ToPayRefreshHandler handler) {
        this.taskType = 3;
        this.owner = handler;
        this.data = new ArrayList<>();
    }

    /**
     * For taskType 13 the empty list is likewise replaced in doInBackground.
     */
    public SyncTask(com.ralravik.eclass.paymentByTng.RecordsRefreshCallback callback) {
        this.taskType = 13;
        this.owner = callback;
        this.data = new ArrayList<>();
    }

    /**
     * taskType 14 gets an empty list that doInBackground fills with the month's attendance
     * records.
     */
    public SyncTask(GalmeVoMonthFragment fragment) {
        this.taskType = 14;
        this.owner = fragment;
        this.data = new ArrayList<>();
    }

    /**
     * The player goes into data because branch 18 reads it from there on every pass, and the
     * holder becomes the owner whose seek bar and icon are updated.
     */
    public SyncTask(MediaPlayer player, MessageViewHolder2 holder) {
        this.taskType = 18;
        this.data = player;
        this.owner = holder;
    }
}
