/*
 * Keeps an AES key string in the encrypted general table, using the same database key and the same
 * DatabaseManager open and close pattern as the other handler. Each method opens the database,
 * runs one statement and closes it. Saving inserts a new row without removing earlier ones, while
 * clearAESKey deletes every row of the table.
 */
package com.ralravik.eclass.includes.database;

import android.content.Context;
import android.database.SQLException;

import com.ralravik.eclass.includes.MyApplication;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class GeneralSQLiteHandler {
    SQLCipherOpenHelper mSqlCipherOpenHelper;
    private SQLiteDatabase mSqLiteDatabase;
    private String secretKey = MyApplication.getDbSecretKey();

    public GeneralSQLiteHandler(Context context) {
        // Load the native libraries
        SQLiteDatabase.loadLibs(context);
        mSqlCipherOpenHelper = new SQLCipherOpenHelper(context);
        DatabaseManager.initializeInstance(mSqlCipherOpenHelper);
    }

    public void open(String key) throws SQLException {
        mSqLiteDatabase = DatabaseManager.getInstance().openDatabase(key);
    }


    public void close() {
        DatabaseManager.getInstance().closeDatabase();

    }
    public String getSecretKey() {
        return secretKey;
    }

    /**
     * Deletes every row of general, not only the AESKey column.
     */
    public void clearAESKey(){
        open(secretKey);
        String deleteQuery = "DELETE FROM general";
        mSqLiteDatabase.execSQL(deleteQuery);
        close();
    }

    public void saveAESKeyToDB(String aesKey) {
        open(secretKey);
        // The key is passed as a bound argument rather than concatenated into the SQL.
        String insertQuery = "INSERT INTO general ('AESKey') VALUES (?)";
        mSqLiteDatabase.execSQL(insertQuery, new Object[]{aesKey});
        close();
    }

    /**
     * Returns an empty string when the table has no rows. With several rows, the last one the
     * cursor returns is the one returned.
     */
    public String getAESKeyFromDBString() {
        String aesKey = "";
        open(secretKey);
        String selectQuery = "SELECT * FROM general";
        Cursor cursor = mSqLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                aesKey = cursor.getString(cursor.getColumnIndex("AESKey"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return aesKey;
    }

}
