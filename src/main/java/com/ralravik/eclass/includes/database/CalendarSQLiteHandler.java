/*
 * Stores and reads a student's calendar data, meaning dated events and cycle-day labels, in a
 * SQLCipher-encrypted database reached through DatabaseManager. The constructor loads the
 * SQLCipher native libraries and registers the open helper with DatabaseManager, and every data
 * method then opens the database with the key captured at construction, runs its SQL, and closes
 * it again. Writers insert event or cycle-day rows singly or in multi-row batches. Readers group
 * rows into maps keyed by a date prefix, or turn one day's event types into boolean flags.
 */
package com.ralravik.eclass.includes.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.utils.CycleDay;
import com.ralravik.eclass.utils.DateEvent;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

public class CalendarSQLiteHandler {

    private static final String TAG = CalendarSQLiteHandler.class.getSimpleName();

    /**
     * Open helper handed to DatabaseManager in the constructor; this class only uses it through
     * that manager.
     */
    SQLCipherOpenHelper mSqlCipherOpenHelper;
    /**
     * Handle returned by the latest open call; the data methods use it only between their own open
     * and close calls.
     */
    private SQLiteDatabase mSqLiteDatabase;

    /**
     * Read once when the handler is built; every data method passes this same value to open.
     */
    private String secretKey = MyApplication.getDbSecretKey();

    /**
     * Positions in the six-element flag list built by getDailyDateEventsFromDB, one per kind of
     * day.
     */
    private final int TODAY = 0;
    private final int PUBLIC_HOLIDAY = 1;
    private final int SCHOOL_HOLIDAY = 2;
    private final int SCHOOL_EVENTS = 3;
    private final int ACADEMIC_EVENTS = 4;
    private final int GROUP_EVENTS = 5;

    /**
     * SQLCipher's native libraries are loaded before the helper is created or registered, because
     * the encrypted database cannot be used until they are loaded.
     */
    public CalendarSQLiteHandler(Context context){
        // To load SQLCipher libraries
        SQLiteDatabase.loadLibs(context);

        mSqlCipherOpenHelper = new SQLCipherOpenHelper(context);
        DatabaseManager.initializeInstance(mSqlCipherOpenHelper);
    }

    /**
     * Replaces mSqLiteDatabase with whatever DatabaseManager hands back for this key; the data
     * methods call this themselves at their start.
     */
    public void open(String secretKey) throws SQLException {
        mSqLiteDatabase = DatabaseManager.getInstance().openDatabase(secretKey);
    }

