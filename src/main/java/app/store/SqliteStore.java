package app.store;

import android.content.ContentValues;
import android.content.Context;

import app.core.EClassDatabaseHelper;
import app.core.TaskHolder;
import app.model.Event;
import app.model.Report;
import app.model.Schedule;


import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * The eLibrary plus records of the students (borrowed books, reserved books and outstanding
 * penalties), kept in the shared database of TaskHolder. Callers open the database with
 * openDatabase, read or write through database, and end with flushDatabase.
 */
public final class SqliteStore {

    public final Context context;

    public SQLiteDatabase database;

    public SqliteStore(Context context) {
        this.context = context;
        TaskHolder.initializeInstance2(new EClassDatabaseHelper(context));
    }

    public final void openDatabase() {
        this.database = TaskHolder.getInstance().openDatabase();
    }

    public static void flushDatabase() {
        TaskHolder.getInstance().closeDatabase();
    }

    // Dates are stored in the form the readers parse ("yyyy-MM-dd kk:mm:ss"); null stays null.
    private static String formatDate(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault()).format(date);
    }

    /**
     * A borrowed book: endDate is the checked-out date, startDate the due date, capacity the renew
     * count, location the status, kind2 the book item id, priority the book id, owner the title,
     * notes the cover path and rating the student id.
     */
    public final void insertLoanBook(Event event) {
        openDatabase();
        ContentValues values = new ContentValues();
        values.put("CheckedOutDate", formatDate(event.endDate));
        values.put("DueDate", formatDate(event.startDate));
        values.put("RenewCount", event.capacity);
        values.put("Status", event.location);
        values.put("BookItemID", event.kind2);
        values.put("BookID", event.priority);
        values.put("BookTitle", event.owner);
        values.put("CoverImagePath", event.notes);
        values.put("AppStudentID", event.rating);
        database.insert("elibrary_plus_checked_out_info", null, values);
        flushDatabase();
    }

    /**
     * A reserved book: date is the requested date, place the status, duration the book id, owner
     * the title, description the cover path and priority the student id.
     */
    public final void insertReservedBook(Report report) {
        openDatabase();
        ContentValues values = new ContentValues();
        values.put("RequestedDate", formatDate(report.date));
        values.put("Status", report.place);
        values.put("BookID", report.duration);
        values.put("BookTitle", report.owner);
        values.put("CoverImagePath", report.description);
        values.put("AppStudentID", report.priority);
        database.insert("elibrary_plus_reserved_info", null, values);
        flushDatabase();
    }

    /**
     * An outstanding penalty: startDate is the due date, endDate the return date, location the
     * reason, latitude the outstanding amount, longitude the total penalty, capacity the book id,
     * owner the title, notes the cover path and priority the student id.
     */
    public final void insertPenalty(Schedule schedule) {
        openDatabase();
        ContentValues values = new ContentValues();
        values.put("DueDate", formatDate(schedule.startDate));
        values.put("ReturnDate", formatDate(schedule.endDate));
        values.put("Reason", schedule.location);
        values.put("OutstandingPenalty", schedule.latitude);
        values.put("TotalPenalty", schedule.longitude);
        values.put("BookID", schedule.capacity);
        values.put("BookTitle", schedule.owner);
        values.put("CoverImagePath", schedule.notes);
        values.put("AppStudentID", schedule.priority);
        database.insert("elibrary_plus_outstanding_penalty_info", null, values);
        flushDatabase();
    }
}
