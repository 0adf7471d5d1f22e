/*
 * Reads one student's cycle days and calendar events from the local PushMessageDb and groups them
 * into HashMaps from a date-string prefix to an ArrayList of rows. loadCycleDays builds Session
 * objects from date_cycleday keyed by day. loadEvents builds CalendarEvent objects from date_event
 * keyed by day or by month, depending on its mode string. The student id comes from the static
 * CalendarFragment.studentId and the database from the owning MonthFragment's field, so that field
 * must be set before any load. doInBackground picks a loader by taskType, and MonthFragment also
 * calls both loaders directly.
 */
package app.calendar;

import app.model.Session;
import app.model.CalendarEvent;

import app.core.PushMessageDb;

import app.net.ToolbarHelper;

import android.database.Cursor;
import android.os.AsyncTask;

import com.ralravik.eclass.calendar.CalendarFragment;
import com.google.android.gms.internal.measurement.OutlinedHelpers;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public final class EventLoader
    extends AsyncTask {

    /**
     * In doInBackground, 0 selects loadCycleDays and every other value selects loadEvents.
     */
    public final int taskType;
    public final MonthFragment fragment;

    public EventLoader(MonthFragment monthFragment, int taskId) {
        taskType = taskId;
        fragment = monthFragment;
    }

    /**
     * Opens the database and reads the student's date_cycleday rows newest first, building a
     * Session from each row's Date timestamp and CycleDay text. Rows that share a day are appended
     * to that day's list in query order. A query with no rows returns an empty map, not null.
     */
    public HashMap loadCycleDays() {
        PushMessageDb database = fragment.database;
        int studentId = CalendarFragment.studentId;
        database.openDatabase();
        HashMap result = new HashMap();
        String sql = OutlinedHelpers.surrounded(studentId, "SELECT DISTINCT * FROM date_cycleday WHERE AppStudentID = ", " ORDER BY Date DESC");
        Cursor cursor = database.database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            String sDate;
            Timestamp timestamp;
            do {
                sDate = ToolbarHelper.getStringColumn(cursor, "Date");
                // Timestamp.valueOf throws IllegalArgumentException unless Date has the form
                // yyyy-mm-dd hh:mm:ss, which aborts the whole load.
                timestamp = Timestamp.valueOf(sDate);
                Session ss = new Session(
                    timestamp,
                    ToolbarHelper.getStringColumn(cursor, "CycleDay"),
                    studentId
                );
                // Takes the first 10 characters, so "yyyy-mm-dd hh:mm:ss" becomes "yyyy-mm-dd",
                // the same zero-padded form MonthFragment builds for each grid cell.
                String key =  sDate.substring(0, 10);
                if (result.containsKey(key)) {
                    // The existing list is copied, extended and stored back under the same key, so
                    // the net effect is an append.
                    ArrayList newValues = new ArrayList((Collection)result.get(key));
                    newValues.add(ss);
                    result.put(key, newValues);
                } else {
                    ArrayList newValues = new ArrayList();
                    newValues.add(ss);
                    result.put(key, newValues);
                }
            } while (cursor.moveToNext());
        } else {
        }
        // Each load closes its cursor and calls releaseAfterDelete, and the next load reopens the
        // database with openDatabase.
        cursor.close();
        PushMessageDb.releaseAfterDelete();
        return result;
    }

    /**
     * The first argument selects the grouping. "date as key" keys by yyyy-mm-dd with rows newest
     * date first, then by title. "month as key" keys by yyyy-mm with oldest date first, then by
     * title. Any other string returns null. Only the first element is read, so an empty array
     * throws ArrayIndexOutOfBoundsException.
     */
    public HashMap loadEvents(final String... ignored) {
        HashMap result;
        if (ignored[0].equals("date as key")) {
            PushMessageDb database = fragment.database;
            int studentId = CalendarFragment.studentId;
            database.openDatabase();
            HashMap map = new HashMap();
            String sql = OutlinedHelpers.surrounded(studentId, "SELECT DISTINCT * FROM date_event WHERE AppStudentID = ", " ORDER BY Date DESC,Title asc");
            Cursor cursor = database.database.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                String sDate;
                Timestamp timestamp;
                String eventType = "";
                int eventId = 0;
                do {
                    cursor.getInt((cursor.getColumnIndex("AppEventID")));
                    eventId = cursor.getInt((cursor.getColumnIndex("IntranetEventID")));
                    eventType = ToolbarHelper.getStringColumn(cursor, "EventType");
                    sDate = ToolbarHelper.getStringColumn(cursor, "Date");
                    timestamp = Timestamp.valueOf(sDate);
                    // Built from the intranet event id, student id, type code, timestamp, title,
                    // description, venue, nature and a final 0.
                    CalendarEvent ce = new CalendarEvent(
                        eventId,
                        studentId,
                        eventType,
                        timestamp,
                        ToolbarHelper.getStringColumn(cursor, "Title"),
                        ToolbarHelper.getStringColumn(cursor, "Description"),
                        ToolbarHelper.getStringColumn(cursor, "Venue"),
                        ToolbarHelper.getStringColumn(cursor, "Nature"),
                        0
                    );
                    // Day key, for example "yyyy-mm-dd hh:mm:ss" becomes "yyyy-mm-dd"; an event
                    // list holds every event of that day, ordered by title.
                    String key = sDate.substring(0, 10);
                    if (map.containsKey(key)) {
                        ArrayList array = new ArrayList((Collection)map.get(key));
                        array.add(ce);
                        map.put(key, array);
                    } else {
                        ArrayList array = new ArrayList();
                        array.add(ce);
                        map.put(key, array);
                    }
                } while (cursor.moveToNext());
            } else {
            }
            cursor.close();
            PushMessageDb.releaseAfterDelete();
            return map;
        }
        // Only "month as key" continues to the month grouping below.
        if (!ignored[0].equals("month as key")) {
            return null;
        }
        PushMessageDb database = fragment.database;
        int studentId = CalendarFragment.studentId;
        database.openDatabase();
        result = new HashMap();
        // Ascending date order, so each month's list runs from earliest to latest, the order the
        // month's event list displays.
        String sql = OutlinedHelpers.surrounded(studentId, "SELECT DISTINCT * FROM date_event WHERE AppStudentID = ", " ORDER BY Date ASC,Title asc");
        Cursor cursor = database.database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            String sDate;
            Timestamp timestamp;
            String eventType = "";
            int eventId = 0;
            do {
                cursor.getInt((cursor.getColumnIndex("AppEventID")));
                eventId = cursor.getInt((cursor.getColumnIndex("IntranetEventID")));
                eventType = ToolbarHelper.getStringColumn(cursor, "EventType");
                sDate = ToolbarHelper.getStringColumn(cursor, "Date");
                timestamp = Timestamp.valueOf(sDate);
                CalendarEvent ce = new CalendarEvent(
                    eventId,
                    studentId,
                    eventType,
                    timestamp,
                    ToolbarHelper.getStringColumn(cursor, "Title"),
                    ToolbarHelper.getStringColumn(cursor, "Description"),
                    ToolbarHelper.getStringColumn(cursor, "Venue"),
                    ToolbarHelper.getStringColumn(cursor, "Nature"),
                    0
                );
                // Month key from the first 7 characters, so "yyyy-mm-dd ..." becomes "yyyy-mm".
                // This matches the key MonthFragment builds from year and the zero-padded month +
                // 1.
                String key = sDate.substring(0, 7);
                if (result.containsKey(key)) {
                    ArrayList array = new ArrayList((Collection)result.get(key));
                    array.add(ce);
                    result.put(key, array);
                } else {
                    ArrayList array = new ArrayList();
                    array.add(ce);
                    result.put(key, array);
                }
            } while (cursor.moveToNext());
        } else {
        }
        cursor.close();
        PushMessageDb.releaseAfterDelete();
        return result;
    }

    /**
     * Task 0 returns the cycle-day map, and any other task passes params to loadEvents, whose
     * first element picks the grouping. params must be a String[] at runtime, or the cast throws
     * ClassCastException.
     */
    @Override
    public final Object doInBackground(Object params[]) {
        String args[];
        switch (taskType) {
            case 0:
                args = (String[]) params;
                return loadCycleDays();
            default:
                args = (String[]) params;
                return loadEvents(args);
        }
    }

} // end EventLoader
