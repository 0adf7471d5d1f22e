/*
 * Stores and loads group messaging data in an SQLCipher database: message groups, members,
 * messages, attachments, user info and target users, plus medical_caring and temperature_record
 * rows. The constructor hands a database helper to the TaskHolder singleton. Each data method then
 * calls openDatabase() to put TaskHolder's handle in the shared database field, runs its SQL, maps
 * any cursor rows into model objects, and calls release() to close the handle through TaskHolder.
 * Dates are written as "yyyy-MM-dd HH:mm:ss" text by formatDate and read back by parseDate. The
 * bulk inserts put all their rows in one transaction, and the public transaction helpers act on
 * whatever handle the field last received, so they need openDatabase() first.
 */
package app.core;

import app.model.GroupMember;
import app.model.GroupTargetRecord;
import app.model.GroupUserInfo;
import app.model.ValriVo;
import app.model.MessageGroup;
import app.model.ReportRecord;
import app.model.TemperatureRecord;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.background.ViewUtils;
import app.media.TextBuilder;
import app.model2.AppUtils;
import app.net.ToolbarHelper;
import app.util.StringUtils;


import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteStatement;

public final class GroupMessageDao {
    public final String AESKEY = "AESKEY";
    /**
     * Handle used by every query. It is reassigned by openDatabase() and by insertValriVo,
     * getTodayValriVo and getTemperatureRecords, which ask TaskHolder directly. release() does not
     * clear it, so it keeps pointing at the last handle returned.
     */
    public SQLiteDatabase database;
    public final String aesKey = "AESKEY";

    /**
     * All three branches do the same work, so variant does not change the outcome: a new
     * EClassDatabaseHelper built from the context is passed to TaskHolder.initializeInstance2. The
     * helper is not kept in a field; later methods reach the database only through
     * TaskHolder.getInstance().
     */
    public GroupMessageDao(Context context, int variant) {

        switch (variant) {
            case 1:  {
                TaskHolder.initializeInstance2(new EClassDatabaseHelper(context));
                break;
            }
            case 2: {
                TaskHolder.initializeInstance2(new EClassDatabaseHelper(context));
                break;
            }
            default: {
                TaskHolder.initializeInstance2(new EClassDatabaseHelper(context));
                break;
            }
        }
    }

