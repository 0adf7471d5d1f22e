/*
 * Keeps per-day attendance records for students in the "galmevo" table of an encrypted SQLCipher
 * database. Each data method opens the database through the shared DatabaseManager with the key
 * read from MyApplication, runs its SQL, closes the database again and then returns, so the only
 * call needed beforehand is the constructor. Saving a month replaces that student's month: a
 * delete, then one multi-row insert. Reads rebuild GalmeVo objects from cursor columns, either for
 * one month or for all months grouped under "year_month" keys. removeOutdatedData deletes across
 * every student.
 */
package com.ralravik.eclass.includes.database;

import android.content.Context;
import android.database.SQLException;

import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.utils.GalmeVo;

import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class GalmeVoSQLiteHandler {

    SQLCipherOpenHelper mSqlCipherOpenHelper;
    private SQLiteDatabase mSqLiteDatabase;
    /**
     * Read once at construction; every data method passes this field to open(), so a key change in
     * MyApplication is not seen by an existing handler.
     */
    private String secretKey = MyApplication.getDbSecretKey();

    /**
     * Loads the SQLCipher native libraries before building the open helper, then hands the helper
     * to the DatabaseManager singleton, which open() and close() later reach through
     * getInstance().
     */
    public GalmeVoSQLiteHandler(Context context) {
        SQLiteDatabase.loadLibs(context);
        mSqlCipherOpenHelper = new SQLCipherOpenHelper(context);
        DatabaseManager.initializeInstance(mSqlCipherOpenHelper);
    }

    /**
     * Stores the database handle that all queries in this class use; a query method relies on this
     * call having run first within the same method.
     */
    public void open(String secretKey) throws SQLException {
        mSqLiteDatabase = DatabaseManager.getInstance().openDatabase(secretKey);
    }

    /**
     * Leaves mSqLiteDatabase pointing at the handle; it is only used again after the next open()
     * replaces it.
     */
    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }

    public String getSecretKey() {
        return secretKey;
    }

    /**
     * Deletes the months that fall outside the window ending at year/month, for all students, not
     * just one. Example with year Y, month 2 and 4 months showing: 2→1→0→11 (year Y-1)→10, so
     * every row before year Y-1, and months 0 to 10 of Y-1, are deleted.
     */
    public void removeOutdatedData(int year, int month, int numberOfMonthShowing) {
        final int lastYear = year;
        final int lastMonth = month;

        open(secretKey);
        int outdatedYear = lastYear;
        int outdatedMonth = lastMonth;
        // Steps back one month per pass, treating months as 0 to 11: month 0 wraps to 11 and the
        // year drops by one. With a count of 0 or less no step is taken, so the given month itself
        // and all earlier ones are removed.
        for (int i = 0; i < numberOfMonthShowing; i++) {
            if (outdatedMonth == 0){
                outdatedMonth = 11;
                outdatedYear--;
            } else {
                outdatedMonth--;
            }
        }

        // Remove galmeVo records which are outside the range of user selection of previous x months
        mSqLiteDatabase.execSQL("DELETE FROM galmevo WHERE Year < " + outdatedYear + " OR (Year = " + outdatedYear + " AND Month <= " + outdatedMonth + ")");
        close();
    }

    /**
     * Replaces one student's month: the delete uses the year, month and ID arguments, while each
     * inserted row takes those values from its own GalmeVo, so a list holding other months adds
     * rows the delete did not clear.
     */
    public void addMonthlyGalmeVo(ArrayList<GalmeVo> galmeVoList, int year, int month, int appStudentID) {
        // Clear all attendance from the given Year & Month & student
        open(secretKey);
        mSqLiteDatabase.execSQL("DELETE FROM galmevo WHERE AppStudentID = " + appStudentID + " AND Year = " + year + " AND Month = " + month);

        // An empty list leaves the month cleared with no rows, and skips building an INSERT with
        // no VALUES part.
        if (galmeVoList.size() > 0) {
            String insertStmt = "INSERT INTO galmevo (AppStudentID, Year, Month, Day, AMStatus, PMStatus, LeaveStatus, AMTimeString, PMTimeString, " +
                    "AMLateMinutes, PMLateMinutes,  LateCount, OutingCount, EarlyLeaveCount, AbsentCount) VALUES ";

            for(int i = 0; i < galmeVoList.size(); i++) {
                GalmeVo galmeVo = galmeVoList.get(i);

                // Every tuple after the first is preceded by a comma, giving one "VALUES (...),
                // (...)" statement for the whole list.
                if (i != 0)
                    insertStmt = insertStmt + ", ";

                // Numeric fields are joined in unquoted; only the two time strings are quoted,
                // after passing through GlobalFunction.getSafeSqlValue.
                insertStmt = insertStmt
                        + "("
                        + galmeVo.getAppStudentID() + ", "
                        + galmeVo.getYear() + ", "
                        + galmeVo.getMonth() + ", "
                        + galmeVo.getDay() + ", "
                        + galmeVo.getAmStatus() + ", "
                        + galmeVo.getPmStatus() + ", "
                        + galmeVo.getLeaveStatus() + ", "
                        + "'" + GlobalFunction.getSafeSqlValue(galmeVo.getAmTimeString()) + "', "
                        + "'" + GlobalFunction.getSafeSqlValue(galmeVo.getPmTimeString()) + "', "
                        + galmeVo.getAmLateMinutes() + ", "
                        + galmeVo.getPmLateMinutes() + ", "
                        + galmeVo.getLateCount() + ", "
                        + galmeVo.getOutingCount() + ", "
                        + galmeVo.getEarlyLeaveCount() + ", "
                        + galmeVo.getAbsentCount()
                        + ")";
            }
            // All rows go in through a single execSQL call, after the delete above has already run
            // on its own.
            mSqLiteDatabase.execSQL(insertStmt);
        }
        close();
    }

    /**
     * Counts every stored row for the student, across all years and months.
     */
    public int getGalmeVoRecordCount(int appStudentID) {
        // Retrieve the total record count of attendance
        int galmeVoRecordCount = 0;
        open(secretKey);
        String selectQuery = "SELECT COUNT(*) as Count FROM galmevo WHERE AppStudentID = " + appStudentID;
        Cursor cursor = mSqLiteDatabase.rawQuery(selectQuery, null);

        // COUNT(*) yields one row, so the loop reads that single value; the starting 0 is returned
        // only if the cursor has no row.
        if (cursor.moveToFirst()) {
            do {
                galmeVoRecordCount = cursor.getInt(cursor.getColumnIndex("Count"));
            } while (cursor.moveToNext());
        }
        // The cursor is closed before the database so it is not left open against a closed handle.
        cursor.close();
        close();
        return galmeVoRecordCount;
    }

    /**
     * Returns the student's rows for one year and month with the latest day first; it returns an
     * empty list when nothing matches.
     */
    public ArrayList<GalmeVo> getMonthlyGalmeVo(int appStudentID, int year, int month) {
        // Retrieve attendance records by student, year and month
        open(secretKey);
        ArrayList<GalmeVo> galmeVoList = new ArrayList<>();
        String selectQuery = "SELECT * FROM galmevo WHERE AppStudentID = " + appStudentID + " AND Year = " + year + " AND Month = " + month + " ORDER BY Day DESC";

        Cursor cursor = mSqLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                int appGalmeVoID = cursor.getInt(cursor.getColumnIndex("AppGalmeVoID"));
                int _appStudentID = cursor.getInt(cursor.getColumnIndex("AppStudentID"));
                int _year = cursor.getInt(cursor.getColumnIndex("Year"));
                int _month = cursor.getInt(cursor.getColumnIndex("Month"));
                int day = cursor.getInt(cursor.getColumnIndex("Day"));
                int amStatus = cursor.getInt(cursor.getColumnIndex("AMStatus"));
                int pmStatus = cursor.getInt(cursor.getColumnIndex("PMStatus"));
                int leaveStatus = cursor.getInt(cursor.getColumnIndex("LeaveStatus"));
                // Time strings are passed through decodeHtmlSpecialchars on the way out, unlike
                // the numeric columns, which are read as stored.
                String amTimeString = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("AMTimeString")));
                String pmTimeString = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("PMTimeString")));
                int amLateMinutes = cursor.getInt(cursor.getColumnIndex("AMLateMinutes"));
                int pmLateMinutes = cursor.getInt(cursor.getColumnIndex("PMLateMinutes"));
                int lateCount = cursor.getInt(cursor.getColumnIndex("LateCount"));
                int outingCount = cursor.getInt(cursor.getColumnIndex("OutingCount"));
                int earlyLeaveCount = cursor.getInt(cursor.getColumnIndex("EarlyLeaveCount"));
                int absentCount = cursor.getInt(cursor.getColumnIndex("AbsentCount"));

                GalmeVo galmeVo = new GalmeVo(
                        appGalmeVoID,
                        _appStudentID,
                        _year,
                        _month,
                        day,
                        amStatus,
                        pmStatus,
                        leaveStatus,
                        amTimeString,
                        pmTimeString,
                        amLateMinutes,
                        pmLateMinutes,
                        lateCount,
                        outingCount,
                        earlyLeaveCount,
                        absentCount);


                galmeVoList.add(galmeVo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return galmeVoList;
    }

    /**
     * Groups every row of the student by month, with keys built from the stored year and month.
     */
    public HashMap<String, ArrayList<GalmeVo>> getAllGalmeVoByAppStudentID(int appStudentID) {
        // Retrieve attendance records by student
        open(secretKey);
        HashMap<String, ArrayList<GalmeVo>> galmeVoList = new HashMap<>();
        // Within each group the days come in ascending order, because rows are appended in query
        // order; the year and month ordering is lost once rows go into the HashMap.
        String selectQuery = "SELECT * FROM galmevo WHERE AppStudentID = " + appStudentID + " ORDER BY Year DESC, Month DESC, Day ASC";
        Cursor cursor = mSqLiteDatabase.rawQuery(selectQuery, null);
        ArrayList<GalmeVo> monthlyGalmeVoList;

        if (cursor.moveToFirst()) {
            do {
                int appGalmeVoID = cursor.getInt(cursor.getColumnIndex("AppGalmeVoID"));
                int _appStudentID = cursor.getInt(cursor.getColumnIndex("AppStudentID"));
                int _year = cursor.getInt(cursor.getColumnIndex("Year"));
                int _month = cursor.getInt(cursor.getColumnIndex("Month"));
                int day = cursor.getInt(cursor.getColumnIndex("Day"));
                int amStatus = cursor.getInt(cursor.getColumnIndex("AMStatus"));
                int pmStatus = cursor.getInt(cursor.getColumnIndex("PMStatus"));
                int leaveStatus = cursor.getInt(cursor.getColumnIndex("LeaveStatus"));
                String amTimeString = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("AMTimeString")));
                String pmTimeString = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("PMTimeString")));
                int amLateMinutes = cursor.getInt(cursor.getColumnIndex("AMLateMinutes"));
                int pmLateMinutes = cursor.getInt(cursor.getColumnIndex("PMLateMinutes"));
                int lateCount = cursor.getInt(cursor.getColumnIndex("LateCount"));
                int outingCount = cursor.getInt(cursor.getColumnIndex("OutingCount"));
                int earlyLeaveCount = cursor.getInt(cursor.getColumnIndex("EarlyLeaveCount"));
                int absentCount = cursor.getInt(cursor.getColumnIndex("AbsentCount"));

                // No zero padding: year Y and month 3 give "Y_3", so callers must build keys the
                // same way to look a month up.
                String key = _year + "_" + _month;
                GalmeVo galmeVo = new GalmeVo(
                        appGalmeVoID,
                        _appStudentID,
                        _year,
                        _month,
                        day,
                        amStatus,
                        pmStatus,
                        leaveStatus,
                        amTimeString,
                        pmTimeString,
                        amLateMinutes,
                        pmLateMinutes,
                        lateCount,
                        outingCount,
                        earlyLeaveCount,
                        absentCount);

                // An existing month's list is copied, extended with the new row and put back under
                // the same key, so each key ends up holding all of that month's rows in cursor
                // order.
                if (galmeVoList.containsKey(key)) {
                    monthlyGalmeVoList = new ArrayList<>(galmeVoList.get(key));
                    monthlyGalmeVoList.add(galmeVo);
                } else {
                    monthlyGalmeVoList = new ArrayList<>();
                    monthlyGalmeVoList.add(galmeVo);
                }
                galmeVoList.put(key, monthlyGalmeVoList);

            } while (cursor.moveToNext());
        }
        // Both the cursor and the database are closed before the map is returned; an empty map
        // means the student has no rows.
        cursor.close();
        close();
        return galmeVoList;
    }
}