    /**
     * Delegates to DatabaseManager; mSqLiteDatabase is not cleared here, so the next data method
     * must call open again before using it.
     */
    public void close(){
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Returns the key read when this handler was constructed, not a fresh read from MyApplication.
     */
    public String getSecretKey(){
        return secretKey;
    }

    /**
     * Storing DateEvent
     *
     * @param mDateEvent DateEvent object
     */
    public void addDateEventToDB(DateEvent mDateEvent){
        // Opening here means callers never manage the connection themselves.
        open(secretKey);

        String sql = "INSERT INTO date_event " +
                "(" +
                "IntranetEventID, " +
                "AppStudentID, " +
                "EventType, " +
                "Date, " +
                "Title, " +
                "Description, " +
                "Venue, " +
                "Nature" +
                ") values (?,?,?,?,?,?,?,?)";

        // Argument order must match the column list above; the date object is passed as is, while
        // text fields go through GlobalFunction.getSafeSqlValue.
        mSqLiteDatabase.execSQL(sql, new Object[]{
                mDateEvent.getIntranetEventID(),
                mDateEvent.getAppStudentID(),
                GlobalFunction.getSafeSqlValue(mDateEvent.getEventType()),
                mDateEvent.getDate(),
                GlobalFunction.getSafeSqlValue(mDateEvent.getTitle()),
                GlobalFunction.getSafeSqlValue(mDateEvent.getDescription()),
                GlobalFunction.getSafeSqlValue(mDateEvent.getVenue()),
                GlobalFunction.getSafeSqlValue(mDateEvent.getNature())
        });

        // Closed only after execSQL returns.
        close();
    }

    /**
     * Storing DateEvent
     *
     * @param mDateEvents list of DateEvent objects
     */
    public void addDateEventToDB(ArrayList<DateEvent> mDateEvents){
        // Same columns as the single-row insert, but rows are grouped into multi-row INSERT
        // statements to cut the number of statements run.
        open(secretKey);

        // Insert data in batches of up to 50 rows per statement
        String sql_base = "INSERT INTO date_event " +
                "(" +
                "IntranetEventID, " +
                "AppStudentID, " +
                "EventType, " +
                "Date, " +
                "Title, " +
                "Description, " +
                "Venue, " +
                "Nature" +
                ") VALUES ";
        // sql_value collects one placeholder group per pending row, and sql_args collects that
        // row's eight arguments in column order, so the two stay in step.
        String sql_value = "";
        ArrayList<Object> sql_args = new ArrayList<>();

        int itemCount = 0;
        for(int i = 0; i< mDateEvents.size(); i++){
            DateEvent mDateEvent = mDateEvents.get(i);

            // A comma is needed only between groups, so the first row after each flush gets none.
            if(itemCount != 0){
                sql_value += ", ";
            }

            sql_value += "(?, ?, ?, ?, ?, ?, ?, ?)";
            sql_args.add(mDateEvent.getIntranetEventID());
            sql_args.add(mDateEvent.getAppStudentID());
            sql_args.add(GlobalFunction.getSafeSqlValue(mDateEvent.getEventType()));
            // The date is stored as its string form, which the readers later parse with
            // Timestamp.valueOf.
            sql_args.add(String.valueOf(mDateEvent.getDate()));
            sql_args.add(GlobalFunction.getSafeSqlValue(mDateEvent.getTitle()));
            sql_args.add(GlobalFunction.getSafeSqlValue(mDateEvent.getDescription()));
            sql_args.add(GlobalFunction.getSafeSqlValue(mDateEvent.getVenue()));
            sql_args.add(GlobalFunction.getSafeSqlValue(mDateEvent.getNature()));
            itemCount++;

            // Flushes on the last element or after every 50th row; with 120 events statements run
            // at i = 49 and i = 99 with 50 rows each, then at i = 119 with the remaining 20.
            if(i == mDateEvents.size()-1 || (itemCount > 0 && itemCount % 50 == 0) ){
                String sql = sql_base + " " + sql_value;
                mSqLiteDatabase.execSQL(sql, sql_args.toArray());

                // Reset item count and value
                itemCount = 0;
                sql_value = "";
                sql_args.clear();
            }
        }

        // With an empty list the loop body never runs and no statement executes, but the database
        // is still opened and closed.
        close();
    }

    /**
     * Get all DateEvents from DB
     *
     * @return map of date (YYYY-MM-DD) to DateEvent objects
     */
    public HashMap<String, ArrayList<DateEvent>> getAllDateEventsFromDB(int appStudentID){

        open(secretKey);

        HashMap<String, ArrayList<DateEvent>> mDateEvents = new HashMap<>();
        // Rows come back newest date first and by title within a date; that order is kept inside
        // each day's list.
        String sql =
                "SELECT DISTINCT * " +
                "FROM date_event " +
                "WHERE AppStudentID = " + appStudentID + " " +
                "ORDER BY Date DESC,Title asc";
        Cursor cursor = mSqLiteDatabase.rawQuery(sql, null);

        // Looping through all rows
        if (cursor.moveToFirst()) {
            do {
                // Columns are looked up by name, so this code does not depend on column order in
                // the table.
                int appEventID = cursor.getInt(cursor.getColumnIndex("AppEventID"));
                int intranetEventID = cursor.getInt(cursor.getColumnIndex("IntranetEventID"));
                String eventType = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("EventType")));

                String dateString = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("Date")));
                // Timestamp.valueOf needs the yyyy-mm-dd hh:mm:ss[.f...] form and throws
                // IllegalArgumentException on any other stored text.
                Timestamp date = Timestamp.valueOf(dateString);