    /**
     * Parses the "yyyy-MM-dd HH:mm:ss" text that formatDate writes, using the default time zone. A
     * string that does not fit the pattern is logged and yields null. For example, the empty
     * string that formatDate stores for a null Date comes back as null, so a missing date survives
     * a write and a read.
     */
    public static Date parseDate(String dateString) {
        // A fresh formatter is built on each call, so no formatter state is shared between
        // callers.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = format.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Reads a text column by name without throwing for a missing column. getColumnIndex gives -1
     * for an unknown name, the read is skipped and "" is returned. Any exception from getString is
     * also swallowed and leaves "" as the result. The user info readers use this so that rows from
     * tables lacking a column still map.
     */
    public static String getStringColumn(Cursor cur, String columnName) {
        String result = "";
        int idx = -1;
        idx = cur.getColumnIndex(columnName);
        try {
            if (idx >= 0)
                result = cur.getString(idx);
        } catch (Exception e) {
            String msg = e.getMessage();
        }
        return result;
    }

    /**
     * Integer counterpart of getStringColumn: an absent column or a failed read gives 0 rather
     * than an exception.
     */
    public static int getIntColumn(Cursor cur, String columnName) {
        int result = 0;
        int idx = -1;
        idx = cur.getColumnIndex(columnName);

        try {
            if (idx >= 0)
                result = cur.getInt(idx);
        } catch (Exception e) {

            String msg = e.getMessage();
        }
        return result;
    }

    /**
     * Writes a user info row with an explicit AppUserInfoID. REPLACE INTO drops any existing row
     * that clashes on a unique key before inserting, so the call acts as insert-or-overwrite. Both
     * names must be non-null, since equals is called on them.
     */
    public void replaceUserInfo(GroupUserInfo da) {
        openDatabase();
        String ch = da.chineseName;
        String en = da.englishName;
        // Each empty name is filled from the other. With chineseName "A" and englishName "", en
        // becomes "A" and ch stays "A". With both names empty, both stay "".
        en = en.equals("") ? ch : en;
        ch = ch.equals("") ? en : ch;

        database.execSQL(
            "replace into group_message_user_info(AppUserInfoID, ChineseName, EnglishName, IntranetUserID, RecordType, AppParentID, SchoolCode) values(?,?,?,?,?,?,?)",
            new Object[]{da.id, ch, en, da.intranetUserId,
                    da.recordType, da.parentId, da.schoolCode}
        );

        release();
    }

    /**
     * Inserts a user info row without AppUserInfoID, so the database assigns the key. The new row
     * id is returned, narrowed from long to int. insertOrThrow reports a failed insert by throwing
     * an SQLException.
     */
    public int insertUserInfo(GroupUserInfo userInfo) {
        openDatabase();

        int rowId = -1;
        ContentValues values = new ContentValues();

        String ch = userInfo.chineseName;
        String en = userInfo.englishName;

        // Same empty-name fallback as replaceUserInfo, so both names are non-empty unless both
        // arrive empty.
        en = en.equals("") ? ch : en;
        ch = ch.equals("") ? en : ch;

        values.put("ChineseName", ch);
        values.put("EnglishName", en);
        values.put("IntranetUserID", userInfo.intranetUserId);
        values.put("RecordType", userInfo.recordType);
        values.put("AppParentID", userInfo.parentId);
        values.put("SchoolCode", userInfo.schoolCode);

        rowId = (int) database.insertOrThrow("group_message_user_info", null, values);

        release();
        return rowId;
    }

    /**
     * Overwrites all non-key columns of the message_group row whose AppMessageGroupID equals
     * messageGroup.id. ViewUtils.appendIntAndString turns that id into the single selection
     * argument. The columns written are the same set that insertMessageGroup uses.
     */
    public void updateMessageGroup(MessageGroup messageGroup) {
        openDatabase();
        ContentValues values = new ContentValues();
        String where = "AppMessageGroupID = ?";
        values.put("GroupChineseName", messageGroup.chineseName);
        values.put("GroupEnglishName", messageGroup.englishName);
        values.put("GroupID", messageGroup.groupId);
        // formatDate stores a null latestMessageDate as "". parseDate later reads that as null,
        // and strftime in getMessageGroups turns it into NULL.
        values.put("LatestMessageDate", formatDate(messageGroup.latestMessageDate));
        values.put("AppUserInfoID", messageGroup.userId);
        values.put("SchoolCode", messageGroup.schoolCode);
        values.put("CommunicationMode", messageGroup.communicationMode);
        values.put("GroupType", messageGroup.groupType);
        values.put("GroupApiVersion", messageGroup.apiVersion);
        values.put("GroupUserType", messageGroup.userType);
        values.put("IsAllowMemberReply", messageGroup.allowMemberReply);
        values.put("IsArchive", messageGroup.archive);
        values.put("AllowReplyTime", messageGroup.replyTime);

        database.update("message_group", values, where,
                new String[]{ViewUtils.appendIntAndString(new StringBuilder(), messageGroup.id, "")});

        release();
    }

    /**
     * Rewrites the type, user and group of the group_member row keyed by member.id.
     */
    public void updateMember(GroupMember member) {
        openDatabase();
        ContentValues values = new ContentValues();

        String where = "AppGroupMemberID = ?";
        String[] whereArgs = {ViewUtils.appendIntAndString(new StringBuilder(), member.id, "")};

        values.put("MemberType", member.memberType);
        values.put("AppUserInfoID", member.userId);
        values.put("AppMessageGroupID", member.groupId);

        database.update("group_member", values, where, whereArgs);

        release();
    }

    /**
     * Fetches the handle from the TaskHolder singleton and stores it in the database field that
     * the query code reads. Each method here that calls this also ends with a call to release().
     */
    public void openDatabase() {
        TaskHolder helper = TaskHolder.getInstance();
        database = helper.openDatabase();
    }

    /**
     * Starts a transaction on the current handle, so openDatabase() must have run first. The
     * expected order is beginTransaction2, then the writes, then markTransactionSuccessful, then
     * endTransaction.
     */
    public void beginTransaction2() {
        database.beginTransaction();
    }

    public void markTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    /**
     * Commits if markTransactionSuccessful ran after the matching begin; otherwise the changes
     * since the begin are rolled back.
     */
    public void endTransaction() {
        database.endTransaction();
    }

    /**
     * Static, so it works on the TaskHolder singleton rather than on this instance. It closes
     * through the holder and leaves the database field untouched.
     */
    public static void release() {
        TaskHolder.getInstance().closeDatabase();
    }

    /**
     * Inserts a new message_group row with the same columns that updateMessageGroup writes.
     * AppMessageGroupID is not set, so the database assigns it, and the row id comes back narrowed
     * to int.
     */
    public int insertMessageGroup(MessageGroup messageGroup)  {
        int rowId = -1;

        openDatabase();
        ContentValues values = new ContentValues();
        values.put("GroupChineseName", messageGroup.chineseName);
        values.put("GroupEnglishName", messageGroup.englishName);
        values.put("GroupID", messageGroup.groupId);
        values.put("LatestMessageDate", formatDate(messageGroup.latestMessageDate));
        values.put("AppUserInfoID", messageGroup.userId);
        values.put("SchoolCode", messageGroup.schoolCode);

        values.put("CommunicationMode", messageGroup.communicationMode);
        values.put("GroupType", messageGroup.groupType);
        values.put("GroupApiVersion", messageGroup.apiVersion);
        values.put("GroupUserType", messageGroup.userType);
        values.put("IsAllowMemberReply", messageGroup.allowMemberReply);
        values.put("IsArchive", messageGroup.archive);
        values.put("AllowReplyTime", messageGroup.replyTime);

        rowId = (int)database.insertOrThrow("message_group", null, values);

        release();

        return rowId;
    }

    /**
     * Inserts a group_member row and returns its database-assigned row id as an int. insertOrThrow
     * throws on failure.
     */
    public int insertMember(GroupMember member) {
        openDatabase();
        ContentValues values = new ContentValues();

        values.put("MemberType", member.memberType);
        values.put("AppUserInfoID", member.userId);
        values.put("AppMessageGroupID", member.groupId);

        int rowId = (int)database.insertOrThrow("group_member", null, values);

        release();

        return rowId;
    }

    /**
     * Inserts each user info with the shared empty-name fallback, all in one transaction. If any
     * execSQL throws, setTransactionSuccessful is skipped and endTransaction in the finally block
     * rolls back every row, so the list is written whole or not at all. An empty list opens and
     * releases the database without starting a transaction.
     */
    public void insertUserInfos(ArrayList<GroupUserInfo> userInfos) {

        openDatabase();

        long numItem = userInfos.size();

        String sql = "Insert into group_message_user_info (ChineseName, EnglishName, IntranetUserID, RecordType, AppParentID, SchoolCode) values (?,?,?,?,?,?)";
        if (numItem > 0) {
            database.beginTransaction();
            try {
                for (GroupUserInfo userInfo : userInfos) {
                    String en = userInfo.englishName;
                    String ch = userInfo.chineseName;
                    en = en.equals("") ? ch : en;
                    ch = ch.equals("") ? en : ch;

                    database.execSQL(sql, new Object[]{ch, en, userInfo.intranetUserId,
                            userInfo.recordType, userInfo.parentId, userInfo.schoolCode});
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
        release();
    }

    /**
     * Same all-or-nothing batch as insertUserInfos, for group_target_user rows. Unlike the user
     * info insert, AppUserInfoID is written from each record. The English name is bound before the
     * Chinese one, matching UserNameEn and UserNameCh in the column list.
     */
    public void insertTargetUsers(ArrayList<GroupTargetRecord> targetRecords) {
        openDatabase();
        int numItem = targetRecords.size();
        String sql = "INSERT INTO group_target_user(AppUserInfoID, IntranetUserID, SchoolCode, UserNameEn, UserNameCh, ClassNameAndNumberEn, ClassNameAndNumberCh, RelationEn, RelationCh, UserType, TargetType) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        if (numItem > 0) {
            database.beginTransaction();
            try {
                for (GroupTargetRecord r : targetRecords) {
                    String en = r.userNameEn;
                    String ch = r.userNameCh;
                    // Fallback between the English and Chinese user names; both must be non-null.
                    en = en.equals("") ? ch : en;
                    ch = ch.equals("") ? en : ch;

                    database.execSQL(sql, new Object[]{r.userInfoId, r.intranetUserId, r.schoolCode, en, ch,
                            r.classNameAndNumberEn, r.classNameAndNumberCh, r.relationEn, r.relationCh,
                            r.userType, r.targetType});
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
        release();
    }

    /**
     * Inverse of parseDate, with the same pattern and default time zone. A null date becomes ""
     * instead of a null column value.
     */
    public static String formatDate(Date date) {
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return sdf.format(date);
        } else {
            return "";
        }
    }

    /**
     * Overwrites the group_message row keyed by message.id. Columns are filled from ReportRecord
     * fields by a fixed pairing here (kind into MessageID, label into MessageContent, count into
     * SenderAppMemberID, total into AppMessageGroupID, and so on). The readers below fill a
     * ReportRecord through its constructor instead, so a change on either side must keep both in
     * step.
     */
    public void updateMessage(ReportRecord message) {
        openDatabase();
        ContentValues values = new ContentValues();
        String where = "AppGroupMessageID = ?";
        values.put("MessageID", message.kind);
        values.put("MessageContent", message.label);
        values.put("ReadStatus", message.code);
        values.put("RecordType", message.note);
        values.put("dateInput", formatDate(message.date));
        values.put("SenderAppMemberID", message.count);
        values.put("AppMessageGroupID", message.total);
        values.put("DeleteStatus", message.flags);
        values.put("ForwardStatus", message.level);
        values.put("ReplyMessageID", message.status);

        database.update("group_message", values, where,
                new String[]{ViewUtils.appendIntAndString(new StringBuilder(), message.id, "")});

        release();
    }

    /**
     * Writes the whole list in one transaction with one compiled statement. The bindings are
     * overwritten for each row before execute. Null entries are skipped. Because the statement is
     * INSERT OR REPLACE, a record whose AppValriVoID already exists takes over that row.
     */
    public void insertValriVo(ArrayList<ValriVo> valriVoRecords) {

        // Takes the handle from TaskHolder directly instead of through openDatabase(); the effect
        // on the database field is the same.
        database = TaskHolder.getInstance().openDatabase();
        database.beginTransaction();
        try {
        // Compiled once and reused for every row. The inner finally closes the statement even when
        // a row fails, and the outer finally then ends the transaction and closes the database.
        // setTransactionSuccessful is reached only after every row has executed, so one failing
        // row rolls back the whole list.
        SQLiteStatement insert = database.compileStatement("INSERT  or replace into medical_caring(AppValriVoID,RecordID,RecordDate,RecordTime,StatusName,             Charactor,Color,BehaviourOne,BehaviourTwo,Duration,url,AppStudentID,MealSection) values (?,?,?,?,?,?,?,?,?,?,?,?,?)");
        try {

        for (int i = 0;i < valriVoRecords.size();i++){
            ValriVo valriVo = valriVoRecords.get(i);
            if(valriVo!=null){


                // A non-positive id is bound as NULL rather than as 0 or a negative number.
                if(valriVo.valriVoId>0)
                    insert.bindLong(1, valriVo.valriVoId);
                else
                    insert.bindNull(1);

                insert.bindLong(2, valriVo.recordId);
                // bindString rejects null, so every string field of each ValriVo in the list must
                // be non-null, or the batch fails and rolls back.
                insert.bindString(3, valriVo.recordDate);
                insert.bindString(4, valriVo.recordTime);


                insert.bindString(5, valriVo.statusName);
                insert.bindString(6, valriVo.charactor);
                insert.bindString(7, valriVo.color);
                insert.bindString(8, valriVo.behaviourOne);
                insert.bindString(9, valriVo.behaviourTwo);
                insert.bindString(10, valriVo.duration);
                insert.bindString(11, valriVo.url);
                insert.bindLong(12, valriVo.studentId);
                insert.bindString(13, valriVo.mealSection);
                insert.execute();

            }
        }
        } finally {
            insert.close();
        }

        database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            TaskHolder.getInstance().closeDatabase();
        }

    }

    /**
     * Deletes the members of one group whose AppGroupMemberID is not in the list; the ids are
     * compared with the member key, not with AppUserInfoID. For groupId 5 and ids [3, 8], the
     * statement ends with "AppMessageGroupID = '5' AND AppGroupMemberID NOT IN ('3','8')". SQLite
     * accepts an empty list, and NOT IN () is true for every row, so an empty list deletes all
     * members of the group.
     */
    public void deleteMembersExcept(ArrayList<Integer> userIds, int groupId) {

        openDatabase();

        String sql = "delete from group_member where AppMessageGroupID = '"
                + groupId + "' AND AppGroupMemberID NOT IN (";
        int index = 0;
        long numItem = userIds.size();

        for (Integer userId : userIds) {
            index++;
            sql += "'" + userId + "'";
            // Adds a comma after every id except the last. With three ids, index reaches 3 on the
            // last one, which equals numItem, so no comma follows it.
            if (index < numItem) {
                sql = StringUtils.concat(sql, ",");
            }
        }

        sql = StringUtils.concat(sql, ")");

        database.execSQL(sql);
        release();
    }


    /**
     * Deletes one user's groups in one school whose AppMessageGroupID is not listed. The NOT IN
     * list is built the same way as in deleteMembersExcept, so an empty list removes all of that
     * user's groups in that school.
     */
    public void deleteGroupsExcept(ArrayList<Integer> groupIds, int appUserId, String schoolCode) {

        openDatabase();

        String sql = "delete from message_group where AppUserInfoID = '"
                + appUserId + "' AND SchoolCode = ? AND AppMessageGroupID NOT IN (";
        int index = 0;
        long numItem = groupIds.size();

        for (Integer groupId : groupIds) {
            index++;
            sql += "'" + groupId + "'";
            if (index < numItem) {
                sql += ",";
            }
        }

        sql += ")";
        // The school code is the only bound argument. String.valueOf turns a null school code into
        // the text "null", so a null argument matches rows whose SchoolCode is that text, not rows
        // where it is NULL.
        database.execSQL(sql, new Object[]{String.valueOf(schoolCode)});
        release();
    }

    /**
     * Returns the student's medical_caring rows whose RecordDate equals today's date on the device
     * clock, formatted as "yyyy-MM-dd" in the default time zone. The match is on exact text, so
     * rows stored with a time part or in another format are not returned. Each ValriVo carries the
     * studentId argument rather than the AppStudentID column.
     */
    public ArrayList<ValriVo> getTodayValriVo(int studentId) {

        database = TaskHolder.getInstance().openDatabase();
        
        ArrayList<ValriVo> valriVoRecords = new ArrayList<>();
        Date localTime = new Date();
		DateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
		String currenDate = dateformat.format(localTime);
        String sql = "select * from medical_caring WHERE  AppStudentID=" + studentId
                + " AND RecordDate='" + currenDate + "' ORDER BY RecordDate DESC";

        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("AppValriVoID"));
                int _recordId = cursor.getInt(cursor.getColumnIndex("RecordID"));
                String recordDate = cursor.getString(cursor.getColumnIndex("RecordDate"));
                String recordTime = cursor.getString(cursor.getColumnIndex("RecordTime"));
                String statusName = cursor.getString(cursor.getColumnIndex("StatusName"));
                String charactor = cursor.getString(cursor.getColumnIndex("Charactor"));
                String color = cursor.getString(cursor.getColumnIndex("Color"));
                String behaviourOne = cursor.getString(cursor.getColumnIndex("BehaviourOne"));
                String behaviourTwo = cursor.getString(cursor.getColumnIndex("BehaviourTwo"));
                String mealSection = cursor.getString(cursor.getColumnIndex("MealSection"));
                String duration = cursor.getString(cursor.getColumnIndex("Duration"));
                String url = cursor.getString(cursor.getColumnIndex("url"));

                // The constructor takes mealSection before duration, which is the reverse of the
                // column order in insertValriVo.
                ValriVo valriVo =  new ValriVo(
                        id, _recordId,recordDate, recordTime, statusName ,charactor, color, behaviourOne,
                        behaviourTwo,mealSection ,duration,url, studentId
                );
                valriVoRecords.add(valriVo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        TaskHolder.getInstance().closeDatabase();
        valriVoRecords.size();

        return valriVoRecords;
    }
    /**
     * Lists every temperature record of a student, ordered by the Date text descending. Id and
     * record columns are read with getInt directly, while the date, time and value text go through
     * ToolbarHelper.getColumnString. The studentId in each result comes from the argument.
     */
    public ArrayList<TemperatureRecord> getTemperatureRecords(int studentId) {

        database = TaskHolder.getInstance().openDatabase();

        ArrayList<TemperatureRecord> temperatureRecords = new ArrayList<>();
        String sql = "select * from temperature_record WHERE AppStudentID=" + studentId
                + " ORDER BY Date DESC;";

        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("AppTemperatureRecordID"));
                int _recordId = cursor.getInt(cursor.getColumnIndex("RecordID"));
                int _healthCodeRecordId = cursor.getInt(cursor.getColumnIndex("HealthCodeRecordID"));
                String recordDate = ToolbarHelper.getColumnString(cursor, "Date");
                String recordTime = ToolbarHelper.getColumnString(cursor, "Time");
                String temperatureValue = ToolbarHelper.getColumnString(cursor, "TemperatureValue");
                int canEdit = 0;
                int healthCodeCanEdit = 0;
                int rapidStatus = 0;
                // older tables may lack these columns
                try {
                    // The three reads share one try, so if one throws, the reads after it are
                    // skipped and keep their 0 default. For example, if only the HealthCodeCanEdit
                    // read fails, canEdit holds its stored value while healthCodeCanEdit and
                    // rapidStatus stay 0.
                    canEdit = cursor.getInt(cursor.getColumnIndex("CanEdit"));
                    healthCodeCanEdit = cursor.getInt(cursor.getColumnIndex("HealthCodeCanEdit"));
                    rapidStatus = cursor.getInt(cursor.getColumnIndex("RapidStatus"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                TemperatureRecord temperatureRecord =  new TemperatureRecord(
                        id, studentId, _recordId, recordDate, recordTime, temperatureValue,
                        canEdit, _healthCodeRecordId, healthCodeCanEdit, rapidStatus
                );
                temperatureRecords.add(temperatureRecord);
            } while (cursor.moveToNext());
        }
        cursor.close();
        TaskHolder.getInstance().closeDatabase();
        return temperatureRecords;
    }
    
    /**
     * Returns the message with the highest MessageID in the group, or null when the group has
     * none. LIMIT 1 makes the loop run at most once, and the groupId in the result is the
     * argument.
     */
    public ReportRecord getLatestMessage(int groupId) {
        ReportRecord result = null;
        openDatabase();
        String sql = "SELECT * FROM group_message WHERE AppMessageGroupID = '"
                + groupId + "' ORDER BY MessageID DESC LIMIT 1";

        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("AppGroupMessageID"));
                int messageId = cursor.getInt(cursor.getColumnIndex("MessageID"));
                String content = cursor.getString(cursor.getColumnIndex("MessageContent"));
                int readStatus = cursor.getInt(cursor.getColumnIndex("ReadStatus"));
                String recordType = cursor.getString(cursor.getColumnIndex("RecordType"));
                // parseDate turns an unparsable or empty dateInput into a null date instead of
                // failing the read.
                Date date = parseDate(cursor.getString(cursor.getColumnIndex("dateInput")));
                int sender = cursor.getInt(cursor.getColumnIndex("SenderAppMemberID"));
                int deleteStatus = cursor.getInt(cursor.getColumnIndex("DeleteStatus"));
                int forwardStatus = cursor.getInt(cursor.getColumnIndex("ForwardStatus"));
                int replyMessageID = cursor.getInt(cursor.getColumnIndex("ReplyMessageID"));

                result = new ReportRecord(id, messageId, content, readStatus, recordType,
                        date, sender, groupId, deleteStatus, forwardStatus, replyMessageID);
            } while (cursor.moveToNext());
        }
        cursor.close();
        release();
        return result;
    }

    /**
     * Returns the dateInput of the newest message whose sender's member row has MemberType 'A', or
     * null. Ordering the text DESC gives time order because the fixed-width "yyyy-MM-dd HH:mm:ss"
     * form sorts the same way as the times it encodes. An empty dateInput sorts lowest, and if it
     * is the only match, parseDate returns null.
     */
    public Date getLatestSenderDate(int groupId) {
        Date result = null;
        openDatabase();

        String sql = "SELECT gm.dateInput FROM group_message AS gm INNER JOIN group_member AS gmb ON gm.SenderAppMemberID = gmb.AppGroupMemberID WHERE gm.AppMessageGroupID = ? AND gmb.MemberType = 'A' ORDER BY gm.dateInput DESC LIMIT 1";

        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(groupId)});
        if (cursor.moveToFirst()) {
            // Only the first row is read, which the query already limits to the newest.
            String dateInput = cursor.getString(cursor.getColumnIndex("dateInput"));
            result = parseDate(dateInput);
        }
        cursor.close();
        release();
        return result;
    }

