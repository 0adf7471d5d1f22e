/*
 * Writes and reads per-school key/value flags in the school_flags table of the encrypted database.
 * The constructor loads the SQLCipher native libraries, builds the open helper and registers it
 * with DatabaseManager. Each public operation then opens the database through DatabaseManager with
 * the key read at construction, does its work and closes it again, so callers never call open or
 * close around them.
 */
package com.ralravik.eclass.includes.database;

import android.content.Context;
import android.database.SQLException;

import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.utils.SchoolFlags;

import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SchoolFlagSQLiteHandler {
	
	SQLCipherOpenHelper mSqlCipherOpenHelper;
	private SQLiteDatabase mSqLiteDatabase;
	private String secretKey;
	
	public SchoolFlagSQLiteHandler(Context _context) {
		// The key is read once here and reused by every operation of this instance.
		secretKey = MyApplication.getDbSecretKey();
		// The native libraries must be loaded before any database is opened through the helper.
		SQLiteDatabase.loadLibs(_context);
		mSqlCipherOpenHelper = new SQLCipherOpenHelper(_context);
		DatabaseManager.initializeInstance(mSqlCipherOpenHelper);
	}
	
	public void open(String _secretKey) throws SQLException {
		mSqLiteDatabase= DatabaseManager.getInstance().openDatabase(_secretKey);
	}
	
	public void close() {
		DatabaseManager.getInstance().closeDatabase(); 
	}
	
	public String getSecretKey(){
		return secretKey; 
		
	}
	
	public void addSchoolFlags(ArrayList<SchoolFlags> _schoolFlags) {
		open(secretKey);
		String addSql = "Insert  into " + SQLCipherOpenHelper.TABLE_SCHOOL_FLAGS +" (SchoolCode,Key,Value) values";
		// The counter puts a comma after every tuple except the last. With two flags for school S
		// the statement becomes values('S','k1','v1'),('S','k2','v2').
		int homeworkCounter = 0;
		long iteratorSize =_schoolFlags.size() ;
		for(SchoolFlags schoolFlag : _schoolFlags){
			homeworkCounter++;
			addSql += "('" + GlobalFunction.getSafeSqlValue(schoolFlag.getSchoolCode()) + "'," 
					+ "'" + GlobalFunction.getSafeSqlValue(schoolFlag.getFlagKey()) + "',"
					+ "'" + GlobalFunction.getSafeSqlValue(schoolFlag.getFlagValue()) + "')";
			 GlobalFunction.showLog("i", "INSERTOSCHOOLFLAGS", "FLAG VALUE"+ schoolFlag.getFlagValue());
			if(homeworkCounter<iteratorSize){
				addSql +=",";
			}
		}
		GlobalFunction.showLog("i", "INSERTOSCHOOLFLAGS", addSql);
		// An empty list would leave a bare values clause, so the insert is skipped and only close
		// runs.
		if(iteratorSize>0){
			try {
				mSqLiteDatabase.execSQL(addSql);
			} catch (RuntimeException e) {
				// The database is closed before the exception is rethrown, so the open and close
				// calls stay paired even when the insert fails.
				close();
				throw e;
			}
		}
		
		close();
	}

	public String getFlagValue(String _schoolCode, String _flagKey){
		open(secretKey);
		String flagValue = null;
		 GlobalFunction.showLog("i", "INSERTOSCHOOLFLAGS", _schoolCode + _flagKey);
		String selectQuery = " select * from " + SQLCipherOpenHelper.TABLE_SCHOOL_FLAGS + " WHERE "+" SchoolCode= ?"
				+" AND Key=?";
		Cursor cursor =  mSqLiteDatabase.rawQuery(selectQuery,
				new String[]{String.valueOf(_schoolCode), String.valueOf(_flagKey)});

		// Each matching row overwrites flagValue, so with several matches the last row's value is
		// returned. The result is null when no row matches.
		if (cursor.moveToFirst()) {
			do {

				flagValue =cursor.getString(cursor.getColumnIndex("Value"));
				flagValue= GlobalFunction.decodeHtmlSpecialchars(flagValue);
				 GlobalFunction.showLog("i", "INSERTOSCHOOLFLAGS", "FLAG VALUE"+ flagValue);
			} while (cursor.moveToNext());
		}
		
		close();
		cursor.close();
		return flagValue;
	}
	
	public void clearSchoolFlags(String _schoolCode){
		open(secretKey);
		String deleteSQL = "DELETE FROM "+SQLCipherOpenHelper.TABLE_SCHOOL_FLAGS + " WHERE SchoolCode "+"=?";

		// Removes every flag row for the school in one statement, with the code bound as a
		// parameter.
		mSqLiteDatabase.execSQL(deleteSQL, new Object[]{String.valueOf(_schoolCode)});
		
		close();
		
	}
}
