/*
 * Persists the app's login accounts, parents, students, schools and daily student attendance in an
 * SQLCipher database, turning cursor rows into AccountInfo, Parent, Student, School and Attendance
 * objects and writing those objects back as rows. Each query or update method follows one pattern:
 * it opens the database through DatabaseManager with the shared static key, runs its statements,
 * closes its cursor and then calls close, so the methods can be called one by one in any order
 * once an instance has been constructed. The account, parent and student tables are linked by
 * AppAccountID, and accounts and students also share SchoolCode, which several lookups join on.
 * Bulk writes of students and schools run inside one transaction per call.
 */
package com.ralravik.eclass.includes.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;

import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.utils.AccountInfo;
import com.ralravik.eclass.utils.Attendance;
import com.ralravik.eclass.utils.Parent;
import com.ralravik.eclass.utils.School;
import com.ralravik.eclass.utils.Student;
import com.ralravik.eclass.utils.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * The only per-instance state is the helper made in the constructor and the handle that open
 * assigns; query results are never cached, so every read goes back to the database and sees the
 * latest writes.
 */
public class AccountSQLiteHandler {

    //TO SPECIFY THE DBKEY

    public static String secretKey = MyApplication.getDbSecretKey();

    //TABLE NAME
    public static final String TABLE_SCHOOL = "school_info";
    /**
     * The table names are public, so callers can pass them to checkEmpty, which splices the name
     * directly into its SQL text.
     */
    public static final String TABLE_STUDENT = "student_info";
    public static final String TABLE_ACCOUNT = "account_info";
    public static final String TABLE_PARENT = "parent_info";
    public static final String TABLE_DEVICE_REG_STATUS = "device_register_status";
    public static final String TABLE_PUSH_MESSAGE = "push_message";
    public static final String TABLE_PUSH_MESSAGE_RELATED_USER = "pm_related_user";
    public static final String TABLE_SCHOOL_ANNOUCEMENT = "school_annoucement";

    /**
     * Used only by the three attendance methods near the end of the class.
     */
    private static final String TABLE_STUDENT_ATTENDANCE = "student_attendance";

    // DEBUG VARIABLE
    private final String AccountINFOLog = "AccountINFO";

    /**
     * Null until the first open; every method reassigns it from DatabaseManager before using it,
     * so it is only meaningful between an open and the matching close.
     */
    private SQLiteDatabase mSqLiteDatabase; //DB FOR SQLITE USE
    /**
     * Created in the constructor and handed to DatabaseManager; after that this class reaches the
     * database only through DatabaseManager, never through this helper directly.
     */
    private SQLCipherOpenHelper mSqlCipherOpenHelper;

    //LEGAL ACCOUNT ACCOUNT STATUS
    private String AccountLegalStatusString = "(1,2,3,4,6,7)";

    /**
     * Must run before any other method. It loads the SQLCipher native libraries first, then builds
     * the helper and registers it with DatabaseManager, whose getInstance is what open and close
     * depend on.
     */
    public AccountSQLiteHandler(Context context) {

        //NEED TO LOAD ONCE IF WANT TO USE AN ENCRYPTED DATABASE WITH DBKEY
        SQLiteDatabase.loadLibs(context);
        mSqlCipherOpenHelper = new SQLCipherOpenHelper(context);
        DatabaseManager.initializeInstance(mSqlCipherOpenHelper);

    }

    /**
     * For Use
     * When all things done call @close()
     */

    //get database
    public void open(String secretKey) throws SQLException {
        // Stores the handle returned by DatabaseManager in the field that the query methods read;
        // the key has to match the one the database file was created with, or SQLCipher cannot
        // read the file.
        mSqLiteDatabase = DatabaseManager.getInstance().openDatabase(secretKey);
    }

    public void close() {
        // Delegates to DatabaseManager instead of closing mSqLiteDatabase itself, so when the
        // underlying connection actually closes is left to the manager.
        DatabaseManager.getInstance().closeDatabase();
    }

    //insert data
    public void addAccountInfo(AccountInfo accountInfo) {
        // AppAccountID is not in the column list, so the database supplies its value; only the
        // password passes through getSafeSqlValue, while the other four values are bound exactly
        // as the AccountInfo returns them.
        open(secretKey);

        mSqLiteDatabase.execSQL(
                "insert into "+ TABLE_ACCOUNT+ "(" +
                        "UserLogin," +
                        "EncryptedPassword," +
                        "AccountType," +
                        "SchoolCode," +
                        "AccountStatus) values(?,?,?,?,?)",
                new Object[]{
                        accountInfo.getUserName(),
                        GlobalFunction.getSafeSqlValue(accountInfo.getPassword()),
                        accountInfo.getAccountType(),
                        accountInfo.getSchoolCode(),
                        accountInfo.getAccountStatus()});
        close();
    }