    /**
     * Sets FilePath on the attachment rows of one message. update only changes existing rows, so a
     * message with no attachment row gets nothing written. AppGroupMessageID is rewritten with the
     * value it already matched.
     */
    public void updateAttachmentPath(int messageId, String path) {
        openDatabase();
        ContentValues values = new ContentValues();
        String where = "AppGroupMessageID = ?";
        values.put("FilePath", path);
        values.put("AppGroupMessageID", messageId);

        database.update("group_message_attachment", values, where,
                new String[]{"" + messageId});
        release();
    }

    /**
     * Removes every attachment row of the message.
     */
    public void deleteAttachments(int messageId) {
        openDatabase();
        String where = "AppGroupMessageID = " + messageId ;
        database.delete("group_message_attachment", where, null);
        release();
    }

    /**
     * Sets ReadStatus to 1 on every message of the group, read or not. A following
     * countUnreadMessages for that group returns 0 until new unread rows arrive.
     */
    public void markMessagesRead(int groupId) {
        openDatabase();
        ContentValues values = new ContentValues();
        String where = "AppMessageGroupID = ?";
        values.put("ReadStatus", 1);
        database.update("group_message", values, where,
                new String[]{groupId + ""});
        release();
    }

    /**
     * COUNT(*) always yields exactly one row, so simpleQueryForLong returns a number even for an
     * unknown group, which gives 0. Only rows matching ReadStatus '0' are counted, and the long is
     * narrowed to int.
     */
    public int countUnreadMessages(int groupId) {
        openDatabase();
        String sql = "SELECT COUNT(*) FROM group_message WHERE AppMessageGroupID = '"  +
                groupId + "' AND ReadStatus = '0'";
        SQLiteStatement statement = database.compileStatement(sql);
        int result = (int) statement.simpleQueryForLong();
        statement.close();
        release();
        return result;
    }
    
