/*
 * Caches one student's notices at a time in an encrypted SQLCipher table and reads them back as
 * ENotice objects. Every data method fetches the connection through the shared DatabaseManager
 * using the key taken from MyApplication when the handler was built, runs one statement or query,
 * and then hands the connection back. Writes replace a student's whole set of rows. Reads filter
 * by student, sign status and end time, decode the text columns with
 * GlobalFunction.decodeHtmlSpecialchars and parse both date columns with Timestamp.valueOf. The
 * constructor must run before anything else, since it loads SQLCipher and registers the open
 * helper with DatabaseManager.
 */
package com.ralravik.eclass.includes.database;

import android.content.Context;
import android.database.SQLException;

import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.utils.ENotice;

import java.sql.Timestamp;
import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * class to handle sqlite database on eNotice
 *
 * each public method opens the encrypted database itself and closes it again before returning.
 */

public class ENoticeSQLiteHandler {
    /**
     * Open helper created for this handler and handed to DatabaseManager, which then opens and
     * closes the connection in open and close.
     */
    SQLCipherOpenHelper mSqlCipherOpenHelper;
    /**
     * Assigned by open and used by the query methods until close; close does not clear it, so it
     * is only meaningful between an open and the matching close.
     */
    private SQLiteDatabase mSqLiteDatabase;
    /**
     * Read once when the handler is constructed and passed to every open call through
     * getSecretKey.
     */
    private String secretKey = MyApplication.getDbSecretKey();

    /**
     * Loads the native SQLCipher libraries before the helper is created, then registers the helper
     * with DatabaseManager so that later getInstance() calls in open and close use it.
     */
    public ENoticeSQLiteHandler(Context context) {
        SQLiteDatabase.loadLibs(context);
        mSqlCipherOpenHelper = new SQLCipherOpenHelper(context);
        DatabaseManager.initializeInstance(mSqlCipherOpenHelper);
    }

    /**
     * Stores the connection DatabaseManager returns for this key in mSqLiteDatabase;
     * android.database.SQLException is a runtime exception, so callers are not forced to catch it.
     */
    public void open(String secretKey) throws SQLException {
        mSqLiteDatabase = DatabaseManager.getInstance().openDatabase(secretKey);
    }

