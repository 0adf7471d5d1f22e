/*
 * Stores and reads per-student e-payment data (outstanding payments and transaction records) and
 * per-school key/value flags in an SQLCipher-encrypted database reached through the shared
 * DatabaseManager. Each data method opens the database with the key read from MyApplication, runs
 * one statement or query, and closes it again, so callers do not call open or close around them.
 * Writes turn a whole list into one multi-row INSERT. Reads map cursor rows back into
 * OutstandingPayment or TransactionRecord objects, or into a flag string. The clear methods delete
 * every row for one student or school. The constructor must run first, since it loads the native
 * libraries and registers the open helper with DatabaseManager.
 */
package com.ralravik.eclass.includes.database;

import android.content.Context;
import android.database.SQLException;

import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.utils.OutstandingPayment;
import com.ralravik.eclass.utils.SchoolFlags;
import com.ralravik.eclass.utils.TransactionRecord;

import java.sql.Timestamp;
import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class EPaymentSQLiteHandler {


    SQLCipherOpenHelper mSqlCipherOpenHelper;
    private SQLiteDatabase mSqLiteDatabase;
    /**
     * The key is read once, when the handler is created, and every data method passes it to open.
     */
    private String secretKey = MyApplication.getDbSecretKey();

    /**
     * The native libraries must be loaded before any encrypted database is touched. Each new
     * handler then passes its own helper to DatabaseManager.initializeInstance.
     */
    public EPaymentSQLiteHandler(Context context) {
        // Load the native libraries
        SQLiteDatabase.loadLibs(context);
        mSqlCipherOpenHelper = new SQLCipherOpenHelper(context);
        DatabaseManager.initializeInstance(mSqlCipherOpenHelper);
    }

    /**
     * The query methods all work through the handle stored here, so open must have run before any
     * of them executes SQL.
     */
    public void open(String key) throws SQLException {
        mSqLiteDatabase = DatabaseManager.getInstance().openDatabase(key);
    }


    /**
     * Release goes through DatabaseManager rather than through the stored handle, and the field
     * keeps its last value afterwards.
     */
    public void close() {
        DatabaseManager.getInstance().closeDatabase();

    }
    public String getSecretKey() {
        return secretKey;
    }

    /**
     * INSERT OR REPLACE makes a row that clashes with a unique constraint replace the stored row
     * instead of failing the whole multi-row statement. Which columns are unique depends on the
     * table definition.
     */
    public void addOutstandingPayment(ArrayList<OutstandingPayment> allOutsandingPayment) {
        GlobalFunction.showLog("i", "outstandingDBMANAGER", "addOutstandingPayment time" + System.currentTimeMillis());
        open(secretKey);
        String outstandingPaymentsSQLStatement = "Insert  or replace into outstanding_payment (" +
                "AppStudentID," +
                "PaymentID," +
                "Amount," +
                "PaymentDeadline," +
                "ItemName" +
                ") " +
                "values";
        // The counter and the list size together decide where the commas between value tuples go.
        int outstandingPaymentCounter = 0;
        long iteratorSize = allOutsandingPayment.size();
        for (OutstandingPayment outstandingPayment : allOutsandingPayment) {
            outstandingPaymentCounter++;
            // AppStudentID is concatenated unquoted as a number. The other four values are
            // converted to strings, passed through getSafeSqlValue and wrapped in single quotes.
            outstandingPaymentsSQLStatement += "(" +
                    outstandingPayment.getAppStudentID() +
                    ",'" + GlobalFunction.getSafeSqlValue(String.valueOf(outstandingPayment.getPaymentID())) + "'" +
                    ",'" + GlobalFunction.getSafeSqlValue(outstandingPayment.getAmount()) + "'" +
                    ",'" + GlobalFunction.getSafeSqlValue(String.valueOf(outstandingPayment.getPaymentDeadline())) + "'" +
                    ",'" + GlobalFunction.getSafeSqlValue(outstandingPayment.getItemName()) + "'" +
                    ")";
            // A comma follows every tuple except the last. For three payments the counter is 1 and
            // then 2, both below the size 3, so the result is "(..),(..),(..)" with no trailing
            // comma.
            if (outstandingPaymentCounter < iteratorSize)
                outstandingPaymentsSQLStatement = outstandingPaymentsSQLStatement + ",";

        }
        GlobalFunction.showLog("i", "TABLE_OUTSTANDING_PAYMENT", "FLAG VALUE" + outstandingPaymentsSQLStatement);
        // An empty list leaves the statement ending in "values", which SQLite cannot parse, so
        // nothing is executed. The database is still opened and closed.
        if (iteratorSize > 0) {
            mSqLiteDatabase.execSQL(outstandingPaymentsSQLStatement);
        }
        GlobalFunction.showLog("i", "outstandingDBMANAGER", "addOutstandingPayment time" + System.currentTimeMillis());
        close();
    }

    /**
     * Returns the student's rows ordered by PaymentID descending, or an empty list when none
     * match.
     */
    public ArrayList<OutstandingPayment> getAllOutstandingPayment(int appStudentID) {
        open(secretKey);
        ArrayList<OutstandingPayment> allOutstandingPayment = new ArrayList<>();
        String selectQuery = "select * from outstanding_payment"
               + " WHERE AppStudentID =" + appStudentID
               + " ORDER BY PaymentID DESC";
        Cursor cursor = mSqLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                // Column indexes are looked up by name on every row, so the mapping does not
                // depend on the table's column order.
                int appOutstandingPaymentID = cursor.getInt(cursor.getColumnIndex("AppOutstandingPaymentID"));
                // Each text column is passed through decodeHtmlSpecialchars before it is used.
                String paymentId = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("PaymentID")));
                String amount = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("Amount")));
                String paymentDeadLineString = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("PaymentDeadline")));
                String itemName = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("ItemName")));
                // Timestamp.valueOf accepts only the yyyy-[m]m-[d]d hh:mm:ss[.f...] form and
                // throws IllegalArgumentException for anything else. The insert stores
                // String.valueOf of the deadline, which is in that form when the deadline is a
                // Timestamp.
                Timestamp paymentDeadLine = Timestamp.valueOf(paymentDeadLineString);

                // The student id comes from the argument rather than the row, which is the same
                // value because of the WHERE clause.
                OutstandingPayment currentOutstandingPayment = new OutstandingPayment(appOutstandingPaymentID,
                                                                                    appStudentID,
                                                                                    paymentId,
                                                                                    amount,
                                                                                    paymentDeadLine,
                                                                                    itemName);
                allOutstandingPayment.add(currentOutstandingPayment);
            } while (cursor.moveToNext());
        }
        // The cursor is released while the database is still open, and only then is the database
        // closed.
        cursor.close();
        close();
        GlobalFunction.showLog("i", "outstandingDBMANAGER", "getOutstandingPaymentUnExpired time" + System.currentTimeMillis() + "   SIZE" + allOutstandingPayment.size());
        return allOutstandingPayment;
    }

    /**
     * Removes every outstanding payment of the given student. The numeric id is concatenated
     * straight into the statement.
     */
    public void clearOutstandingPayment(int appStudentID) {
        open(secretKey);
        String deleteQuery = "DELETE FROM outstanding_payment"
                + " WHERE AppStudentID =" + appStudentID;
        mSqLiteDatabase.execSQL(deleteQuery);
        close();
    }

    /**
     * Builds the same kind of single multi-row INSERT OR REPLACE as addOutstandingPayment, with a
     * comma after each tuple except the last, and executes nothing for an empty list.
     */
    public void addTransactionRecord(ArrayList<TransactionRecord> allTransactionRecord) {
        open(secretKey);
        GlobalFunction.showLog("i", "outstandingDBMANAGER", "addOutstandingPayment time" + System.currentTimeMillis());
        String transactionRecordSQLStatement = "Insert  or replace into transaction_record (" +
                "AppStudentID," +
                "LogID," +
                "Amount," +
                "Time," +
                "Type," +
                "Balance," +
                "ItemName" +
                ") " +
                "values";
        int transactionRecordCounter = 0;
        long iteratorSize = allTransactionRecord.size();
        for (TransactionRecord transactionRecord : allTransactionRecord) {
            transactionRecordCounter++;
            // Type is written unquoted, like AppStudentID. Every other value is passed through
            // getSafeSqlValue and quoted.
            transactionRecordSQLStatement += "(" +
                    transactionRecord.getAppStudentID() +
                    ",'" + GlobalFunction.getSafeSqlValue(String.valueOf(transactionRecord.getLogID())) + "'" +
                    ",'" + GlobalFunction.getSafeSqlValue(transactionRecord.getAmount()) + "'" +
                    ",'" + GlobalFunction.getSafeSqlValue(String.valueOf(transactionRecord.getTime())) + "'" +
                    "," + transactionRecord.getType() +
                    ",'" + GlobalFunction.getSafeSqlValue(transactionRecord.getBalance()) + "'" +
                    ",'" + GlobalFunction.getSafeSqlValue(transactionRecord.getItemName()) + "'" +
                    ")";
            if (transactionRecordCounter < iteratorSize)
                transactionRecordSQLStatement = transactionRecordSQLStatement + ",";

        }
        GlobalFunction.showLog("i", "TABLE_TRANSACTION_RECORD", "FLAG VALUE" + transactionRecordSQLStatement);
        if (iteratorSize > 0) {
            mSqLiteDatabase.execSQL(transactionRecordSQLStatement);
        }

        close();
    }

    public ArrayList<TransactionRecord> getAllTransactionRecords(int appStudentID) {
        open(secretKey);
        ArrayList<TransactionRecord> allTransactionRecords = new ArrayList<>();
        // Newest Time comes first, and LogID descending breaks ties between records with the same
        // time.
        String selectQuery = "select * from transaction_record"
                + " WHERE AppStudentID =" + appStudentID
                + " ORDER BY Time DESC"
                + ", LogID DESC";
        GlobalFunction.showLog("i", "REFRESHLISTVIEW", "" + selectQuery);
        Cursor cursor = mSqLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                int appTransactionID = cursor.getInt(cursor.getColumnIndex("AppTransactionID"));
                String logID = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("LogID")));
                String amount = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("Amount")));
                String timeString = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("Time")));
                // Type is read as an int, matching the unquoted number written on insert.
                int type = cursor.getInt(cursor.getColumnIndex("Type"));
                String balance = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("Balance")));
                // This throws IllegalArgumentException if the stored Time is not in Timestamp's
                // yyyy-mm-dd hh:mm:ss[.f...] form.
                Timestamp time = Timestamp.valueOf(timeString);
                String itemName = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("ItemName")));
                TransactionRecord currentTransactionRecord = new TransactionRecord(appTransactionID,
                        appStudentID,
                        logID,
                        amount,
                        time,
                        type,
                        balance,
                        itemName);
                GlobalFunction.showLog("i", "EpaymentTransactionRecord", "logID" + logID + "timeString" + timeString + "time" + time.toString());
                allTransactionRecords.add(currentTransactionRecord);
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return allTransactionRecords;
    }

    /**
     * Removes every transaction record of the given student.
     */
    public void clearTransactionRecord(int appStudentID) {
        open(secretKey);
        String deleteQuery = "DELETE FROM transaction_record"
                + " WHERE AppStudentID =" + appStudentID;
        mSqLiteDatabase.execSQL(deleteQuery);
        close();
    }

    /**
     * This is a plain INSERT, not INSERT OR REPLACE, so a row that collides with a constraint
     * makes the whole statement fail. Without such a constraint, a repeated flag is simply added
     * as another row.
     */
    public void addSchoolFlags(ArrayList<SchoolFlags> schoolFlagArrayList) {
        open(secretKey);
        String insertQuery = "Insert  into school_flags (" +
                "SchoolCode," +
                "Key," +
                "Value) " +
                "values";
        int homeworkCounter = 0;
        long iteratorSize = schoolFlagArrayList.size();
        for (SchoolFlags schoolFlags : schoolFlagArrayList) {
            homeworkCounter++;
            // All three values are text, so each one is passed through getSafeSqlValue and
            // single-quoted.
            insertQuery = insertQuery +
                    "('" + GlobalFunction.getSafeSqlValue(schoolFlags.getSchoolCode()) + "'" +
                    ",'" + GlobalFunction.getSafeSqlValue(schoolFlags.getFlagKey()) + "'" +
                    ",'" + GlobalFunction.getSafeSqlValue(schoolFlags.getFlagValue()) + "'" +
                    ")";
            GlobalFunction.showLog("i", "INSERTOSCHOOLFLAGS", "FLAG VALUE" + schoolFlags.getFlagValue());
            // The comma rule is the same as in the other inserts: one comma between each pair of
            // tuples, none after the last.
            if (homeworkCounter < iteratorSize)
                insertQuery = insertQuery + ",";
        }
        GlobalFunction.showLog("i", "INSERTOSCHOOLFLAGS", "" + insertQuery);
        if (iteratorSize > 0) {
            mSqLiteDatabase.execSQL(insertQuery);
        }
        close();
    }

    /**
     * Returns null when no row matches the school code and key.
     */
    public String getFlagValue(String schoolCode, String key) {
        open(secretKey);
        String flagValue = null;
        GlobalFunction.showLog("i", "INSERTOSCHOOLFLAGS", "" + schoolCode + key);
        // Both values are bound through the ? placeholders rather than concatenated into the
        // query.
        String selectQuery = "select * from school_flags WHERE "
                + " SchoolCode= ?"
                + " AND Key=?";
        Cursor cursor = mSqLiteDatabase.rawQuery(selectQuery, new String[]{schoolCode, key});
        // The loop overwrites flagValue on every row, so if several rows match, the last one the
        // cursor returns is the value kept.
        if (cursor.moveToFirst()) {
            do {
                flagValue = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("Value")));
                GlobalFunction.showLog("i", "INSERTOSCHOOLFLAGS", "FLAG VALUE" + flagValue);
            } while (cursor.moveToNext());
        }
        close();
        cursor.close();
        return flagValue;
    }

    /**
     * Deletes every flag of one school, with the school code passed as a bound argument.
     */
    public void clearSchoolFlags(String schoolCode) {
        open(secretKey);
        String deleteQuery = "DELETE FROM school_flags"
                + " WHERE SchoolCode =?";
        mSqLiteDatabase.execSQL(deleteQuery, new Object[]{schoolCode});
        close();
    }


}
