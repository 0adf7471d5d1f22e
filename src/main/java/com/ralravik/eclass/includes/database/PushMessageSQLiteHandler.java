/*
 * Stores and reads push notifications and device registration state in a SQLCipher-encrypted
 * database, through the push_message, pm_related_user and device_register_status tables. The
 * constructor loads the SQLCipher native libraries and hands an open helper to DatabaseManager;
 * each public method then opens the database with the stored key, runs one kind of statement, and
 * closes it again before returning. Because the handle in mSqLiteDatabase is refreshed by open()
 * and released by close(), methods must not be nested without reopening. The read methods turn
 * each push_message row back into a PushNotification, rebuilding the TimeStamp text with
 * Timestamp.valueOf.
 */
package com.ralravik.eclass.includes.database;

import android.content.Context;
import android.database.SQLException;
import android.util.Log;

import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.utils.AccountInfo;
import com.ralravik.eclass.utils.PushNotification;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class PushMessageSQLiteHandler {
    private static final String TAG = PushMessageSQLiteHandler.class.getSimpleName();
    /**
     * Set by open() and used until the matching close(); it is stale outside that window.
     */
    private SQLiteDatabase mSqLiteDatabase;
    /**
     * Read once when the handler is constructed, and passed to open() by every public method of
     * this class.
     */
    private String secretKey = MyApplication.getDbSecretKey();
    SQLCipherOpenHelper mSqlCipherOpenHelper;

    public PushMessageSQLiteHandler(Context context) {
        // The native libraries must be loaded before any encrypted database is opened, so this
        // runs before the helper is created.
        SQLiteDatabase.loadLibs(context);
        mSqlCipherOpenHelper = new SQLCipherOpenHelper(context);
        // Registers the helper with the shared DatabaseManager, so later open() calls resolve
        // through getInstance() rather than this object.
        DatabaseManager.initializeInstance(mSqlCipherOpenHelper);
    }

    /**
     * Obtains the handle from the shared DatabaseManager, so an SQLException from opening or
     * decrypting propagates to the caller before any SQL runs.
     */
    public void open(String secretKey) throws SQLException {
        mSqLiteDatabase = DatabaseManager.getInstance().openDatabase(secretKey);

    }

    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }

    public String getSecretKey() {
        return this.secretKey;
    }

    /**
     * Add messages to db, inserted in batches of up to 50 rows per statement
     *
     * @param newPushNotifications
     */
    public void addPushNotificationListToDB(ArrayList<PushNotification> newPushNotifications) {
        // The database stays open for every batch and is closed once after the loop; an empty list
        // opens and closes without executing anything.
        this.open(this.secretKey);
        Log.i("PushMessageLatestRetrieveTime", "insert new msg size is :" + newPushNotifications.size());
        // The column order here must match the order in which each value tuple below is built.
        String sqlBase = "INSERT INTO push_message(SchoolCode,AppAccountID,AppStudentID,IntranetReferenceID,Title,Content,TimeStamp,isRead, isReadStatusSent,FromModule,ModuleRecordID) values";
        String sqlValue = "";
        Iterator<PushNotification> it = newPushNotifications.iterator();
        // The total is needed so the loop can tell the last element apart, both to drop the
        // trailing comma and to flush the final partial batch.
        long iteratorSize = newPushNotifications.size();
        PushNotification pushNotification;
        int pushmsgCounter = 0;
        while (it.hasNext()) {
            pushNotification = it.next();
            pushmsgCounter++;
            // Stored as Timestamp.toString text, which is the exact form the readers below parse
            // back with Timestamp.valueOf.
            String timestamp = pushNotification.getTimeStamp().toString();
            // Text fields go through getSafeSqlValue and are quoted; the numeric IDs and isRead
            // are inserted unquoted, and isReadStatusSent always starts at 0.
            sqlValue += "('" + GlobalFunction.getSafeSqlValue(pushNotification.getSchoolCode())
                    + "'," + pushNotification.getAppAccountID()
                    +","+ pushNotification.getAppStudentID()
                    + ","+ pushNotification.getIntranetReferenceID()
                    + ",'" + GlobalFunction.getSafeSqlValue(pushNotification.getNotificationTitle())
                    + "','" + GlobalFunction.getSafeSqlValue(pushNotification.getNotificationContent())
                    + "','" + timestamp + "'"
                    + "," + pushNotification.getIsRead()
                    + ",0,'" + GlobalFunction.getSafeSqlValue(pushNotification.getFromModule())
                    + "','" + GlobalFunction.getSafeSqlValue(pushNotification.getModuleRecordID()) + "')";
            // A comma follows a tuple only when more rows remain and the tuple does not close a
            // 50-row batch, so each executed statement ends on a complete tuple.
            if (pushmsgCounter < iteratorSize) {
                if (pushmsgCounter % 50 != 0) {
                    sqlValue += ",";
                }
            }

            // With 120 notifications, statements run at counters 50, 100 and 120, carrying 50, 50
            // and 20 rows; the last partial batch is flushed because its counter equals the list
            // size.
            if(pushmsgCounter == iteratorSize || (pushmsgCounter > 0 && pushmsgCounter % 50 == 0)){
                String sql = sqlBase + " " + sqlValue;
                mSqLiteDatabase.execSQL(sql);
                GlobalFunction.showLog("i", "InsertPushmessage", " sql is:" + sql);
                // Clearing the buffer starts the next batch with no leftover leading comma.
                sqlValue = "";
            }
        }


        this.close();
    }


    /**
     * Get Message from sqlite for display
     *
     * @return ArrayList<PushNotification>
     */
    public ArrayList<PushNotification> getAllPushNotification(int appStudentID) {
        // Rows are filtered and ordered by TimeStamp text descending, so the newest message comes
        // first when timestamps share the toString format.
        this.open(this.secretKey);
        ArrayList<PushNotification> PNArray = new ArrayList<>();

        String sql = "SELECT * FROM push_message WHERE AppStudentID = "+appStudentID+" order by TimeStamp DESC ";
        Cursor cursor = mSqLiteDatabase.rawQuery(sql, null);
        // moveToFirst returns false on an empty result, so the loop is skipped and an empty list
        // is returned.
        if (cursor.moveToFirst()) {
            do {
                int MessageID = cursor.getInt(cursor.getColumnIndex("MessageID"));
                String SchoolCode = cursor.getString(cursor.getColumnIndex("SchoolCode"));
                int appAccountID = cursor.getInt(cursor.getColumnIndex("AppAccountID"));


                String MessageTitle = cursor.getString(cursor.getColumnIndex("Title"));
                String MessageContent = cursor.getString(cursor.getColumnIndex("Content"));
                String dateStr = cursor.getString(cursor.getColumnIndex("TimeStamp"));
                // Parses the stored text back into a Timestamp; text not in the JDBC escape format
                // makes valueOf throw IllegalArgumentException.
                Timestamp timestamp = Timestamp.valueOf(dateStr);
                int isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
                int isReadStatusSent = cursor.getInt(cursor.getColumnIndex("isReadStatusSent"));

                int IntranetReferenceID = cursor.getInt(cursor.getColumnIndex("IntranetReferenceID"));
                String fromModule = cursor.getString(cursor.getColumnIndex("FromModule"));
                String moduleRecordID = cursor.getString(cursor.getColumnIndex("ModuleRecordID"));

                // The student ID comes from the method argument rather than the row, which matches
                // because the query filtered on it.
                PushNotification temp = new PushNotification(MessageID, appAccountID, appStudentID, SchoolCode, IntranetReferenceID, MessageTitle, MessageContent, timestamp, isRead, isReadStatusSent, fromModule, moduleRecordID);
                PNArray.add(temp);
            } while (cursor.moveToNext());
        }

        cursor.close();
        this.close();
        GlobalFunction.showLog("i","PushmessageADDall", "PushmessageADDall"+ PNArray.size());
        return PNArray;
    }

    /**
     * get message id by time stamp
     *
     * @param appStudentID
     * @return int messageID
     */


    private int getPushNotificationMessageIDByTimeStamp(Timestamp timeStamp,int appStudentID) {
        // Expects mSqLiteDatabase to be already open, since this method queries without calling
        // open() first.
        String tempTimeString = timeStamp.toString();
        int messageID = 0;
        String sql = "SELECT * FROM push_message TP WHERE TimeStamp = '" +GlobalFunction.getSafeSqlValue(tempTimeString)+ "' AND AppStudentID = "
                +appStudentID;
        Cursor cursor = mSqLiteDatabase.rawQuery(sql, null);
        // When several rows share the same timestamp, each iteration overwrites messageID, so the
        // last row returned wins; no match leaves it at 0.
        if (cursor.moveToFirst()) {
            do {
                messageID = cursor.getInt(cursor.getColumnIndex("MessageID"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Closes the database even though it did not open it, so the caller must not use the
        // handle afterwards.
        this.close();
        return messageID;
    }

    /**
     * Returns how many messages of the given student have isRead 0; COUNT over the filtered rows
     * is read as a single long from the compiled statement.
     */
    public long getPushNotificationWithUnreadCount(int appStudentID) {
        this.open(this.secretKey);
        String sql = "SELECT COUNT(isRead) FROM push_message WHERE isRead = 0 AND AppStudentID = "+appStudentID;
        SQLiteStatement statement = mSqLiteDatabase.compileStatement(sql);
        long unreadCounter = statement.simpleQueryForLong();
        statement.close();
        this.close();
        return unreadCounter;
    }
    /**
     * Counts this student's stored rows with the given IntranetReferenceID; a result above zero
     * shows that reference is already stored for that student.
     */
    public long getNotificationCountWithIntranetReferenceID(int intranetReferenceID,int appStudentID) {
        this.open(this.secretKey);
        String sql = "SELECT COUNT(IntranetReferenceID) FROM push_message WHERE IntranetReferenceID = "+intranetReferenceID +" AND AppStudentID = "+appStudentID;
        SQLiteStatement statement = mSqLiteDatabase.compileStatement(sql);
        long count = statement.simpleQueryForLong();
        statement.close();
        this.close();
        return count;
    }

    /**
     * Get all unread message in db
     *
     * @param appStudentID
     */
    public ArrayList<PushNotification> getUnreadPushNotification(int appStudentID) {
        this.open(this.secretKey);
        ArrayList<PushNotification> PNArray = new ArrayList<>();

        // Same row mapping as getAllPushNotification, restricted to rows with isRead 0 and ordered
        // newest first.
        String sql = "SELECT * FROM push_message WHERE isRead=0 AND AppStudentID = "+appStudentID+" ORDER BY TimeStamp DESC";
        Cursor cursor = mSqLiteDatabase.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                int MessageID = cursor.getInt(cursor.getColumnIndex("MessageID"));
                String SchoolCode = cursor.getString(cursor.getColumnIndex("SchoolCode"));
                int AppAccountID = cursor.getInt(cursor.getColumnIndex("AppAccountID"));
                int IntranetReferenecID = cursor.getInt(cursor.getColumnIndex("IntranetReferenceID"));
                String MessageTitle = cursor.getString(cursor.getColumnIndex("Title"));
                String MessageContent = cursor.getString(cursor.getColumnIndex("Content"));
                String dateStr = cursor.getString(cursor.getColumnIndex("TimeStamp"));
                // Timestamp.valueOf throws on text not in the JDBC timestamp escape format, so
                // rows must hold Timestamp.toString output.
                Timestamp timestamp = Timestamp.valueOf(dateStr);
                int isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
                int isReadStatusSent = cursor.getInt(cursor.getColumnIndex("isReadStatusSent"));

                String fromModule = cursor.getString(cursor.getColumnIndex("FromModule"));
                String moduleRecordID = cursor.getString(cursor.getColumnIndex("ModuleRecordID"));
                PushNotification temp = new PushNotification(MessageID, AppAccountID, appStudentID, SchoolCode, IntranetReferenecID, MessageTitle, MessageContent, timestamp, isRead, isReadStatusSent, fromModule, moduleRecordID);
                PNArray.add(temp);
            } while (cursor.moveToNext());
        }
        cursor.close();
        this.close();

        if (PNArray.equals(null)) {
            PushNotification noMessage = new PushNotification(0, 0, null, 0, null, null, null, PushNotification.STATUS_UNREAD, PushNotification.STATUS_UNSENT, "", "");
            PNArray.add(noMessage);
        }
        return PNArray;
    }

    /**
     * Returns this student's messages with isReadStatusSent 0, newest first, built with the same
     * row mapping as the other readers.
     */
    public ArrayList<PushNotification> getPushNotificationWithIsReadStatusNotSent(int appStudentID) {
        this.open(this.secretKey);
        ArrayList<PushNotification> PNArray = new ArrayList<>();

        String sql = "SELECT * FROM push_message WHERE isReadStatusSent = 0 AND AppStudentID = "+appStudentID+" ORDER BY TimeStamp DESC";
        Cursor cursor = mSqLiteDatabase.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                int MessageID = cursor.getInt(cursor.getColumnIndex("MessageID"));
                String SchoolCode = cursor.getString(cursor.getColumnIndex("SchoolCode"));
                int AppAccountID = cursor.getInt(cursor.getColumnIndex("AppAccountID"));
                int IntranetReferenecID = cursor.getInt(cursor.getColumnIndex("IntranetReferenceID"));
                String MessageTitle = cursor.getString(cursor.getColumnIndex("Title"));
                String MessageContent = cursor.getString(cursor.getColumnIndex("Content"));
                String dateStr = cursor.getString(cursor.getColumnIndex("TimeStamp"));
                Timestamp timestamp = Timestamp.valueOf(dateStr);
                int isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
                int isReadStatusSent = cursor.getInt(cursor.getColumnIndex("isReadStatusSent"));
                String fromModule = cursor.getString(cursor.getColumnIndex("FromModule"));
                String moduleRecordID = cursor.getString(cursor.getColumnIndex("ModuleRecordID"));
                PushNotification temp = new PushNotification(MessageID, AppAccountID, appStudentID, SchoolCode, IntranetReferenecID, MessageTitle, MessageContent, timestamp, isRead, isReadStatusSent, fromModule, moduleRecordID);
                PNArray.add(temp);
            } while (cursor.moveToNext());
        }
        cursor.close();
        this.close();
        return PNArray;
    }


    /**
     * Set the read status of a single message
     *
     * @param messageID    int message id
     * @param flag         int 1 or 0, stand for true or false
     * @param appStudentID int student id the message belongs to
     */
    public void setisReadStatus(int messageID, int flag, int appStudentID) {
        this.open(this.secretKey);
        // The student ID is part of the WHERE clause, so a message ID belonging to another student
        // updates nothing.
        String sql = "UPDATE push_message SET isRead = " + flag + " WHERE MessageID = " + messageID + " AND AppStudentID = "+appStudentID;
        mSqLiteDatabase.execSQL(sql);
        this.close();
    }

    /**
     * Set whether the read status of a single message has been sent
     *
     * @param messageID int Message id
     * @param flag      int 1 or 0, stand for true or false
     */
    public void setisReadStatusSent(int messageID, int flag) {
        this.open(this.secretKey);
        // Unlike setisReadStatus, this update matches on MessageID alone, with no student filter.
        String sql = "UPDATE push_message SET isReadStatusSent = " + flag + " WHERE MessageID = " + messageID;
        mSqLiteDatabase.execSQL(sql);
        this.close();
    }

    /**
     * get isReadStatusSent
     *
     * @param messageID int Message ID
     * @return int Message isReadStatusSent, -1 if the message is not found
     */
    public int getisReadStatusSent(int messageID) {
        int isSend;
        this.open(this.secretKey);
        String sql = "SELECT * FROM push_message WHERE MessageID = " + messageID;
        Cursor cursor = mSqLiteDatabase.rawQuery(sql, null);
        // An empty result maps to -1, so callers can tell a missing message from the stored 0 and
        // 1 values.
        if (cursor.getCount() <= 0) {
            cursor.close();
            this.close();
            isSend = -1;
        } else {
            // With a non-empty result, only the first row's isReadStatusSent is read.
            cursor.moveToFirst();
            isSend = cursor.getInt(cursor.getColumnIndex("isReadStatusSent"));
            cursor.close();
            this.close();
        }

        return isSend;
    }


    /**
     * add Push notification and related user record to sqlite
     */
    public void addPushNotificationAndRelatedUserstoDB(int messageID, int userID, String userType) {
        this.open(this.secretKey);
        // Values are bound as arguments, so userType needs no escaping here.
        String sql = "INSERT INTO pm_related_user(MessageID,UserID,UserType) values(?,?,?)";
        mSqLiteDatabase.execSQL(sql, new Object[]{messageID, userID, userType});
        this.close();
    }

    /**
     * get device register status, -1 if no record is found.
     *
     * @return int status of register
     */
    public int getDeviceRegStatus(int AppAccountID, String SchoolCode) {
        int isRegistered;
        this.open(this.secretKey);
        // SchoolCode is escaped and quoted as text, while AppAccountID is inserted as a number.
        String sql = "SELECT * FROM device_register_status WHERE AppAccountID = " + AppAccountID + " AND SchoolCode = '" + GlobalFunction.getSafeSqlValue(SchoolCode) + "'";
        Cursor cursor = mSqLiteDatabase.rawQuery(sql, null);
        // No row for the account and school gives -1; a row created by
        // addNewAccountWithDefaultStatusToDB gives 0 until it is updated.
        if (cursor.getCount() <= 0) {
            cursor.close();
            this.close();
            isRegistered = -1;
        } else {
            cursor.moveToFirst();
            isRegistered = cursor.getInt(cursor.getColumnIndex("IsRegistered"));
            cursor.close();
            this.close();
        }

        return isRegistered;
    }

    /**
     * set Device register status
     *
     * @param flag int flag of register status
     */

    public void setDeviceRegStatus(int AppAccountID, String SchoolCode, int flag) {
        this.open(this.secretKey);
        // Updates only an existing row; when no row matches, nothing is inserted and
        // getDeviceRegStatus keeps returning -1.
        String sql = "UPDATE device_register_status SET isRegistered = " + flag
                + " WHERE AppAccountID = " + AppAccountID
                + " AND SchoolCode = '" + GlobalFunction.getSafeSqlValue(SchoolCode) + "'";
        mSqLiteDatabase.execSQL(sql);
        this.close();
    }

    /**
     * Has no WHERE clause, so it sets the same flag on every device_register_status row for all
     * accounts and schools.
     */
    public void initDeviceRegStatus(int flag) {
        this.open(this.secretKey);
        String sql = "UPDATE device_register_status SET isRegistered = " + flag;
        mSqLiteDatabase.execSQL(sql);
        this.close();
    }

    public void addNewAccountWithDefaultStatusToDB(AccountInfo accountInfo, String SchoolCode, String DeviceID) {


        final String username = accountInfo.getUserName();
        this.open(this.secretKey);
        String sql = "INSERT INTO device_register_status (AppAccountID, IntranetLoginID, SchoolCode, DeviceID, isRegistered ) values (?, ?, ?, ?, ?)";
        // Each new account starts with isRegistered 0 and is inserted with bound values, so
        // setDeviceRegStatus can later find and update that row.
        mSqLiteDatabase.execSQL(sql, new Object[]{accountInfo.getAppAccountID(), username, SchoolCode, DeviceID, 0});
        this.close();
    }

}