    /**
     * Gives the connection back to DatabaseManager; mSqLiteDatabase keeps its reference.
     */
    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }

    public String getSecretKey() {
        return secretKey;
    }

    /**
     * Replaces a student's cached notices with noticeList. The DELETE runs even when the list is
     * empty, so an empty list just clears that student's rows. Deletion uses the appStudentID
     * argument, while each inserted row takes its own e.getAppStudentID().
     */
    public void updateNoticeList(ArrayList<ENotice> noticeList, int appStudentID) {
        open(getSecretKey());

        //delete previous records for the same appStudentID and insert the new data
        mSqLiteDatabase.execSQL("DELETE FROM enotice"
                + " WHERE AppStudentID = " + appStudentID);

        // An INSERT with an empty VALUES part is not valid SQL, so the statement is only built and
        // run when there is at least one notice.
        if (noticeList.size() > 0) {
            String sql = "INSERT INTO enotice ("
                    + "Title, "
                    + "NoticeNumber, "
                    + "AppStudentID, "
                    + "IntranetNoticeID, "
                    + "Module, "
                    + "DateStart, "
                    + "DateEnd, "
                    + "SignURL, "
                    + "IsSigned, "
                    + "AllowLateSigning, "
                    + "TargetType"
                    + ") VALUES ";

            // All notices go into one multi-row INSERT; with two notices the string ends in
            // "VALUES (...), (...)", because the comma is only added before the second and later
            // tuples.
            for (int i = 0; i < noticeList.size(); i++) {
                ENotice e = noticeList.get(i);

                if (i != 0) {
                    sql += ", ";
                }

                // Text fields pass through GlobalFunction.getSafeSqlValue and are wrapped in
                // single quotes. The two ids and the two flags are written as bare numbers. The
                // dates are quoted in their own string form, which the readers later parse with
                // Timestamp.valueOf. The value order here must match the column list above.
                sql += "('" + GlobalFunction.getSafeSqlValue(e.getNotificationTitle()) + "', "
                        + "'" + GlobalFunction.getSafeSqlValue(e.getNoticeNumber()) + "', "
                        + e.getAppStudentID() + ", "
                        + e.getIntranetNoticeID() + ", "
                        + "'" + GlobalFunction.getSafeSqlValue(e.getModule()) + "', "
                        + "'" + e.getDateStart() + "', "
                        + "'" + e.getDateEnd() + "', "
                        + "'" + GlobalFunction.getSafeSqlValue(e.getSignURL()) + "', "
                        + e.getIsSigned() + ", "
                        + e.getAllowLateSigning() + ", "
                        + "'" + GlobalFunction.getSafeSqlValue(e.getTargetType()) + "'"
                        + ")";
            }

            // One execSQL call inserts the whole batch.
            mSqLiteDatabase.execSQL(sql);
        }

        close();
    }

    /**
     * Returns all of a student's notices ordered by DateStart, newest first, with ties broken by
     * Title descending; when nothing matches, the result is an empty list, not null.
     */
    public ArrayList<ENotice> getAllNoticeByAppStudentID(int appStudentID) {
        open(getSecretKey());

        ArrayList<ENotice> noticeList = new ArrayList<>();

        String selectQuery = "SELECT * FROM enotice"
                + " WHERE AppStudentID = " + appStudentID
                + " ORDER BY DateStart DESC"
                + ", Title DESC";

        // No bind arguments are passed, because every value is already concatenated into the query
        // string.
        Cursor cursor = mSqLiteDatabase.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            // moveToFirst returns false on an empty result, so the loop is skipped. The do-while
            // reads the current row before advancing, so the first row is not lost.
            do {
                // Columns are looked up by name on each row, so the reads do not depend on the
                // table's column order or on SELECT *.
                int appNoticeID = cursor.getInt(cursor.getColumnIndex("AppNoticeID"));
                int intranetNoticeID = cursor.getInt(cursor.getColumnIndex("IntranetNoticeID"));
                int noticeAppStudentID = cursor.getInt(cursor.getColumnIndex("AppStudentID"));
                // Every text column read back is passed through
                // GlobalFunction.decodeHtmlSpecialchars before it goes into the ENotice.
                String title = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("Title")));
                String noticeNumber = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("NoticeNumber")));
                String signURL = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("SignURL")));
                String module = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("Module")));

                String dateStartString = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("DateStart")));
                // Timestamp.valueOf accepts only the yyyy-[m]m-[d]d hh:mm:ss[.f...] layout and
                // throws IllegalArgumentException otherwise, so any stored DateStart in another
                // form makes this method throw.
                Timestamp dateStart = Timestamp.valueOf(dateStartString);

                String dateEndString = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("DateEnd")));
                Timestamp dateEnd = Timestamp.valueOf(dateEndString);

                int isSigned = cursor.getInt(cursor.getColumnIndex("IsSigned"));
                int allowLateSigning = cursor.getInt(cursor.getColumnIndex("AllowLateSigning"));
                String targetType = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("TargetType")));

                ENotice eNotice = new ENotice(
                        appNoticeID,
                        title,
                        noticeNumber,
                        noticeAppStudentID,
                        intranetNoticeID,
                        module,
                        dateStart,
                        dateEnd,
                        signURL,
                        isSigned,
                        allowLateSigning,
                        targetType
                );
                noticeList.add(eNotice);
            } while (cursor.moveToNext());
        }
        // The cursor is closed before the connection is given back.
        cursor.close();
        close();

        return noticeList;
    }

    /**
     * Returns a student's notices with the given sign flag whose DateEnd is strictly after
     * currentTime, in the same order as getAllNoticeByAppStudentID.
     */
    public ArrayList<ENotice> getUnexpiredNoticeListBySignStatus(int appStudentID, int isSigned, Timestamp currentTime) {
        open(getSecretKey());

        ArrayList<ENotice> noticeList = new ArrayList<>();

        // DateEnd is compared as text with currentTime.toString(), which has the form yyyy-mm-dd
        // hh:mm:ss.fffffffff, so the comparison is lexical and matches time order only while the
        // stored values use the same zero-padded layout. The lowercase isSigned still matches the
        // IsSigned column, because SQLite identifiers are case-insensitive.
        String selectQuery = "SELECT * FROM enotice"
                + " WHERE AppStudentID = " + appStudentID
                + " AND isSigned = " + isSigned
                + " AND DateEnd > " + "'" + currentTime.toString() + "'"
                + " ORDER BY DateStart DESC"
                + ", Title DESC";

        // The time filter runs in SQL here, unlike in getNoticeListForHomeFragment, so rows that
        // fail it are never parsed.
        Cursor cursor = mSqLiteDatabase.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                int appNoticeID = cursor.getInt(cursor.getColumnIndex("AppNoticeID"));
                int intranetNoticeID = cursor.getInt(cursor.getColumnIndex("IntranetNoticeID"));
                int noticeAppStudentID = cursor.getInt(cursor.getColumnIndex("AppStudentID"));
                String title = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("Title")));
                String noticeNumber = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("NoticeNumber")));
                String signURL = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("SignURL")));
                String module = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("Module")));

                String dateStartString = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("DateStart")));
                Timestamp dateStart = Timestamp.valueOf(dateStartString);

                String dateEndString = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("DateEnd")));
                Timestamp dateEnd = Timestamp.valueOf(dateEndString);

                // Named noticeIsSigned so it does not shadow the isSigned parameter used in the
                // filter.
                int noticeIsSigned = cursor.getInt(cursor.getColumnIndex("IsSigned"));
                int allowLateSigning = cursor.getInt(cursor.getColumnIndex("AllowLateSigning"));
                String targetType = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("TargetType")));

                ENotice eNotice = new ENotice(
                        appNoticeID,
                        title,
                        noticeNumber,
                        noticeAppStudentID,
                        intranetNoticeID,
                        module,
                        dateStart,
                        dateEnd,
                        signURL,
                        noticeIsSigned,
                        allowLateSigning,
                        targetType
                );
                noticeList.add(eNotice);
            } while (cursor.moveToNext());
        }
        // The cursor is released before the connection, as in the other readers.
        cursor.close();
        close();

        return noticeList;
    }

    /**
     * Same rows and order as getAllNoticeByAppStudentID, narrowed to one sign flag; there is no
     * date filter, so expired notices are included.
     */
    public ArrayList<ENotice> getNoticeListBySignedStatus(int appStudentID, int isSigned) {
        open(getSecretKey());

        ArrayList<ENotice> noticeList = new ArrayList<>();

        String selectQuery = "SELECT * FROM enotice"
                + " WHERE AppStudentID = " + appStudentID
                + " AND isSigned = " + isSigned
                + " ORDER BY DateStart DESC"
                + ", Title DESC";

        // The row loop below builds each ENotice exactly as the other list readers do.
        Cursor cursor = mSqLiteDatabase.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                int appNoticeID = cursor.getInt(cursor.getColumnIndex("AppNoticeID"));
                int intranetNoticeID = cursor.getInt(cursor.getColumnIndex("IntranetNoticeID"));
                int noticeAppStudentID = cursor.getInt(cursor.getColumnIndex("AppStudentID"));
                String title = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("Title")));
                String noticeNumber = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("NoticeNumber")));
                String signURL = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("SignURL")));
                String module = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("Module")));

                String dateStartString = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("DateStart")));
                Timestamp dateStart = Timestamp.valueOf(dateStartString);

                String dateEndString = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("DateEnd")));
                Timestamp dateEnd = Timestamp.valueOf(dateEndString);

                // The value is read from the row and not copied from the argument, though the
                // WHERE clause already makes the two equal.
                int noticeIsSigned = cursor.getInt(cursor.getColumnIndex("IsSigned"));
                int allowLateSigning = cursor.getInt(cursor.getColumnIndex("AllowLateSigning"));
                String targetType = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("TargetType")));


                ENotice eNotice = new ENotice(
                        appNoticeID,
                        title,
                        noticeNumber,
                        noticeAppStudentID,
                        intranetNoticeID,
                        module,
                        dateStart,
                        dateEnd,
                        signURL,
                        noticeIsSigned,
                        allowLateSigning,
                        targetType
                );
                noticeList.add(eNotice);
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();

        return noticeList;
    }

    /**
     * Unsigned notices of a student, newest DateStart first, for the home screen. Expiry is
     * checked in Java on the parsed Timestamp instead of in SQL.
     */
    public ArrayList<ENotice> getNoticeListForHomeFragment(int appStudentID, Timestamp currentTime) {
        open(getSecretKey());

        ArrayList<ENotice> noticeList = new ArrayList<>();

        String selectQuery = "SELECT * FROM enotice"
                + " WHERE AppStudentID = " + appStudentID
                + " AND isSigned = 0"
                + " ORDER BY DateStart DESC"
                + ", Title DESC";

        // Every unsigned row is fetched and parsed, and the expiry test below decides which rows
        // are kept.
        Cursor cursor = mSqLiteDatabase.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                int appNoticeID = cursor.getInt(cursor.getColumnIndex("AppNoticeID"));
                int intranetNoticeID = cursor.getInt(cursor.getColumnIndex("IntranetNoticeID"));
                int noticeAppStudentID = cursor.getInt(cursor.getColumnIndex("AppStudentID"));
                String title = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("Title")));
                String noticeNumber = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("NoticeNumber")));
                String signURL = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("SignURL")));
                String module = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("Module")));

                String dateStartString = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("DateStart")));
                Timestamp dateStart = Timestamp.valueOf(dateStartString);

                String dateEndString = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("DateEnd")));
                Timestamp dateEnd = Timestamp.valueOf(dateEndString);

                int isSigned = cursor.getInt(cursor.getColumnIndex("IsSigned"));
                int allowLateSigning = cursor.getInt(cursor.getColumnIndex("AllowLateSigning"));
                String targetType = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("TargetType")));

                // skip notices that have expired and cannot be signed late
                boolean addThisENotice = true;
                // A notice is dropped only when it has ended and late signing is off. If dateEnd
                // is before currentTime and allowLateSigning is 1, the notice is kept; if it is 0,
                // the notice is dropped. If dateEnd equals currentTime, before() is false and the
                // notice is kept.
                if (dateEnd.before(currentTime)) {
                    if (allowLateSigning == 0) {
                        addThisENotice = false;
                    }
                }

                // Rows that fail the test are skipped, so the list can be shorter than the cursor.
                if (addThisENotice) {
                    ENotice eNotice = new ENotice(
                            appNoticeID,
                            title,
                            noticeNumber,
                            noticeAppStudentID,
                            intranetNoticeID,
                            module,
                            dateStart,
                            dateEnd,
                            signURL,
                            isSigned,
                            allowLateSigning,
                            targetType
                    );
                    noticeList.add(eNotice);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();

        return noticeList;
    }

    /**
     * Marks one notice as signed by its AppNoticeID. If no row has that id, the UPDATE changes
     * nothing and no error is raised.
     */
    public void signENotice(int appNoticeID) {
        open(getSecretKey());

        String sql = "UPDATE enotice"
                + " SET IsSigned = 1"
                + " WHERE AppNoticeID = " + appNoticeID;

        mSqLiteDatabase.execSQL(sql);

        close();
    }

    /**
     * Returns how many of a student's rows have IsSigned = 0, counted by the query below.
     */
    public long getUnsignedENoticeCount(int appStudentID) {
        open(getSecretKey());

        // COUNT(isRead) counts only the matching rows whose isRead value is non-null, unlike
        // COUNT(*), which counts every matching row.
        String sql = "SELECT COUNT(isRead" +
                ") FROM enotice" +
                " WHERE IsSigned = 0" +
                " AND AppStudentID = " + appStudentID;

        // simpleQueryForLong returns the first column of the single result row. The statement is
        // closed before the connection is given back.
        SQLiteStatement statement = mSqLiteDatabase.compileStatement(sql);
        long unsignedCounter = statement.simpleQueryForLong();
        statement.close();

        close();

        return unsignedCounter;
    }

    /**
     * Looks up one notice by student and intranet notice id. It returns null when no row matches.
     */
    public ENotice getNoticeByAppStudentIDAndIntranetNoticeID(int appStudentID, int intranetNoticeID) {
        open(getSecretKey());
        ENotice eNotice = null;

        String selectQuery = "SELECT * FROM enotice"
                + " WHERE AppStudentID = " + appStudentID
                + " AND IntranetNoticeID = " + intranetNoticeID;

        // There is no ORDER BY, so if several rows match, the order they come back in is up to
        // SQLite.
        Cursor cursor = mSqLiteDatabase.rawQuery(selectQuery, null);

        // looping through all rows, keeping the last match
        if (cursor.moveToFirst()) {
            // Each matching row overwrites eNotice, so with duplicates the last row the cursor
            // returns is the one kept.
            do {
                int appNoticeID = cursor.getInt(cursor.getColumnIndex("AppNoticeID"));
                int noticeIntranetID = cursor.getInt(cursor.getColumnIndex("IntranetNoticeID"));
                int noticeAppStudentID = cursor.getInt(cursor.getColumnIndex("AppStudentID"));
                String title = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("Title")));
                String noticeNumber = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("NoticeNumber")));
                String signURL = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("SignURL")));
                String module = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("Module")));

                String dateStartString = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("DateStart")));
                Timestamp dateStart = Timestamp.valueOf(dateStartString);

                String dateEndString = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("DateEnd")));
                // As in the list readers, a DateEnd not in Timestamp.valueOf's layout throws here.
                Timestamp dateEnd = Timestamp.valueOf(dateEndString);

                int isSigned = cursor.getInt(cursor.getColumnIndex("IsSigned"));
                int allowLateSigning = cursor.getInt(cursor.getColumnIndex("AllowLateSigning"));
                String targetType = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("TargetType")));

                eNotice = new ENotice(
                        appNoticeID,
                        title,
                        noticeNumber,
                        noticeAppStudentID,
                        noticeIntranetID,
                        module,
                        dateStart,
                        dateEnd,
                        signURL,
                        isSigned,
                        allowLateSigning,
                        targetType
                );
            } while (cursor.moveToNext());
        }
        // The cursor is closed, then the connection is given back.
        cursor.close();
        close();

        // Holds the last row built, or null if the cursor was empty.
        return eNotice;
    }
}