    //search account info by username
    public AccountInfo getAccountInfo(String accountinfo_name) {
        // Matches UserLogin exactly and case-sensitively, unlike checkAccountStatus. If several
        // rows match, each one overwrites the previous result, so the last row the cursor returns
        // wins, and null comes back when none match.
        open(secretKey);
        AccountInfo accountsearchresult = null;

        // String.valueOf on a null String yields the text null, so a null name searches for a
        // login spelled null rather than throwing.
        Cursor cursor = mSqLiteDatabase.rawQuery("select * from " + TABLE_ACCOUNT + " where UserLogin=?"
                , new String[]{String.valueOf(accountinfo_name)});

        if (cursor.moveToFirst()) {
            do {
                int AppAccountID = cursor.getInt(cursor.getColumnIndex("AppAccountID"));
                String UserName = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("UserLogin")));
                String Password = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("EncryptedPassword")));
                String SchoolCode = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("SchoolCode")));
                String AccountType = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("AccountType")));

                // This overload uses the five-argument AccountInfo constructor and never reads
                // AccountStatus, so the returned object carries no status taken from the row.
                accountsearchresult = new AccountInfo(AppAccountID, UserName, Password, AccountType, SchoolCode);
            } while (cursor.moveToNext());
        }

        // The cursor is closed before close(), so no open cursor is left on the handle that
        // DatabaseManager manages.
        cursor.close();
        close();
        return accountsearchresult;
    }

    //search account info by app account id
    public AccountInfo getAccountInfo(int inputAppAccountID) {
        // An int argument selects this overload; unlike the name lookup it also reads
        // AccountStatus and uses the six-argument constructor. It returns null when no row has the
        // id.
        open(secretKey);
        AccountInfo account = null;

        String sql = "SELECT * FROM " + TABLE_ACCOUNT
                + " WHERE AppAccountID = " + inputAppAccountID;

        // The id is already part of the SQL text, so no selection arguments are passed.
        Cursor cursor = mSqLiteDatabase.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                int AppAccountID = cursor.getInt(cursor.getColumnIndex("AppAccountID"));
                String UserName = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("UserLogin")));
                String Password = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("EncryptedPassword")));
                String SchoolCode = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("SchoolCode")));
                String AccountType = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("AccountType")));
                int AccountStatus = cursor.getInt(cursor.getColumnIndex("AccountStatus"));

                account = new AccountInfo(AppAccountID, UserName, Password, AccountType, SchoolCode, AccountStatus);
            } while (cursor.moveToNext());
        }

        cursor.close();
        close();

        return account;
    }

    //get all Accounts information from DB
    public ArrayList<AccountInfo> getAllAccountInfo() {
        // Returns every account row whatever its status, in the database's natural order; an empty
        // table gives an empty list, never null.
        open(secretKey);
        ArrayList<AccountInfo> all_accountinfo = new ArrayList<AccountInfo>();

        Cursor cursor = mSqLiteDatabase.rawQuery("select * from " + TABLE_ACCOUNT, null);

        if (cursor.moveToFirst()) {
            do {
                int AppAccountID = cursor.getInt(cursor.getColumnIndex("AppAccountID"));
                String UserName = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("UserLogin")));
                String Password = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("EncryptedPassword")));
                String SchoolCode = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("SchoolCode")));
                String AccountType = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("AccountType")));
                int AccountStatus = cursor.getInt(cursor.getColumnIndex("AccountStatus"));

                AccountInfo accountinfo = new AccountInfo(AppAccountID, UserName, Password, AccountType, SchoolCode, AccountStatus);
                all_accountinfo.add(accountinfo);
            } while (cursor.moveToNext());
        }

        cursor.close();
        close();

        return all_accountinfo;
    }

    //get all legal old Version Account Info
    public ArrayList<AccountInfo> getAllLegalOldAccountLoginStatusAccountInfo() {
        open(secretKey);
        ArrayList<AccountInfo> all_accountinfo = new ArrayList<AccountInfo>();

        // Fetches every row and filters by status in Java, not in SQL, so the whole table is read
        // on each call.
        Cursor cursor = mSqLiteDatabase.rawQuery("select * from " + TABLE_ACCOUNT, null);

        if (cursor.moveToFirst()) {
            do {
                int AppAccountID = cursor.getInt(cursor.getColumnIndex("AppAccountID"));
                String UserName = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("UserLogin")));
                String Password = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("EncryptedPassword")));
                String SchoolCode = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("SchoolCode")));
                String AccountType = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("AccountType")));
                int AccountStatus = cursor.getInt(cursor.getColumnIndex("AccountStatus"));

                // skip accounts with status 5 or 6
                if (AccountStatus != 5 && AccountStatus != 6) {
                    // Example: rows with statuses 1, 5, 6 and 7 give a list holding only the 1 and
                    // 7 accounts. Status 6 is dropped here even though getAllLegalAccountInfo
                    // keeps it.
                    AccountInfo accountinfo = new AccountInfo(AppAccountID, UserName, Password, AccountType, SchoolCode, AccountStatus);
                    all_accountinfo.add(accountinfo);
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        close();

        return all_accountinfo;
    }

    //get all success Account Info
    public ArrayList<AccountInfo> getAllSuccessAccountInfo() {
        open(secretKey);
        ArrayList<AccountInfo> all_accountinfo = new ArrayList<AccountInfo>();

        // Only accounts whose AccountStatus is exactly 1; there is no ORDER BY, so the list order
        // is whatever the database returns.
        Cursor cursor = mSqLiteDatabase.rawQuery("select * from " + TABLE_ACCOUNT + " WHERE AccountStatus=1", null);

        if (cursor.moveToFirst()) {
            do {
                int AppAccountID = cursor.getInt(cursor.getColumnIndex("AppAccountID"));
                String UserName = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("UserLogin")));
                String Password = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("EncryptedPassword")));
                String SchoolCode = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("SchoolCode")));
                String AccountType = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("AccountType")));
                int AccountStatus = cursor.getInt(cursor.getColumnIndex("AccountStatus"));

                AccountInfo accountinfo = new AccountInfo(AppAccountID, UserName, Password, AccountType, SchoolCode, AccountStatus);
                all_accountinfo.add(accountinfo);
            } while (cursor.moveToNext());
        }

        cursor.close();
        close();


        return all_accountinfo;
    }

    /**
     * Lists accounts with status 6, the value for which updateAccountStatusByID also overwrites
     * EncryptedPassword; an empty list means no such account.
     */
    public ArrayList<AccountInfo> getAllLogoutAccountInfo() {
        open(secretKey);

        ArrayList<AccountInfo> all_accountinfo = new ArrayList<AccountInfo>();

        Cursor cursor = mSqLiteDatabase.rawQuery("select * from " + TABLE_ACCOUNT + " where AccountStatus='6'", null);

        if (cursor.moveToFirst()) {
            do {
                int AppAccountID = cursor.getInt(cursor.getColumnIndex("AppAccountID"));
                String UserName = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("UserLogin")));
                String Password = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("EncryptedPassword")));
                String SchoolCode = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("SchoolCode")));
                String AccountType = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("AccountType")));
                int AccountStatus = cursor.getInt(cursor.getColumnIndex("AccountStatus"));

                AccountInfo accountinfo = new AccountInfo(AppAccountID, UserName, Password, AccountType, SchoolCode, AccountStatus);
                all_accountinfo.add(accountinfo);
            } while (cursor.moveToNext());
        }

        cursor.close();
        close();

        return all_accountinfo;
    }
    
    /**
     * Lists accounts whose status is in AccountLegalStatusString, which is spliced into the SQL as
     * a literal IN list of 1, 2, 3, 4, 6 and 7. The inner join on SchoolCode drops any account
     * whose school code has no row in school_info, so emptying that table through addSchools or
     * deleteSchoolsTable also empties this result. Rows come back sorted by the school's English
     * name, ascending.
     */
    public ArrayList<AccountInfo> getAllLegalAccountInfo() {
        open(secretKey);
        ArrayList<AccountInfo> all_accountinfo = new ArrayList<AccountInfo>();
        String accountLegalStatusDBSql = "select * from " + TABLE_ACCOUNT + " as TA " +
                "inner join " + TABLE_SCHOOL + " as TS " +
                "on TA.SchoolCode = TS.SchoolCode " +
                "WHERE AccountStatus IN " + AccountLegalStatusString +
                " order by SchoolEnglishName asc";
        GlobalFunction.showLog("i", "getAllLegalAccountInfo SQL", accountLegalStatusDBSql);


        GlobalFunction.showLog("i", "accountLegalStatusDBSql", "accountLegalStatusDBSql" + accountLegalStatusDBSql);
        Cursor cursor = mSqLiteDatabase.rawQuery(accountLegalStatusDBSql, null);

        if (cursor.moveToFirst()) {
            do {
                int AppAccountID = cursor.getInt(cursor.getColumnIndex("AppAccountID"));
                String UserName = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("UserLogin")));
                String Password = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("EncryptedPassword")));
                String SchoolCode = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("SchoolCode")));
                String AccountType = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("AccountType")));
                int AccountStatus = cursor.getInt(cursor.getColumnIndex("AccountStatus"));
                // The log shows only whether Password is null or set, never its value.
                GlobalFunction.showLog("i", "PASSWORDNULLTEST", "userName" + UserName + " status" + AccountStatus + " password" + (Password == null ? "null" : "set"));

                AccountInfo accountinfo = new AccountInfo(AppAccountID, UserName, Password, AccountType, SchoolCode, AccountStatus);

                all_accountinfo.add(accountinfo);
            } while (cursor.moveToNext());
        }

        cursor.close();
        close();

        return all_accountinfo;
    }

    /**
     * Sets the status of one account by id; if no row has that id the update changes nothing and
     * raises no error.
     */
    public void updateAccountStatusByID(int appAccountID, int status) {

        open(secretKey);

        ContentValues values = new ContentValues();

        values.put("AccountStatus", status);

        // status 6 clears the stored password
        if (status == 6) {
            // For status 6 the column receives the four-letter text null, not an SQL NULL, so
            // cursor.getString later returns that text rather than a Java null.
            values.put("EncryptedPassword", "null");
        }

        // The id is an int concatenated into the where clause, so null whereArgs is enough; the
        // count of updated rows that update returns is not used.
        mSqLiteDatabase.update(TABLE_ACCOUNT, values, "AppAccountID =" + appAccountID, null);

        close();

    }

    public void updateAccountPasswordByID(int appAccountID, String password) {

        open(secretKey);

        // Both values are bound as parameters; the password passes through getSafeSqlValue as in
        // addAccountInfo, and reads pass it through decodeHtmlSpecialchars.
        mSqLiteDatabase.execSQL("update " + TABLE_ACCOUNT + " set EncryptedPassword=? where AppAccountID=?",
                new Object[]{GlobalFunction.getSafeSqlValue(password), appAccountID});

        close();
    }

    // Get AppAccountID From Account Table
    public int getAppAccountIDbyUserLoginANDstudentIntranetID(int studentUserID, String userLogin) {
        // Returns the AppAccountID of an account with the given login in the same school as the
        // student whose intranet UserID is given, or 0 when nothing matches.
        open(secretKey);
        int AppAccountID = 0;


        // The join links the two tables only by SchoolCode and does not compare the student's
        // AppAccountID, so any account with that login in the student's school qualifies.
        String sqlString = "select ta.AppAccountID from " + TABLE_ACCOUNT + " ta," + TABLE_STUDENT + " ts " +
                "where ts.UserID = " + studentUserID + " " +
                "AND ta.SchoolCode = ts.SchoolCode " +
                "AND ta.UserLogin = ?";

        Cursor cursor = mSqLiteDatabase.rawQuery(sqlString, new String[]{GlobalFunction.getSafeSqlValue(userLogin)});

        if (cursor.moveToFirst()) {
            do {
                // Each joined row overwrites the result, so only the last match survives, while
                // the log records every candidate id.
                AppAccountID = cursor.getInt(cursor.getColumnIndex("AppAccountID"));
                GlobalFunction.showLog("i", "getAccountIDbyIntranetIDANDstudentID", "" + AppAccountID);
            } while (cursor.moveToNext());
        }

        cursor.close();
        close();
        return AppAccountID;
    }

    //delete account by AppAccountID
    public void deleteAccountByAccountID(int inputappAccountID) {

        open(secretKey);

        // This statement removes only the account_info row; parent and student rows keyed to the
        // same AppAccountID are removed by deleteParentbyAppAccountID and
        // deleteStudentbyAppAccountID, which are separate calls.
        String sql = "delete from " + TABLE_ACCOUNT + " where AppAccountID=" + inputappAccountID;

        mSqLiteDatabase.execSQL(sql);

        close();

    }

    //CHECK ACCOUNT STATUS (RETURN 0 IF THERE IS NO RECORD)
    public int checkAccountStatus(String inputUserName, String inputSchoolCode) {
        // Returns the status of the account for that school and login, or 0 when no row matches,
        // so a missing row and a stored status of 0 look the same to the caller.
        open(secretKey);
        int accountStatus = 0;

        // COLLATE NOCASE applies to the UserLogin comparison only, so a login of Alice also
        // matches alice, while SchoolCode must match exactly.
        String sql = "select * from " + TABLE_ACCOUNT
                + " where SchoolCode=?"
                + " and UserLogin=? COLLATE NOCASE";

        Cursor cursor = mSqLiteDatabase.rawQuery(sql, new String[]{
                GlobalFunction.getSafeSqlValue(inputSchoolCode),
                GlobalFunction.getSafeSqlValue(inputUserName)});

        if (cursor.moveToFirst()) {
            do {
                // Only AccountStatus is read from each row; with several matches the last one read
                // decides the result.
                accountStatus = cursor.getInt(cursor.getColumnIndex("AccountStatus"));

            } while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return accountStatus;
    }

    // GET THE ACCOUNT BY USERNAME AND SCHOOL CODE
    public AccountInfo getAccountInfoByUserNameAndSchoolCode(String inputUserName, String inputSchoolCode) {
        // Uses the same filter as checkAccountStatus, including the case-insensitive login, but
        // returns the whole account, or null when none matches; with several matches the last row
        // read is kept.
        open(secretKey);

        AccountInfo account = null;

        String sql = "select * from " + TABLE_ACCOUNT
                + " where SchoolCode=?"
                + " and UserLogin=? COLLATE NOCASE";

        Cursor cursor = mSqLiteDatabase.rawQuery(sql, new String[]{
                GlobalFunction.getSafeSqlValue(inputSchoolCode),
                GlobalFunction.getSafeSqlValue(inputUserName)});

        if (cursor.moveToFirst()) {
            do {
                int AppAccountID = cursor.getInt(cursor.getColumnIndex("AppAccountID"));
                String UserName = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("UserLogin")));
                String Password = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("EncryptedPassword")));
                String SchoolCode = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("SchoolCode")));
                String AccountType = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("AccountType")));
                int AccountStatus = cursor.getInt(cursor.getColumnIndex("AccountStatus"));

                account = new AccountInfo(AppAccountID, UserName, Password, AccountType, SchoolCode, AccountStatus);
            } while (cursor.moveToNext());
        }

        cursor.close();
        close();

        return account;
    }

    public void addParent(Parent parent) {
        open(secretKey);
        // AppParentID is left out, so the database supplies it; SchoolCode is bound unchanged,
        // while the two names pass through getSafeSqlValue.
        mSqLiteDatabase.execSQL("insert into " + TABLE_PARENT + "(" +
                        "UserID," +
                        "ParentChineseName," +
                        "ParentEnglishName," +
                        "AppAccountID," +
                        "SchoolCode) values(?,?,?,?,?)",
                new Object[]{
                        parent.getUserID(),
                        GlobalFunction.getSafeSqlValue(parent.getChineseName()),
                        GlobalFunction.getSafeSqlValue(parent.getEnglishName()),
                        parent.getAppAccountID(),
                        parent.getSchoolCode()
                });
        close();
    }

    //get parent by AccountName
    public Parent getParentbyUsername(String inputname) {
        open(secretKey);

        Parent parentsearchresult = null;

        // Joins parent to account on AppAccountID and filters on the account's UserLogin, matched
        // exactly; a login with no account or no parent row gives null.
        Cursor cursor = mSqLiteDatabase.rawQuery("select * from " + TABLE_PARENT + " tp," + TABLE_ACCOUNT + " ta where ta.UserLogin=? AND ta.AppAccountID=tp.AppAccountID"
                , new String[]{String.valueOf(inputname)});

        if (cursor.moveToFirst()) {
            do {
                int AppParentID = cursor.getInt(cursor.getColumnIndex("AppParentID"));
                int intranetParentID = cursor.getInt(cursor.getColumnIndex("UserID"));
                String ParentChineseName = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("ParentChineseName")));
                String ParentEnglishName = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("ParentEnglishName")));
                int AppAccountID = cursor.getInt(cursor.getColumnIndex("AppAccountID"));
                String SchoolCode = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("SchoolCode")));

                // Parent's constructor takes the two names first and its own AppParentID last, an
                // order different from the columns in the insert statements.
                parentsearchresult = new Parent(ParentChineseName, ParentEnglishName, intranetParentID, AppAccountID, SchoolCode, AppParentID);
            } while (cursor.moveToNext());
        }

        cursor.close();
        close();


        return parentsearchresult;
    }

    //get parent by AppAccountID
    public Parent getParentbyAppAccountID(int inputappAccountID) {

        open(secretKey);

        Parent parentsearchresult = null;

        // Same join as getParentbyUsername but filtered by AppAccountID; the int is bound as its
        // string form.
        Cursor cursor = mSqLiteDatabase.rawQuery("select * from " + TABLE_PARENT + " tp," + TABLE_ACCOUNT + " ta where ta.AppAccountID=? AND ta.AppAccountID=tp.AppAccountID"
                , new String[]{String.valueOf(inputappAccountID)});

        if (cursor.moveToFirst()) {
            do {
                int AppParentID = cursor.getInt(cursor.getColumnIndex("AppParentID"));
                int intranetParentID = cursor.getInt(cursor.getColumnIndex("UserID"));
                String ParentChineseName = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("ParentChineseName")));
                String ParentEnglishName = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("ParentEnglishName")));
                int AppAccountID = cursor.getInt(cursor.getColumnIndex("AppAccountID"));
                String SchoolCode = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("SchoolCode")));

                parentsearchresult = new Parent(ParentChineseName, ParentEnglishName, intranetParentID, AppAccountID, SchoolCode, AppParentID);
            } while (cursor.moveToNext());
        }

        cursor.close();

        close();

        return parentsearchresult;
    }

    //get parent by AppParentID

    public Parent getParentByAppParentID(int appParentID) {

        open(secretKey);

        Parent parentsearchresult = null;

        // Reads the parent table alone, with the id concatenated inside quotes; returns null when
        // no row has that AppParentID.
        Cursor cursor = mSqLiteDatabase.rawQuery("select * from " + TABLE_PARENT + " where AppParentID = '" + appParentID + "'"
                , null);

        if (cursor.moveToFirst()) {
            do {
                int AppParentID = cursor.getInt(cursor.getColumnIndex("AppParentID"));
                int intranetParentID = cursor.getInt(cursor.getColumnIndex("UserID"));
                String ParentChineseName = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("ParentChineseName")));
                String ParentEnglishName = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("ParentEnglishName")));
                int AppAccountID = cursor.getInt(cursor.getColumnIndex("AppAccountID"));
                String SchoolCode = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("SchoolCode")));

                parentsearchresult = new Parent(ParentChineseName, ParentEnglishName, intranetParentID, AppAccountID, SchoolCode, AppParentID);
            } while (cursor.moveToNext());
        }

        cursor.close();

        close();

        return parentsearchresult;
    }

    //delete parent by AppAccountID
    public void deleteParentbyAppAccountID(int inputappAccountID) {

        open(secretKey);

        // Removes every parent row under the account, not just one.
        String sql = "delete from " + TABLE_PARENT + " where AppAccountID=" + inputappAccountID;

        GlobalFunction.showLog("i", "deleteParentbyAppAccountID", sql);

        mSqLiteDatabase.execSQL(sql);

        close();
    }

    public void updateParentColumn(Parent parent) {
        open(secretKey);

        // INSERT OR REPLACE deletes any existing row that clashes on a unique constraint and
        // inserts this one in its place, so every stored column afterwards comes from this Parent
        // object.
        mSqLiteDatabase.execSQL("Insert or replace into " + TABLE_PARENT + "(" +
                        "AppParentID," +
                        "UserID," +
                        "ParentChineseName," +
                        "ParentEnglishName," +
                        "AppAccountID," +
                        "SchoolCode) values(?,?,?,?,?,?)",
                new Object[]{
                        parent.getAppParentID(),
                        parent.getUserID(),
                        GlobalFunction.getSafeSqlValue(parent.getChineseName()),
                        GlobalFunction.getSafeSqlValue(parent.getEnglishName()),
                        parent.getAppAccountID(),
                        GlobalFunction.getSafeSqlValue(parent.getSchoolCode())
                });
        close();
    }

    //add a new student to DB
    public void addStudent(Student student) {
        open(secretKey);
        // AppStudentID is not listed, so each call adds a row with an id the database assigns;
        // updateStudent is the method that writes to a given AppStudentID.
        mSqLiteDatabase.execSQL("Insert into " + TABLE_STUDENT +
                        "(UserID," +
                        "StudentChineseName," +
                        "StudentEnglishName," +
                        "ClassNumber," +
                        "ClassNameEn," +
                        "ClassNameCh," +
                        "AppAccountID," +
                        "SchoolCode," +
                        "OfficalPhotoPath," +
                        "WebSAMSRegNo) values(?,?,?,?,?,?,?,?,?,?)",
                new Object[]{
                        student.getUserID(),
                        GlobalFunction.getSafeSqlValue(student.getChineseName()),
                        GlobalFunction.getSafeSqlValue(student.getEnglishName()),
                        student.getClassNumber(),
                        GlobalFunction.getSafeSqlValue(student.getClassNameEn()),
                        GlobalFunction.getSafeSqlValue(student.getClassNameCh()),
                        student.getAppAccountID(),
                        GlobalFunction.getSafeSqlValue(student.getSchoolCode()),
                        GlobalFunction.getSafeSqlValue(student.getOfficalPhotoPath()),
                        GlobalFunction.getSafeSqlValue(student.getWebSAMSRegNo())

                });
        close();
    }

    //add list of students to DB
    public void addStudents(ArrayList<Student> students) {
        open(secretKey);
        // Unlike addStudent, this statement lists AppStudentID and uses INSERT OR REPLACE, so a
        // student with a positive id replaces the row it clashes with, while the others are added
        // as new rows.
        String studentsql = "INSERT OR REPLACE INTO " + TABLE_STUDENT
                + "(AppStudentID,"
                + "UserID,"
                + "StudentChineseName,"
                + "StudentEnglishName,"
                + "ClassNumber,"
                + "ClassNameEn,"
                + "ClassNameCh,"
                + "AppAccountID,"
                + "SchoolCode,"
                + "OfficalPhotoPath,"
                + "WebSAMSRegNo) values(?,?,?,?,?,?,?,?,?,?,?)";

        // An empty list skips the transaction and writes nothing, although the database is still
        // opened and closed.
        if (students.size() > 0) {
            GlobalFunction.showLog("i", "STUDENTLIST", studentsql);
            // All rows go in one transaction: either every student is written, or, if any
            // statement throws, endTransaction rolls back the rows already run because
            // setTransactionSuccessful was never reached.
            mSqLiteDatabase.beginTransaction();
            try {
                for (Student student : students) {
                    // a non-positive AppStudentID lets the database assign a new one
                    Object tmpAppStudentID = null;
                    // Example: ids 12 and 0 give bound values 12 and null, so the first replaces
                    // the row with id 12 and the second becomes a new row.
                    if (student.getAppStudentID() > 0){
                        tmpAppStudentID = student.getAppStudentID();
                    }
                    mSqLiteDatabase.execSQL(studentsql, new Object[]{
                            tmpAppStudentID,
                            student.getUserID(),
                            GlobalFunction.getSafeSqlValue(student.getChineseName()),
                            GlobalFunction.getSafeSqlValue(student.getEnglishName()),
                            student.getClassNumber(),
                            GlobalFunction.getSafeSqlValue(student.getClassNameEn()),
                            GlobalFunction.getSafeSqlValue(student.getClassNameCh()),
                            student.getAppAccountID(),
                            GlobalFunction.getSafeSqlValue(student.getSchoolCode()),
                            GlobalFunction.getSafeSqlValue(student.getOfficalPhotoPath()),
                            GlobalFunction.getSafeSqlValue(student.getWebSAMSRegNo())
                    });
                }
                // Reached only when every execSQL above succeeded; it marks the transaction so
                // that endTransaction commits instead of rolling back.
                mSqLiteDatabase.setTransactionSuccessful();
            } finally {
                // Runs in finally, so the transaction is always ended, committed or rolled back,
                // before control leaves the method.
                mSqLiteDatabase.endTransaction();
            }
        }

        close();
    }

    public void updateStudents(ArrayList<User> students) {

        open(secretKey);
        // This statement omits AppStudentID, so a student replaces an existing row only when
        // another unique column clashes; otherwise each entry adds a new row.
        String studentsql = "Insert or replace into " + TABLE_STUDENT + "(UserID," +
                "StudentChineseName," +
                "StudentEnglishName," +
                "ClassNumber," +
                "ClassNameEn," +
                "ClassNameCh," +
                "AppAccountID," +
                "SchoolCode," +
                "OfficalPhotoPath," +
                "WebSAMSRegNo) values(?,?,?,?,?,?,?,?,?,?)";
        mSqLiteDatabase.beginTransaction();
        try {
            for (User user : students) {
                // Every element has to be a Student; any other User throws ClassCastException
                // here, and because setTransactionSuccessful is then skipped the whole batch is
                // rolled back.
                Student student = (Student) user;
                mSqLiteDatabase.execSQL(studentsql, new Object[]{
                        student.getUserID(),
                        GlobalFunction.getSafeSqlValue(student.getChineseName()),
                        GlobalFunction.getSafeSqlValue(student.getEnglishName()),
                        student.getClassNumber(),
                        GlobalFunction.getSafeSqlValue(student.getClassNameEn()),
                        GlobalFunction.getSafeSqlValue(student.getClassNameCh()),
                        student.getAppAccountID(),
                        GlobalFunction.getSafeSqlValue(student.getSchoolCode()),
                        GlobalFunction.getSafeSqlValue(student.getOfficalPhotoPath()),
                        GlobalFunction.getSafeSqlValue(student.getWebSAMSRegNo())
                });
            }
            mSqLiteDatabase.setTransactionSuccessful();
        } finally {
            mSqLiteDatabase.endTransaction();
        }
        close();
    }

    //update a student row
    public void updateStudent(Student student) {
        open(secretKey);

        // AppStudentID is always bound, even when it is 0 or negative, so unlike addStudents a
        // non-positive id is written as given rather than left for the database to assign.
        mSqLiteDatabase.execSQL("Insert or replace into " + TABLE_STUDENT +
                        "(AppStudentID," +
                        "UserID," +
                        "StudentChineseName," +
                        "StudentEnglishName," +
                        "ClassNumber," +
                        "ClassNameEn," +
                        "ClassNameCh," +
                        "AppAccountID," +
                        "SchoolCode," +
                        "OfficalPhotoPath," +
                        "WebSAMSRegNo) values(?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{
                        student.getAppStudentID(),
                        student.getUserID(),
                        GlobalFunction.getSafeSqlValue(student.getChineseName()),
                        GlobalFunction.getSafeSqlValue(student.getEnglishName()),
                        student.getClassNumber(),
                        GlobalFunction.getSafeSqlValue(student.getClassNameEn()),
                        GlobalFunction.getSafeSqlValue(student.getClassNameCh()),
                        student.getAppAccountID(),
                        GlobalFunction.getSafeSqlValue(student.getSchoolCode()),
                        GlobalFunction.getSafeSqlValue(student.getOfficalPhotoPath()),
                        GlobalFunction.getSafeSqlValue(student.getWebSAMSRegNo())
                });
        close();
    }

    //get list of all students in DB

    public ArrayList<Student> getAllStudent() {
        // Returns every student of every account in database order; an empty table gives an empty
        // list.
        open(secretKey);
        ArrayList<Student> students = new ArrayList<Student>();

        Cursor cursor = mSqLiteDatabase.rawQuery("select * from " + TABLE_STUDENT, null);

        if (cursor.moveToFirst()) {
            do {
                String ChineseName = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("StudentChineseName")));
                String EnglishName = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("StudentEnglishName")));
                int intranetStudentID = cursor.getInt(cursor.getColumnIndex("UserID"));
                int AppAccountID = cursor.getInt(cursor.getColumnIndex("AppAccountID"));
                String SchoolCode = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("SchoolCode")));
                String ClassNameEn = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("ClassNameEn")));
                String ClassNameCh = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("ClassNameCh")));
                int ClassNumber = cursor.getInt(cursor.getColumnIndex("ClassNumber"));
                int AppStudentID = cursor.getInt(cursor.getColumnIndex("AppStudentID"));
                String OfficalPhotoPath = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("OfficalPhotoPath")));


                GlobalFunction.showLog("i", "websams value", cursor.getString(cursor.getColumnIndex("WebSAMSRegNo")));
                String webSAMSRegNo = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("WebSAMSRegNo")));

                Student student = new Student(ChineseName, EnglishName, intranetStudentID, AppAccountID, SchoolCode, ClassNameEn, ClassNameCh, ClassNumber, AppStudentID, OfficalPhotoPath, webSAMSRegNo);
                students.add(student);

            } while (cursor.moveToNext());
        }

        cursor.close();
        close();

        GlobalFunction.showLog("i", "allStudents", "total column is " + students.size());
        return students;
    }

    //get all student belongs to a accountid

    /**
     * This Function ONLY for get all student belongs to a accountid
     *
     * @param appAccountID inputPara-AppAccountID
     * @return List<Student.class>(it may be Empty)
     */
    public ArrayList<Student> getStudentListByAppAccountID(int appAccountID) {
        open(secretKey);
        ArrayList<Student> studentList = new ArrayList<>();

        // Filters on the student's own AppAccountID column without joining account_info, so
        // students are still returned after their account row has been deleted.
        String sql = "SELECT * FROM " + TABLE_STUDENT
                + " WHERE AppAccountID = " + appAccountID;

        Cursor cursor = mSqLiteDatabase.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                String ChineseName = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("StudentChineseName")));
                String EnglishName = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("StudentEnglishName")));
                int intranetStudentID = cursor.getInt(cursor.getColumnIndex("UserID"));
                int AppAccountID = cursor.getInt(cursor.getColumnIndex("AppAccountID"));
                String SchoolCode = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("SchoolCode")));
                String ClassNameEn = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("ClassNameEn")));
                String ClassNameCh = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("ClassNameCh")));
                int ClassNumber = cursor.getInt(cursor.getColumnIndex("ClassNumber"));
                int AppStudentID = cursor.getInt(cursor.getColumnIndex("AppStudentID"));
                String OfficalPhotoPath = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("OfficalPhotoPath")));
                GlobalFunction.showLog("i", "websams value", cursor.getString(cursor.getColumnIndex("WebSAMSRegNo")));
                String webSAMSRegNo = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("WebSAMSRegNo")));
                Student student = new Student(ChineseName, EnglishName, intranetStudentID, AppAccountID, SchoolCode, ClassNameEn, ClassNameCh, ClassNumber, AppStudentID, OfficalPhotoPath, webSAMSRegNo);
                studentList.add(student);
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return studentList;
    }

    //get students base on their student database id

    public Student getStudentByAppStudentID(int appStudentID) {
        open(secretKey);
        Student student = null;

        // Looks up one student by AppStudentID; the built Student takes the appStudentID argument
        // instead of the column value, which are equal for any matching row. Returns null when no
        // row has the id.
        String sql = "SELECT * FROM " + AccountSQLiteHandler.TABLE_STUDENT + " ts "
                + "WHERE ts.AppStudentID = " + appStudentID;

        Cursor cursor = mSqLiteDatabase.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                String ChineseName = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("StudentChineseName")));
                String EnglishName = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("StudentEnglishName")));
                int intranetStudentID = cursor.getInt(cursor.getColumnIndex("UserID"));
                int AppAccountID = cursor.getInt(cursor.getColumnIndex("AppAccountID"));
                String SchoolCode = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("SchoolCode")));
                String ClassNameEn = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("ClassNameEn")));
                String ClassNameCh = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("ClassNameCh")));
                int ClassNumber = cursor.getInt(cursor.getColumnIndex("ClassNumber"));
                String OfficalPhotoPath = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("OfficalPhotoPath")));

                GlobalFunction.showLog("i", "websams value", cursor.getString(cursor.getColumnIndex("WebSAMSRegNo")));
                String webSAMSRegNo = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("WebSAMSRegNo")));
                student = new Student(ChineseName, EnglishName, intranetStudentID, AppAccountID, SchoolCode,
                        ClassNameEn, ClassNameCh, ClassNumber, appStudentID, OfficalPhotoPath, webSAMSRegNo);

                GlobalFunction.showLog("i", "HomeFragment",
                        student.getChineseName() + " " + student.getAppStudentID() + " " + student.getEnglishName());

            } while (cursor.moveToNext());
        }

        cursor.close();
        close();
        return student;
    }

    // Get DB StudentID From STUDENT Table
    public int getStudentIDByStudentIntranetID(int studentUserID, String IntranetUserLogin) {
        open(secretKey);
        int appStudentID = 0;

        GlobalFunction.showLog("i","USERLOGINDIFFERINACCOUNTANDSTUDENT", " DB appStudentID"+GlobalFunction.getSafeSqlValue(IntranetUserLogin));

        // Joins account and student on SchoolCode and the student's UserID without comparing
        // AppAccountID, so the id returned belongs to a student with that UserID in the school of
        // any account with this login; 0 when nothing matches, the last row when several do.
        String sqlString = "select * from " + TABLE_ACCOUNT + " ta," + TABLE_STUDENT + " ts " +
                "where ta.UserLogin=? AND ta.SchoolCode=ts.SchoolCode AND ts.UserID="+studentUserID;

        Cursor cursor = mSqLiteDatabase.rawQuery(sqlString, new String[]{GlobalFunction.getSafeSqlValue(IntranetUserLogin)});

        if (cursor.moveToFirst()) {
            do {
                appStudentID = cursor.getInt(cursor.getColumnIndex("AppStudentID"));
            } while (cursor.moveToNext());
        }

        cursor.close();
        close();
        return appStudentID;
    }

    // Get DB StudentID From STUDENT Table by intranet user id and AppAccountID
    public int getStudentIDByStudentIntranetIDAndAppAccountID(int studentUserID, int appAccountID) {
        open(secretKey);
        int appStudentID = 0;

        // Both ints are concatenated; unlike getStudentIDByStudentIntranetID, this ties the
        // student to one account directly through AppAccountID, so the same UserID under two
        // accounts gives two different answers.
        String sqlString = "select * from " + TABLE_STUDENT + " where AppAccountID=" + appAccountID
                + " and UserID=" + studentUserID;

        Cursor cursor = mSqLiteDatabase.rawQuery(sqlString, null);

        if (cursor.moveToFirst()) {
            do {
                appStudentID = cursor.getInt(cursor.getColumnIndex("AppStudentID"));
            } while (cursor.moveToNext());
        }

        cursor.close();
        close();
        return appStudentID;
    }

    //get student object by schoolcode and intranet userid
    public Student getStudentBySchoolCodeAndIntranetUserIDStudent(String schoolCode, int intranetUserID) {

        open(secretKey);

        Student student = null;

        // SchoolCode is bound as a parameter while UserID is concatenated; the result is null when
        // no student has both, and the last row read when several do.
        String sql = "Select * from " + TABLE_STUDENT +
                " where SchoolCode = ?" +
                " and UserID = " + intranetUserID;

        Cursor cursor = mSqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(schoolCode)});

        if (cursor.moveToFirst()) {
            do {
                String ChineseName = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("StudentChineseName")));
                String EnglishName = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("StudentEnglishName")));
                int intranetStudentID = cursor.getInt(cursor.getColumnIndex("UserID"));
                int AppAccountID = cursor.getInt(cursor.getColumnIndex("AppAccountID"));
                String SchoolCode = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("SchoolCode")));
                String ClassNameEn = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("ClassNameEn")));
                String ClassNameCh = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("ClassNameCh")));
                int ClassNumber = cursor.getInt(cursor.getColumnIndex("ClassNumber"));
                int AppStudentID = cursor.getInt(cursor.getColumnIndex("AppStudentID"));
                String OfficalPhotoPath = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("OfficalPhotoPath")));

                GlobalFunction.showLog("i", "websams value", cursor.getString(cursor.getColumnIndex("WebSAMSRegNo")));
                String webSAMSRegNo = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("WebSAMSRegNo")));


                student = new Student(ChineseName, EnglishName, intranetStudentID, AppAccountID, SchoolCode,
                        ClassNameEn, ClassNameCh, ClassNumber, AppStudentID, OfficalPhotoPath, webSAMSRegNo);
            } while (cursor.moveToNext());
        }

        cursor.close();
        close();

        return student;
    }

    //delete students by AppAccountID
    public void deleteStudentbyAppAccountID(int inputappAccountID) {
        open(secretKey);

        // Deletes every student under the account; attendance rows for those students are left in
        // student_attendance, because deleteAllStudentAttendance is a separate call.
        String sql = "delete from " + TABLE_STUDENT + " where AppAccountID=" + inputappAccountID;

        GlobalFunction.showLog("i", "deleteParentbyAppAccountID", sql);

        mSqLiteDatabase.execSQL(sql);
        close();
    }

    //get the AppStudentID of a student under the account (0 if none)
    public int getOnlyStudentIDByAccountId(int inputappAccountID) {
        // If the account has several students, each row overwrites appStudentID and the last one
        // read is returned; 0 means the account has none.
        open(secretKey);
        int appStudentID = 0;

        String sql = "SELECT * FROM " + TABLE_STUDENT + " ts "
                + "WHERE ts.AppAccountID = " + inputappAccountID;

        Cursor cursor = mSqLiteDatabase.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                appStudentID = cursor.getInt(cursor.getColumnIndex("AppStudentID"));
                GlobalFunction.showLog("i", "getAccountIDbyIntranetIDANDstudentID", "" + appStudentID);
            } while (cursor.moveToNext());
        }

        cursor.close();
        close();

        return appStudentID;
    }

    //delete student by AppStudentID
    public void deleteStudentbyAppStudentID(int studentID) {
        open(secretKey);

        // Removes one student row; its attendance rows are not touched by this statement.
        String sql = "delete from " + TABLE_STUDENT + " where AppStudentID=" + studentID;

        GlobalFunction.showLog("i", "deleteParentbyAppAccountID", sql);

        mSqLiteDatabase.execSQL(sql);

        close();

    }

    //replace the school table, inserting all rows in one transaction
    public void addSchools(ArrayList<School> schoolList) {
        // The table is emptied first, so the list fully replaces the stored schools; an empty list
        // leaves school_info empty, which also empties getAllLegalAccountInfo because of its join.
        open(secretKey);
        mSqLiteDatabase.execSQL("DELETE FROM " + TABLE_SCHOOL);
        String sql = "Insert or replace into " + TABLE_SCHOOL +
                "(SchoolCode," +
                "SchoolChineseName," +
                "SchoolEnglishName," +
                "SchoolType," +
                "Region," +
                "IntranetURL) values (?,?,?,?,?,?)";
        GlobalFunction.showLog("i", "ADDSCHOOL:", "size is:" + schoolList.size());

        // The inserts run in one transaction, so a long list is written in a single commit, and a
        // failing insert rolls back the inserts already made in this call.
        mSqLiteDatabase.beginTransaction();
        try {
            for (School school : schoolList) {
                mSqLiteDatabase.execSQL(sql, new Object[]{
                        GlobalFunction.getSafeSqlValue(school.getSchoolCode()),
                        GlobalFunction.getSafeSqlValue(school.getSchoolChineseName()),
                        GlobalFunction.getSafeSqlValue(school.getSchoolEnglishName()),
                        GlobalFunction.getSafeSqlValue(school.getSchoolType()),
                        GlobalFunction.getSafeSqlValue(school.getRegion()),
                        GlobalFunction.getSafeSqlValue(school.getIntranetURL())
                });
            }
            mSqLiteDatabase.setTransactionSuccessful();
        } finally {
            mSqLiteDatabase.endTransaction();
        }

        close();
    }


    public void updateSchool(School school) {
        open(secretKey);

        // A row that clashes on a unique constraint is replaced, otherwise a new one is added; the
        // values are bound as the School returns them.
        mSqLiteDatabase.execSQL("Insert or replace into " + TABLE_SCHOOL +
                        "(SchoolCode," +
                        "SchoolChineseName," +
                        "SchoolEnglishName," +
                        "SchoolType," +
                        "Region," +
                        "IntranetURL) values(?,?,?,?,?,?)",
                new Object[]{
                        school.getSchoolCode(),
                        school.getSchoolChineseName(),
                        school.getSchoolEnglishName(),
                        school.getSchoolType(),
                        school.getRegion(),
                        school.getIntranetURL()
                });
        close();
    }

    //get[] all school in DB
    public ArrayList<School> getAllSchool() {
        // Every school in database order; an empty table gives an empty list.
        open(secretKey);
        ArrayList<School> schools = new ArrayList<School>();

        Cursor cursor = mSqLiteDatabase.rawQuery("select * from " + TABLE_SCHOOL, null);

        if (cursor.moveToFirst()) {
            do {
                String SchoolCode = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("SchoolCode")));
                String SchoolChineseName = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("SchoolChineseName")));
                String SchoolEnglishName = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("SchoolEnglishName")));
                String SchoolType = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("SchoolType")));
                String Region = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("Region")));
                String IntranetURL = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("IntranetURL")));

                // School's constructor takes the English name before the Chinese one, the reverse
                // of the column order in the insert statements.
                School school = new School(SchoolCode, SchoolEnglishName, SchoolChineseName, SchoolType, Region, IntranetURL);
                schools.add(school);
            } while (cursor.moveToNext());
        }

        cursor.close();
        close();

        return schools;
    }

    //get school by school code
    public School getSchoolBySchoolCode(String schoolCode) {

        open(secretKey);
        School school = null;

        String sql = "SELECT * FROM " + TABLE_SCHOOL
                + " WHERE SchoolCode = ?";

        // Exact match on SchoolCode after getSafeSqlValue, the same transformation addSchools
        // applies when storing it; returns null when no school has the code.
        Cursor cursor = mSqLiteDatabase.rawQuery(sql, new String[]{GlobalFunction.getSafeSqlValue(schoolCode)});

        if (cursor.moveToFirst()) {
            do {
                String SchoolCode = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("SchoolCode")));
                String SchoolChineseName = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("SchoolChineseName")));
                String SchoolEnglishName = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("SchoolEnglishName")));
                String SchoolType = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("SchoolType")));
                String Region = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("Region")));
                String IntranetURL = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("IntranetURL")));


                school = new School(SchoolCode, SchoolEnglishName, SchoolChineseName, SchoolType, Region, IntranetURL);
            } while (cursor.moveToNext());
        }

        cursor.close();
        close();

        return school;
    }

    //get school by English name
    public School getSchoolByEnglishName(String schoolName) {

        open(secretKey);
        School school = null;


        // Exact, case-sensitive match on the English name; if two schools share it, the last row
        // read is returned, and null if none has it.
        String sql = "SELECT * FROM " + TABLE_SCHOOL + " WHERE SchoolEnglishName = ?";

        Cursor cursor = mSqLiteDatabase.rawQuery(sql, new String[]{GlobalFunction.getSafeSqlValue(schoolName)});

        if (cursor.moveToFirst()) {
            do {
                String SchoolCode = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("SchoolCode")));
                String SchoolChineseName = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("SchoolChineseName")));
                String SchoolEnglishName = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("SchoolEnglishName")));
                String SchoolType = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("SchoolType")));
                String Region = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("Region")));
                String IntranetURL = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("IntranetURL")));

                school = new School(SchoolCode, SchoolEnglishName, SchoolChineseName, SchoolType, Region, IntranetURL);


            } while (cursor.moveToNext());
        }

        cursor.close();

        close();

        return school;
    }

    //get school by Chinese name
    public School getSchoolByChinese(String schoolName) {

        open(secretKey);
        School school = null;

        String sql = "SELECT * FROM " + TABLE_SCHOOL
                + " WHERE SchoolChineseName = ?";

        // Same lookup as getSchoolByEnglishName but on SchoolChineseName; the found name and
        // intranet URL are logged.
        Cursor cursor = mSqLiteDatabase.rawQuery(sql, new String[]{GlobalFunction.getSafeSqlValue(schoolName)});

        if (cursor.moveToFirst()) {
            do {
                String SchoolCode = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("SchoolCode")));
                String SchoolChineseName = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("SchoolChineseName")));
                String SchoolEnglishName = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("SchoolEnglishName")));
                String SchoolType = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("SchoolType")));
                String Region = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("Region")));
                String IntranetURL = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("IntranetURL")));

                GlobalFunction.showLog("i", "inputSchoolCode", "getSchoolByChinese:" + SchoolChineseName + " " + IntranetURL);

                school = new School(SchoolCode, SchoolEnglishName, SchoolChineseName, SchoolType, Region, IntranetURL);

            } while (cursor.moveToNext());
        }

        cursor.close();
        close();

        return school;
    }

    /**
     * Empties school_info without touching accounts, so getAllLegalAccountInfo returns nothing
     * until schools are added again.
     */
    public void deleteSchoolsTable() {

        open(secretKey);

        String sql = "DELETE FROM " + TABLE_SCHOOL;

        mSqLiteDatabase.execSQL(sql);

        close();

    }

    //DELETE ALL ATTENDANCE RECORDS OF ONE STUDENT
    public void deleteAllStudentAttendance(int appStudentID) {
        open(secretKey);
        // Removes every attendance row for the student, whatever the date.
        mSqLiteDatabase.execSQL("DELETE FROM " + TABLE_STUDENT_ATTENDANCE + " WHERE AppStudentID = " + appStudentID);
        close();
    }

    //ADD ONE ENTRY RECORDING ONE STUDENT ARRIVE/LEAVE TIME AND ETC
    public void addStudentAttendance(Attendance student_attendance) {
        open(secretKey);

        // Adds a row on every call without checking for an existing row on the same date, so two
        // calls for one student and day leave two rows, and the date lookup then returns whichever
        // it reads last.
        mSqLiteDatabase.execSQL("Insert into " +
                        TABLE_STUDENT_ATTENDANCE +
                        "(RecordDate," +
                        "AttendanceStatus," +
                        "ArrivalTime," +
                        "LeaveTime," +
                        "AppStudentID) values(?,?,?,?,?)",
                new Object[]{
                        GlobalFunction.getSafeSqlValue(student_attendance.getRecordDate()),
                        GlobalFunction.getSafeSqlValue(student_attendance.getAttendanceStatus()),
                        GlobalFunction.getSafeSqlValue(student_attendance.getArriveTime()),
                        GlobalFunction.getSafeSqlValue(student_attendance.getLeaveTime()),
                        student_attendance.getAppStudentID()
                });
        close();
    }

    //get one student attendance in one day
    public Attendance getStudentAttendanceByStudentAppIDAndDate(int appStudentID, Date date) {
        open(secretKey);

        // RecordDate is stored as yyyy-MM-dd
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Formats in the device's default time zone, so the same Date can map to different days on
        // devices set to different zones; months and days are zero-padded, and stored RecordDate
        // text has to use exactly that form to match.
        String dateString = dateFormat.format(date);

        Attendance thisStudentAttendance = null;

        String sql = "SELECT * FROM " + TABLE_STUDENT_ATTENDANCE
                + " WHERE AppStudentID = " + appStudentID
                + " AND RecordDate = '" + dateString + "'";

        GlobalFunction.showLog("i", "sql", sql);

        Cursor cursor = mSqLiteDatabase.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                int studentAttendanceID = cursor.getInt(cursor.getColumnIndex("StudentAttendanceID"));
                String recordDate = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("RecordDate")));
                String AttendanceStatus = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("AttendanceStatus")));
                String ArriveTime = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("ArrivalTime")));
                String LeaveTime = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("LeaveTime")));

                // The Attendance is built with the appStudentID argument rather than a column
                // value; null is returned when no row matches the date.
                thisStudentAttendance = new Attendance(studentAttendanceID, recordDate, AttendanceStatus, ArriveTime, LeaveTime, appStudentID);

            } while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return thisStudentAttendance;
    }

    /**
     * Returns true only when the table has no rows; tableName is inserted into the SQL as given,
     * so it has to name an existing table, such as one of the constants above, or rawQuery throws.
     */
    public boolean checkEmpty(String tableName) {

        boolean isEmpty = false;

        open(secretKey);

        Cursor cursor = mSqLiteDatabase.rawQuery("SELECT COUNT(*) FROM " + tableName, null);

        if (cursor != null) {
            cursor.moveToFirst();
            // COUNT(*) always yields exactly one row, so getInt(0) is read without checking
            // moveToFirst's result; this branch returns early after closing, otherwise the cursor
            // is closed below and false is returned.
            if (cursor.getInt(0) == 0) {
                isEmpty = true;
                cursor.close();
                close();
                return isEmpty;
            }
        }

        cursor.close();

        close();

        return isEmpty;

    }

    // TABLE 0 builds test account rows, TABLE 2 builds student rows; other values return null
    public String generateSQLLing(int TABLE, ArrayList<User> users) {
        // Only builds and returns an SQL string; nothing is executed, although the database is
        // still opened and closed around the work.
        open(secretKey);
        String sql = null;

        switch (TABLE) {
            case 0:
                // The output reads values('test0','123'),('test1','123'),… through
                // ('test99','123'): one hundred rows of fixed text, with the users argument
                // ignored in this case.
                sql = "insert into " + TABLE_ACCOUNT + "(UserLogin,EncryptedPassword) values";
                for (int i = 0; i < 100; i++) {
                    // Only the last of the hundred rows, where i is 99, omits the trailing comma.
                    if (i == 99) {
                        sql = sql + "('test" + i + "','123')";
                    } else {
                        sql = sql + "('test" + i + "','123'),";
                    }
                }
                break;

            case 2:
                // This string starts with the table name and column list, not with an insert
                // keyword, so a caller has to put the statement verb in front before running it.
                sql = TABLE_STUDENT + "(UserID," +
                        "StudentChineseName," +
                        "StudentEnglishName," +
                        "ClassNumber," +
                        "ClassNameEn," +
                        "ClassNameCh," +
                        "AppAccountID," +
                        "SchoolCode," +
                        "OfficalPhotoPath," +
                        "WebSAMSRegNo) values";

                Iterator<User> it = users.iterator();
                long iteratorSize = users.size();
                int studentCounter = 0;

                while (it.hasNext()) {
                    // Each user has to be a Student, or the cast throws ClassCastException.
                    Student student = (Student) it.next();
                    studentCounter++;

                    // A comma follows every row except the last. Example: with three users the
                    // counter reaches 1 and 2, both below the size 3, so those rows end in a
                    // comma, and the third, whose counter equals the size, does not. An empty list
                    // leaves the string ending in values with no rows.
                    if (studentCounter < iteratorSize) {
                        sql = sql + "(" +
                                student.getUserID() + "," +
                                "'" + GlobalFunction.getSafeSqlValue(student.getChineseName()) + "'," +
                                "'" + GlobalFunction.getSafeSqlValue(student.getEnglishName()) + "'," +
                                student.getClassNumber() + "," +
                                "'" + GlobalFunction.getSafeSqlValue(student.getClassNameEn()) + "'," +
                                "'" + GlobalFunction.getSafeSqlValue(student.getClassNameCh()) + "'," +
                                student.getAppAccountID() + "," +
                                "'" + GlobalFunction.getSafeSqlValue(student.getSchoolCode()) + "'," +
                                "'" + GlobalFunction.getSafeSqlValue(student.getOfficalPhotoPath()) + "'," +
                                "'" + GlobalFunction.getSafeSqlValue(student.getWebSAMSRegNo()) + "'),";
                    } else {
                        sql = sql + "(" +
                                student.getUserID() + "," +
                                "'" + GlobalFunction.getSafeSqlValue(student.getChineseName()) + "'," +
                                "'" + GlobalFunction.getSafeSqlValue(student.getEnglishName()) + "'," +
                                student.getClassNumber() + "," +
                                "'" + GlobalFunction.getSafeSqlValue(student.getClassNameEn()) + "'," +
                                "'" + GlobalFunction.getSafeSqlValue(student.getClassNameCh()) + "'," +
                                student.getAppAccountID() + "," +
                                "'" + GlobalFunction.getSafeSqlValue(student.getSchoolCode()) + "'," +
                                "'" + GlobalFunction.getSafeSqlValue(student.getOfficalPhotoPath()) + "'," +
                                "'" + GlobalFunction.getSafeSqlValue(student.getWebSAMSRegNo()) + "')";
                    }

                }
                break;

            default:
                break;
        }

        // Returns null for any TABLE other than 0 or 2, since sql keeps its initial value.
        close();
        return sql;
    }

}