    /**
     * Looks a group up by GroupID, school and user rather than by the local AppMessageGroupID key.
     * If several rows match, each pass overwrites messageGroup, so the last row read is returned;
     * null means no match. The groupID, userId and schoolCode arguments are copied into the
     * result.
     */
    public MessageGroup findMessageGroup(int groupID, int userId, String schoolCode) {
        openDatabase();
        MessageGroup messageGroup = null;
        String sql = "SELECT * FROM message_group WHERE GroupID = '"
                + groupID + "' AND SchoolCode = ? AND AppUserInfoID = '" + userId + "'" ;

        // The school code is bound through String.valueOf, so, as in deleteGroupsExcept, a null
        // argument matches the text "null".
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(schoolCode)});
        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("AppMessageGroupID"));
                String chineseName = cursor.getString(cursor.getColumnIndex("GroupChineseName"));
                String englishName = cursor.getString(cursor.getColumnIndex("GroupEnglishName"));
                Date latestDate = parseDate(cursor.getString(cursor.getColumnIndex("LatestMessageDate")));
                int communicationMode = cursor.getInt(cursor.getColumnIndex("CommunicationMode"));
                int groupType = cursor.getInt(cursor.getColumnIndex("GroupType"));
                int groupApiVersion = cursor.getInt(cursor.getColumnIndex("GroupApiVersion"));
                int _userType = cursor.getInt(cursor.getColumnIndex("GroupUserType"));
                int allowMessageReply = cursor.getInt(cursor.getColumnIndex("IsAllowMemberReply"));
                int isArchive = cursor.getInt(cursor.getColumnIndex("IsArchive"));
                int allowReplyTime = cursor.getInt(cursor.getColumnIndex("AllowReplyTime"));

                messageGroup = new MessageGroup(
                        id, chineseName, englishName, groupID, latestDate, userId, schoolCode,
                        communicationMode, groupType, groupApiVersion, _userType, allowMessageReply,
                        isArchive, allowReplyTime
                );
            } while (cursor.moveToNext());
        }
        cursor.close();
        release();

        return messageGroup;
    }
    
    /**
     * Loads one group by its local key. The id argument becomes AppMessageGroupID in the result,
     * and null means no row.
     */
    public MessageGroup getMessageGroupById(int id) {
        MessageGroup result = null;
        openDatabase();
        String sql = "SELECT * FROM message_group WHERE AppMessageGroupID = '"
                + id + "'";

        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                String chineseName = cursor.getString(cursor.getColumnIndex("GroupChineseName"));
                String englishName = cursor.getString(cursor.getColumnIndex("GroupEnglishName"));
                int groupId = cursor.getInt(cursor.getColumnIndex("GroupID"));
                Date latestDate = parseDate(cursor.getString(cursor.getColumnIndex("LatestMessageDate")));
                int userId = cursor.getInt(cursor.getColumnIndex("AppUserInfoID"));
                String schoolCode = cursor.getString(cursor.getColumnIndex("SchoolCode"));
                int communicationMode = cursor.getInt(cursor.getColumnIndex("CommunicationMode"));
                int groupType = cursor.getInt(cursor.getColumnIndex("GroupType"));
                int groupApiVersion = cursor.getInt(cursor.getColumnIndex("GroupApiVersion"));
                int _userType = cursor.getInt(cursor.getColumnIndex("GroupUserType"));
                int allowMessageReply = cursor.getInt(cursor.getColumnIndex("IsAllowMemberReply"));
                int isArchive = cursor.getInt(cursor.getColumnIndex("IsArchive"));
                int allowReplyTime = cursor.getInt(cursor.getColumnIndex("AllowReplyTime"));

                result = new MessageGroup(
                        id, chineseName, englishName, groupId, latestDate, userId, schoolCode,
                        communicationMode, groupType, groupApiVersion, _userType, allowMessageReply,
                        isArchive, allowReplyTime
                );
            } while (cursor.moveToNext());
        }
        cursor.close();
        release();
        return result;
    }

    /**
     * Loads one message by AppGroupMessageID, with the id argument copied into the result; returns
     * null when the row is absent.
     */
    public ReportRecord getMessageById(int id) {
        ReportRecord result = null;
        openDatabase();
        String sql = "SELECT * FROM group_message WHERE AppGroupMessageID = '"
                + id + "'";

        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                int messageId = cursor.getInt(cursor.getColumnIndex("MessageID"));
                String content = cursor.getString(cursor.getColumnIndex("MessageContent"));
                int readStatus = cursor.getInt(cursor.getColumnIndex("ReadStatus"));
                String recordType = cursor.getString(cursor.getColumnIndex("RecordType"));
                Date date = parseDate(cursor.getString(cursor.getColumnIndex("dateInput")));
                int sender = cursor.getInt(cursor.getColumnIndex("SenderAppMemberID"));
                int groupId = cursor.getInt(cursor.getColumnIndex("AppMessageGroupID"));
                int deleteStatus = cursor.getInt(cursor.getColumnIndex("DeleteStatus"));
                int forwardStatus = cursor.getInt(cursor.getColumnIndex("ForwardStatus"));
                int replyMessageID = cursor.getInt(cursor.getColumnIndex("ReplyMessageID"));

                result = new ReportRecord(
                        id, messageId, content, readStatus, recordType, date, sender, groupId,
                        deleteStatus, forwardStatus, replyMessageID
                );
            } while (cursor.moveToNext());
        }
        cursor.close();
        release();

        return result;
    }

    /**
     * Finds a message by its MessageID within one group. The last matching row wins, and null
     * means no match.
     */
    public ReportRecord getMessageByGroupAndId(int groupId, int messageId) {
        ReportRecord result = null;
        openDatabase();

        String sql = "SELECT * FROM group_message WHERE AppMessageGroupID = '"
                + groupId + "' AND MessageID = '" + messageId + "'";

        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("AppGroupMessageID"));
                String content = cursor.getString(cursor.getColumnIndex("MessageContent"));
                int readStatus = cursor.getInt(cursor.getColumnIndex("ReadStatus"));
                String recordType = cursor.getString(cursor.getColumnIndex("RecordType"));
                Date date = parseDate(cursor.getString(cursor.getColumnIndex("dateInput")));
                int senderId = cursor.getInt(cursor.getColumnIndex("SenderAppMemberID"));
                int deleteStatus = cursor.getInt(cursor.getColumnIndex("DeleteStatus"));
                int forwardStatus = cursor.getInt(cursor.getColumnIndex("ForwardStatus"));
                int replyMessageID = cursor.getInt(cursor.getColumnIndex("ReplyMessageID"));

                result = new ReportRecord(
                        id, messageId, content, readStatus, recordType,
                        date, senderId, groupId, deleteStatus, forwardStatus, replyMessageID
                );
            } while (cursor.moveToNext());
        }
        cursor.close();
        release();

        return result;
    }

    /**
     * Loads a member by AppGroupMemberID, or returns null when no row has that key.
     */
    public GroupMember getMemberById(int id) {
        openDatabase();
        GroupMember member = null;
        String sql = "SELECT * FROM group_member WHERE AppGroupMemberID = '" + id + "'";

        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                String type = cursor.getString(cursor.getColumnIndex("MemberType"));
                int userId = cursor.getInt(cursor.getColumnIndex("AppUserInfoID"));
                int groupId = cursor.getInt(cursor.getColumnIndex("AppMessageGroupID"));

                member = new GroupMember(type, id, userId, groupId);

            } while (cursor.moveToNext());
        }
        cursor.close();
        release();
        return member;
    }

    /**
     * Finds the member row that ties a user to a group. Returns null when the user is not a
     * member, and the last row read if more than one matches.
     */
    public GroupMember getMemberByGroupAndUser(int groupId, int userId) {
        openDatabase();
        GroupMember member = null;
        String sql = "SELECT * FROM group_member WHERE AppMessageGroupID = '" + groupId + "' "
                + "AND AppUserInfoID = '" + userId + "'";

        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("AppGroupMemberID"));
                String type = cursor.getString(cursor.getColumnIndex("MemberType"));

                member = new GroupMember(type, id, userId, groupId);

            } while (cursor.moveToNext());
        }
        cursor.close();
        release();
        return member;
    }

    /**
     * Returns the FilePath of the last attachment row the cursor yields for the message, or null
     * when there is none.
     */
    public String getAttachmentPath(int messageId) {
        String path = null;
        openDatabase();

        String sql = "SELECT * FROM group_message_attachment"
                + " WHERE AppGroupMessageID = '"
                + messageId + "'";

        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                path = cursor.getString(cursor.getColumnIndex("FilePath"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        release();
        return path;
    }

    /**
     * Unlike the group and message readers, the user info readers go through getStringColumn and
     * getIntColumn. A column missing from the table therefore gives "" or 0 instead of an
     * exception. Returns null when the id has no row.
     */
    public GroupUserInfo findUserInfoById(int id) {
        GroupUserInfo userInfo = null;

        openDatabase();

        String sql = "SELECT * FROM group_message_user_info WHERE AppUserInfoID"
                + " = " + id;

        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                String chName = getStringColumn(cursor, "ChineseName");
                String enName = getStringColumn(cursor, "EnglishName");
                int intranetUserId = getIntColumn(cursor, "IntranetUserID");
                String schoolCode = getStringColumn(cursor, "SchoolCode");
                String recordType = getStringColumn(cursor, "RecordType");
                int parentId = getIntColumn(cursor, "AppParentID");
                userInfo = new GroupUserInfo(
                        id, chName, enName, intranetUserId, recordType, parentId, schoolCode);
            } while (cursor.moveToNext());
        }
        cursor.close();
        release();

        return userInfo;
    }

    /**
     * Matches on IntranetUserID and the bound school code. The arguments are copied into the
     * result, and the last matching row wins.
     */
    public GroupUserInfo findUserInfoByIntranetId(int intranetUserId, String schoolCode) {
        GroupUserInfo userInfo = null;
        openDatabase();
        String sql = "SELECT * FROM group_message_user_info WHERE IntranetUserID"
                + " = '" + intranetUserId + "' AND SchoolCode = ?";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(schoolCode)});
        if (cursor.moveToFirst()) {
            do {
                int id = getIntColumn(cursor, "AppUserInfoID");

                String chName = getStringColumn(cursor, "ChineseName");
                String enName = getStringColumn(cursor, "EnglishName");
                String recordType = getStringColumn(cursor, "RecordType");
                int parentId = getIntColumn(cursor, "AppParentID");
                userInfo = new GroupUserInfo(
                        id, chName, enName, intranetUserId, recordType, parentId, schoolCode);
            } while (cursor.moveToNext());
        }
        cursor.close();
        release();

        return userInfo;
    }

    /**
     * Finds a user info row by AppParentID. The last matching row wins, and null means none
     * matched.
     */
    public GroupUserInfo findUserInfoByParentId(int parentId) {
        GroupUserInfo userInfo = null;
        openDatabase();
        String sql = "SELECT * FROM group_message_user_info WHERE AppParentID = "
                + parentId;
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                int tmpId = getIntColumn(cursor, "AppUserInfoID");
                String chName = getStringColumn(cursor, "ChineseName");
                String enName = getStringColumn(cursor, "EnglishName");
                int intranetUserId = getIntColumn(cursor, "IntranetUserID");
                String schoolCode = getStringColumn(cursor, "SchoolCode");
                String recordType = getStringColumn(cursor, "RecordType");
                userInfo = new GroupUserInfo(
                        tmpId, chName, enName, intranetUserId, recordType, parentId, schoolCode);
            } while (cursor.moveToNext());
        }
        cursor.close();
        release();

        return userInfo;
    }

    /**
     * Lists one user's groups in one school. When isGroupApiVersionIsNot1 is true, rows with
     * GroupApiVersion 1 are left out. Rows sort by IsArchive ascending, then by latest message
     * time with the newest first, then by name in the app language.
     */
    public ArrayList<MessageGroup> getMessageGroups(String schoolCode, int userId, boolean isGroupApiVersionIsNot1) {

        openDatabase();
        ArrayList<MessageGroup> messageGroups = new ArrayList<>();

        // The English name column is used when the string from AppUtils.getAppLanguage() contains
        // "en"; any other language sorts by the Chinese name.
        String orderField = AppUtils.getAppLanguage().contains("en") ? "GroupEnglishName" : "GroupChineseName";

        String sql = "SELECT * FROM message_group WHERE SchoolCode = ?"
                + " AND AppUserInfoID = '" + userId + "'";
        if (isGroupApiVersionIsNot1) {
             sql += " AND GroupApiVersion != '1'";
        }
        // strftime('%s', ...) turns the stored "yyyy-MM-dd HH:mm:ss" text into seconds, so the
        // sort is by time. An empty LatestMessageDate, which formatDate writes for a null date,
        // gives NULL. SQLite treats NULL as the smallest value, so under DESC such groups come
        // after every dated group with the same IsArchive value.
        sql += " ORDER BY IsArchive ASC, "
                + "strftime('%s', LatestMessageDate) "
                + "DESC, " + orderField + " ASC";

        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(schoolCode)});
        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("AppMessageGroupID"));
                String chineseName = cursor.getString(cursor.getColumnIndex("GroupChineseName"));
                String englishName = cursor.getString(cursor.getColumnIndex("GroupEnglishName"));
                int groupId = cursor.getInt(cursor.getColumnIndex("GroupID"));
                Date latestDate = parseDate(cursor.getString(cursor.getColumnIndex("LatestMessageDate")));
                int communicationMode = cursor.getInt(cursor.getColumnIndex("CommunicationMode"));
                int groupType = cursor.getInt(cursor.getColumnIndex("GroupType"));
                int groupApiVersion = cursor.getInt(cursor.getColumnIndex("GroupApiVersion"));
                int _userType = cursor.getInt(cursor.getColumnIndex("GroupUserType"));
                int allowMessageReply = cursor.getInt(cursor.getColumnIndex("IsAllowMemberReply"));
                int isArchive = cursor.getInt(cursor.getColumnIndex("IsArchive"));
                int allowReplyTime = cursor.getInt(cursor.getColumnIndex("AllowReplyTime"));

                MessageGroup messageGroup = new MessageGroup(
                        id, chineseName, englishName, groupId, latestDate, userId, schoolCode, communicationMode,
                        groupType, groupApiVersion, _userType, allowMessageReply, isArchive, allowReplyTime
                );

                messageGroups.add(messageGroup);

            } while (cursor.moveToNext());
        }
        cursor.close();
        release();


        return messageGroups;
    }

    /**
     * Lists the members of a group other than the given user, ordered by MemberType text
     * ascending. The result is an empty list, not null, when nobody else belongs.
     */
    public ArrayList<GroupMember> getMembers(int groupId, int userId) {

        openDatabase();
        ArrayList<GroupMember> members = new ArrayList<>();

        String sql = "SELECT * FROM group_member WHERE AppMessageGroupID"
                + " = '" + groupId + "'";
                sql += " AND AppUserInfoID != '" + userId + "' ";
                sql += " ORDER BY MemberType ASC";

        Cursor cursor = database.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                int memberId = cursor.getInt(cursor.getColumnIndex("AppGroupMemberID"));
                String memberType = cursor.getString(cursor.getColumnIndex("MemberType"));
                int userId2 = cursor.getInt(cursor.getColumnIndex("AppUserInfoID"));

                GroupMember member = new GroupMember(memberType, memberId, userId2, groupId);

                members.add(member);
            } while (cursor.moveToNext());
        }
        cursor.close();
        release();

        return members;
    }

    /**
     * Reads one page of at most 20 messages. lastMessageId 0 means the newest page; any other
     * value keeps only messages with a smaller MessageID. The query orders by AppGroupMessageID
     * while the filter uses MessageID, so consecutive pages line up when both keys increase
     * together.
     */
    public ArrayList<ReportRecord> getMessages(int groupId, int lastMessageId) {

        openDatabase();
        ArrayList<ReportRecord> messages = new ArrayList<>();

        String sql = "SELECT * FROM group_message WHERE AppMessageGroupID = '" + groupId + "'" +
                ((lastMessageId != 0) ? (" AND MessageID < '" + lastMessageId + "'") : "");
        // With 50 messages and lastMessageId 0, the rows with the 20 highest AppGroupMessageID
        // values are read. After the reversal below, index 0 holds the oldest of them, and its
        // MessageID is the value to pass for the next older page.
        sql += " ORDER BY AppGroupMessageID DESC limit 20";

        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("AppGroupMessageID"));
                int messageId = cursor.getInt(cursor.getColumnIndex("MessageID"));
                String content = cursor.getString(cursor.getColumnIndex("MessageContent"));
                int readStatus = cursor.getInt(cursor.getColumnIndex("ReadStatus"));
                String recordType = cursor.getString(cursor.getColumnIndex("RecordType"));
                Date date = parseDate(cursor.getString(cursor.getColumnIndex("dateInput")));
                int senderId = cursor.getInt(cursor.getColumnIndex("SenderAppMemberID"));
                int deleteStatus = cursor.getInt(cursor.getColumnIndex("DeleteStatus"));
                int forwardStatus = cursor.getInt(cursor.getColumnIndex("ForwardStatus"));
                int replyMessageID = cursor.getInt(cursor.getColumnIndex("ReplyMessageID"));

                ReportRecord message = new ReportRecord(
                        id, messageId, content, readStatus, recordType, date, senderId, groupId, deleteStatus,
                        forwardStatus, replyMessageID
                );

                // newest first in the query, oldest first in the list
                messages.add(0, message);
            } while (cursor.moveToNext());
        }
        cursor.close();
        release();

        return messages;
    }

}
