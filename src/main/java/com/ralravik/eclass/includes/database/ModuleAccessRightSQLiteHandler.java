/*
 * Stores and reads each student's module access rights in the encrypted module_access_right table.
 * Every data method opens the shared database through DatabaseManager with the key read when the
 * handler was built, runs its statement, and closes the database before returning, so callers need
 * not call open or close. The constructor must run first because it loads the SQLCipher native
 * libraries and registers the open helper with DatabaseManager before any getInstance call.
 */
package com.ralravik.eclass.includes.database;

import android.content.Context;
import android.database.SQLException;

import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.utils.ModuleAccessRight;

import java.util.ArrayList;
import java.util.Iterator;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class ModuleAccessRightSQLiteHandler {
	
	SQLCipherOpenHelper mSqlCipherOpenHelper;
	
	private SQLiteDatabase mSqLiteDatabase;
	
	/**
	 * Read once, when the handler is created, and reused by every open call below.
	 */
	private String secretKey = MyApplication.getDbSecretKey(); 
	public ModuleAccessRightSQLiteHandler(Context context) {
		SQLiteDatabase.loadLibs(context);
		mSqlCipherOpenHelper = new SQLCipherOpenHelper(context);

		DatabaseManager.initializeInstance(mSqlCipherOpenHelper);
	}

    public void open( String secretKey ) throws SQLException {
		mSqLiteDatabase = DatabaseManager.getInstance().openDatabase(secretKey);
	}

	public void close() {
		
		DatabaseManager.getInstance().closeDatabase(); // Closing database connection
	}
	
	public String getSecretKey(){
		return secretKey;
	}
	
	/**
	 * Builds a single multi-row INSERT, e.g. two rights for student 5 give "VALUES
	 * ('A',1,5),('B',0,5)". The database is opened even for an empty list.
	 */
	public void addModuleAccessRight(ArrayList<ModuleAccessRight> moduleAccessRights) {
	    open( secretKey );
		
	    String sql = "INSERT INTO module_access_right (ModuleName, RecordStatus, AppStudentID) VALUES ";

		Iterator<ModuleAccessRight> it = moduleAccessRights.iterator();
		int moduleAccessRightsSize = moduleAccessRights.size();
		int counter = 0;
		while (it.hasNext()) {
			counter++;
			ModuleAccessRight thisModuleAccessRight = it.next();
			
			// Only the module name is quoted, after passing through getSafeSqlValue; status and
			// student ID go in as bare numbers.
			sql += "('" + GlobalFunction.getSafeSqlValue(thisModuleAccessRight.getModuleName()) + "',"
					+ thisModuleAccessRight.getRecordStatus() + ","
					+ thisModuleAccessRight.getAppStudentID() + ")";
			
			// Puts a comma after each tuple except the last, when counter equals the list size.
			if ( counter < moduleAccessRightsSize ) {
				sql += ",";
			}
				
		}
		// With an empty list counter stays 0, so the bare "VALUES " text is never executed.
		if ( counter > 0 ) {
			mSqLiteDatabase.execSQL(sql);
		}
		
		close();
	}
	
	public void deleteAllModuleAccessRight(int appStudentID) {
	    open( secretKey );
		
		// Removes every row for the student; no match is not an error.
		String sql = "DELETE FROM module_access_right WHERE AppStudentID = " + appStudentID;
		
		mSqLiteDatabase.execSQL(sql);
		
		close();
	}
	
	/**
	 * Returns an empty list when the student has no rows; names are stored escaped and turned back
	 * into plain text here.
	 */
	public ArrayList<ModuleAccessRight>  getModuleAccessRightListByAppStudentID(int appStudentID){
	    open( secretKey );
		
        ArrayList<ModuleAccessRight> moduleAccessRights = new ArrayList<ModuleAccessRight>();
		String sql = "Select * from module_access_right where AppStudentID = " + appStudentID;
		
		Cursor cursor = mSqLiteDatabase.rawQuery(sql, null);
		
		// Move to first row
		if (cursor.moveToFirst()) {
			do {
				
				String moduleName = GlobalFunction.decodeHtmlSpecialchars(
						cursor.getString(cursor.getColumnIndex("ModuleName")));
				int recordStatus = cursor.getInt(cursor.getColumnIndex("RecordStatus"));
				int studentAppID = cursor.getInt(cursor.getColumnIndex("AppStudentID"));
				
				ModuleAccessRight thisAccessRight = new ModuleAccessRight(moduleName, 
						recordStatus, studentAppID);
				
				GlobalFunction.showLog("i", "module access right", moduleName + "; " + recordStatus);
				moduleAccessRights.add(thisAccessRight);
			} while (cursor.moveToNext());

		}
		// The cursor is closed before close() releases the shared connection.
		cursor.close();
		close();
		
		return moduleAccessRights;
	}
	
}