                String title = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("Title")));
                String description = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("Description")));
                String venue = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("Venue")));
                String nature = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("Nature")));

                DateEvent mDateEvent = new DateEvent(appEventID, intranetEventID, appStudentID, eventType, date, title, description, venue, nature);

                //extracting YYYY-MM-DD from dateString
                String key = dateString.substring(0, 10);
                // The first ten characters of that form are yyyy-mm-dd, so all events of a
                // calendar day share a key. An existing list is copied, extended and put back,
                // which keeps query order; the HashMap itself has no key order.
                if (mDateEvents.containsKey(key)) {
                    //if key already exists, add to <existing value + new event> in map
                    ArrayList<DateEvent> temp = new ArrayList<>(mDateEvents.get(key));
                    temp.add(mDateEvent);
                    mDateEvents.put(key, temp);
                } else {
                    //if key not exists, create new list
                    ArrayList<DateEvent> temp = new ArrayList<>();
                    temp.add(mDateEvent);
                    mDateEvents.put(key, temp);
                }


            } while (cursor.moveToNext());
        }
        else{
            // Only logs; an empty map is still returned.
            GlobalFunction.showLog("i", "CalendarSQLiteHandler Get Events from DB", "No events found from DB");
        }
        cursor.close();
        // Cursor is closed before the database so no open cursor outlives the connection.
        close();

        // return event data
        return mDateEvents;
    }

    /**
     * Same as getAllDateEventsFromDB, except rows come oldest first and are grouped by month, not
     * by day.
     */
    public HashMap<String, ArrayList<DateEvent>> getAllMonthsDateEventsFromDB(int appStudentID){

        open(secretKey);

        HashMap<String, ArrayList<DateEvent>> mDateEvents = new HashMap<>();
        String sql =
                "SELECT DISTINCT * " +
                        "FROM date_event " +
                        "WHERE AppStudentID = " + appStudentID + " " +
                        "ORDER BY Date ASC,Title asc";
        Cursor cursor = mSqLiteDatabase.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                int appEventID = cursor.getInt(cursor.getColumnIndex("AppEventID"));
                int intranetEventID = cursor.getInt(cursor.getColumnIndex("IntranetEventID"));
                String eventType = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("EventType")));

                String dateString = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("Date")));
                Timestamp date = Timestamp.valueOf(dateString);

                String title = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("Title")));
                String description = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("Description")));
                String venue = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("Venue")));
                String nature = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("Nature")));

                DateEvent mDateEvent = new DateEvent(appEventID, intranetEventID, appStudentID, eventType, date, title, description, venue, nature);

                //extracting YYYY-MM from dateString
                String key = dateString.substring(0, 7);
                // Seven characters of yyyy-mm-dd hh:mm:ss give yyyy-mm, so every event in a month
                // lands in one list in ascending date order.
                if (mDateEvents.containsKey(key)) {
                    //if key already exists, add to <existing value + new event> in map
                    ArrayList<DateEvent> temp = new ArrayList<>(mDateEvents.get(key));
                    temp.add(mDateEvent);
                    mDateEvents.put(key, temp);
                } else {
                    //if key not exists, create new list
                    ArrayList<DateEvent> temp = new ArrayList<>();
                    temp.add(mDateEvent);
                    mDateEvents.put(key, temp);
                }


            } while (cursor.moveToNext());
        }
        else{
            GlobalFunction.showLog("i", "CalendarSQLiteHandler Get Events from DB", "No events found from DB");
        }
        cursor.close();
        close();

        // return event data
        return mDateEvents;
    }

    /**
     * Returns the student's cycle-day labels grouped by day, newest date first within each list.
     */
    public HashMap<String, ArrayList<CycleDay>> getAllCycleDaysFromDB(int appStudentID){
        open(secretKey);

        HashMap<String, ArrayList<CycleDay>> mCycleDays = new HashMap<>();
        String sql =
                "SELECT DISTINCT * " +
                "FROM date_cycleday " +
                "WHERE AppStudentID = " + appStudentID + " " +
                "ORDER BY Date DESC";
        Cursor cursor = mSqLiteDatabase.rawQuery(sql, null);

        // Looping through all rows
        if (cursor.moveToFirst()) {
            do {

                String dateString = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("Date")));
                // Same timestamp format requirement as the event readers; other stored text makes
                // Timestamp.valueOf throw.
                Timestamp date = Timestamp.valueOf(dateString);

                String cycleday = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("CycleDay")));

                CycleDay mCycleDay = new CycleDay(date, cycleday, appStudentID);

                //extracting YYYY-MM-DD from dateString
                String key = dateString.substring(0,10);
                // More than one row per day is kept, each in the list for that yyyy-mm-dd key.
                if (mCycleDays.containsKey(key)){
                    //if key already exists, add to <existing value + new cycle day> in map
                    ArrayList<CycleDay> temp = new ArrayList<>(mCycleDays.get(key));
                    temp.add(mCycleDay);
                    mCycleDays.put(key, temp);
                } else {
                    //if key not exists, create new list
                    ArrayList<CycleDay> temp = new ArrayList<>();
                    temp.add(mCycleDay);
                    mCycleDays.put(key, temp);
                }
            } while (cursor.moveToNext());
        }
        else{
            GlobalFunction.showLog("i", "CalendarSQLiteHandler Get CycleDay from DB", "No cycleday found from DB");
        }
        cursor.close();
        close();

        // return cycle day data
        return mCycleDays;
    }

    /**
     * Returns six flags indexed by the class constants; a flag becomes true when at least one
     * event on the given date has the matching type code.
     */
    public ArrayList<Boolean> getDailyDateEventsFromDB(int appStudentID, String datesString){
        open(secretKey);

        ArrayList<Boolean> dateTypes = new ArrayList<>();
        // All flags start false, so a date without events, or with only unknown type codes, yields
        // six false values.
        for(int j = 0; j < 6; j++){
            dateTypes.add(j, false);
        }
        String sql =
                "SELECT * " +
                        "FROM date_event " +
                        "WHERE AppStudentID = " + appStudentID + " " +
                        "AND Date = ? " +
                        "ORDER BY Title asc";

        // Date is compared for exact equality, so datesString must match the stored text exactly,
        // time part included.
        Cursor cursor = mSqLiteDatabase.rawQuery(sql, new String[]{GlobalFunction.getSafeSqlValue(datesString)});

        if (cursor.moveToFirst()) {
            do{
                String eventType = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("EventType")));
                // Several events of the same type just set the same flag again; unlisted codes
                // change nothing.
                if (eventType.equals("PH")) {
                    dateTypes.set(PUBLIC_HOLIDAY, true);
                } else if (eventType.equals("SH")) {
                    dateTypes.set(SCHOOL_HOLIDAY, true);
                } else if (eventType.equals("SE")) {
                    dateTypes.set(SCHOOL_EVENTS, true);
                } else if (eventType.equals("AE")) {
                    dateTypes.set(ACADEMIC_EVENTS, true);
                } else if (eventType.equals("GE")) {
                    dateTypes.set(GROUP_EVENTS, true);
                }
            } while (cursor.moveToNext());
        }
        else{
            GlobalFunction.showLog("i", "CalendarSQLiteHandler Get date events from DB", "No events today");
        }
        cursor.close();
        close();

        // return event type flags
        return dateTypes;
    }

    /**
     * Empty Date Event Table
     */
    public void EmptyDateEventTable(int appStudentID) {
        open(secretKey);

        // Removes only this student's events; rows of other students stay.
        String sql = "DELETE FROM date_event WHERE AppStudentID = '" + appStudentID + "';";
        mSqLiteDatabase.execSQL(sql);

        close();
    }

    /**
     * Storing CycleDay
     *
     * @param mCycleDays List of CycleDay objects
     */
    public void addCycleDayToDB(ArrayList<CycleDay> mCycleDays){
        // Batches like the event insert, but with three arguments per row: date text, cycle-day
        // label and student id.
        open(secretKey);

        // Insert data in batches of up to 50 rows per statement
        String sql_base = "INSERT INTO date_cycleday " +
                "(" +
                "Date, " +
                "CycleDay, " +
                "AppStudentID" +
                ") VALUES ";
        String sql_value = "";
        ArrayList<Object> sql_args = new ArrayList<>();

        int itemCount = 0;
        for(int i = 0; i< mCycleDays.size(); i++) {
            CycleDay mCycleDay = mCycleDays.get(i);

            if(itemCount != 0){
                sql_value += ", ";
            }

            sql_value += "(?, ?, ?)";
            sql_args.add(String.valueOf(mCycleDay.getDate()));
            sql_args.add(GlobalFunction.getSafeSqlValue(mCycleDay.getCycleDay()));
            sql_args.add(mCycleDay.getAppStudentID());

            itemCount++;

            // Flush rule as in the event batch: at most 50 rows per statement, with the remainder
            // sent on the last element.
            if(i == mCycleDays.size()-1 || (itemCount > 0 && itemCount % 50 == 0) ){
                String sql = sql_base + " " + sql_value;
                mSqLiteDatabase.execSQL(sql, sql_args.toArray());

                // Reset item count and value
                itemCount = 0;
                sql_value = "";
                sql_args.clear();
            }
        }

        close();
    }

    /**
     * Empty Cycle Day Table
     */
    public void EmptyCycleDayTable(int appStudentID) {
        open(secretKey);

        // Clears only the given student's cycle days, usually before fresh rows are stored through
        // addCycleDayToDB.
        String sql = "DELETE FROM date_cycleday WHERE AppStudentID = '" + appStudentID + "';";
        mSqLiteDatabase.execSQL(sql);

        close();
    }
}
