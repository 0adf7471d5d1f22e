/*
 * Stores and reads a student's leave records and leave settings in a SQLCipher database, building
 * each SQL statement as a string from the model getters. Each data method opens the database
 * through the shared DatabaseManager with the key read at construction, runs one statement or
 * query, then closes it before returning, so callers never call open or close themselves. Text is
 * written through GlobalFunction.getSafeSqlValue (and escapeLineBreak for reasons) and read back
 * through decodeHtmlSpecialchars or unescapeLineBreak. The constructor must run first, since it
 * loads the native libraries and registers the open helper with DatabaseManager.
 */
package com.ralravik.eclass.includes.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.utils.ApplyLeaveRecord;
import com.ralravik.eclass.utils.ApplyLeaveSetting;

import java.util.ArrayList;
import java.util.Iterator;

import net.sqlcipher.database.SQLiteDatabase;

public class ApplyLeaveRecordSQLiteHandler {

	/**
	 * Helper handed to DatabaseManager in the constructor; this class never opens it directly.
	 */
	SQLCipherOpenHelper mSqlCipherOpenHelper;
	/**
	 * Assigned by open and only meaningful between an open call and the matching close; close does
	 * not clear it.
	 */
	private SQLiteDatabase mSqLiteDatabase;

	/**
	 * Read once when the handler is created and reused by every open call below.
	 */
	private String secretKey = MyApplication.getDbSecretKey();
	
    /**
     * loadLibs runs before the open helper is built so the SQLCipher native code is available when
     * DatabaseManager later opens the database.
     */
    public ApplyLeaveRecordSQLiteHandler(Context context) {
        SQLiteDatabase.loadLibs(context);
    	mSqlCipherOpenHelper = new SQLCipherOpenHelper(context);
    	DatabaseManager.initializeInstance(mSqlCipherOpenHelper);
    }

    /**
     * Replaces the stored handle with whatever DatabaseManager returns; a failure to open surfaces
     * as SQLException.
     */
    public void open(String secretKey) throws SQLException {
    	mSqLiteDatabase = DatabaseManager.getInstance().openDatabase(secretKey);
    }
    
    public void close() {
    	DatabaseManager.getInstance().closeDatabase();
    }
    
    public String getSecretKey() {
    	return secretKey;
    }
    
    /**
     * Builds a single multi-row INSERT with one VALUES tuple per record, so the whole list goes in
     * with one execSQL call.
     */
    public void addApplyLeaveRecord(ArrayList<ApplyLeaveRecord> studentLeaveRecordList) {
    	open(secretKey);
    	
    	String leaveRecordsql = "INSERT INTO leave_record(AppLeaveRecordID,AppStudentID,RecordID,ApplicationDate,StartDate,StartDateType,EndDate,EndDateType,Duration,Reason,ApprovalStatus,DocumentStatus) VALUES";
    	
    	Iterator<ApplyLeaveRecord> it = studentLeaveRecordList.iterator();
    	long iteratorSize = studentLeaveRecordList.size();
    	long studentLeaveRecordCounter = 0;
    	while (it.hasNext()) {
    		ApplyLeaveRecord applyLeaveRecord = it.next();
    		studentLeaveRecordCounter++;
    		// An AppLeaveRecordID of 0 is written as the SQL literal null rather than 0.
    		String applyLeaveRecordAppID = "null";
    		if(applyLeaveRecord.getAppLeaveRecordID() != 0){
				applyLeaveRecordAppID = String.valueOf(applyLeaveRecord.getAppLeaveRecordID());
			}
    		// Text columns are wrapped in single quotes, Duration is quoted too, and the ID and
    		// status values are inserted unquoted as numbers.
    		leaveRecordsql += "(" + applyLeaveRecordAppID + "," + applyLeaveRecord.getAppStudentID() + "," + applyLeaveRecord.getRecordID() + ",'" + GlobalFunction.getSafeSqlValue(applyLeaveRecord.getApplicationDate()) + "','" + GlobalFunction.getSafeSqlValue(applyLeaveRecord.getStartDate()) + "','" + GlobalFunction.getSafeSqlValue(applyLeaveRecord.getStartDateType()) + "','" + GlobalFunction.getSafeSqlValue(applyLeaveRecord.getEndDate()) + "','" + GlobalFunction.getSafeSqlValue(applyLeaveRecord.getEndDateType()) + "','" + applyLeaveRecord.getDuration() + "','" + GlobalFunction.escapeLineBreak(GlobalFunction.getSafeSqlValue(applyLeaveRecord.getReason())) + "'," + applyLeaveRecord.getApprovalStatus() + "," + applyLeaveRecord.getDocumentStatus() + ")";
    		
    		// A comma follows every tuple except the last: with 3 records the counter reaches 1
    		// and 2 below the size and appends commas, then 3 equals the size and does not.
    		if(studentLeaveRecordCounter< iteratorSize){
    			leaveRecordsql += ",";
    		}
    	}
    	// For an empty list the statement would end at VALUES with no tuples, which is not valid
    	// SQL, so nothing is executed.
    	if(iteratorSize > 0){
    		mSqLiteDatabase.execSQL(leaveRecordsql);
    	}
    	
		
    	close();
    }
    
    /**
     * Unlike the list version, AppLeaveRecordID is left out of the column list, so the table
     * supplies that column's value.
     */
    public void addApplyLeaveRecord(ApplyLeaveRecord mLeaveRecord) {
    	open(secretKey);
    	String leaveRecordsql = "INSERT INTO leave_record(AppStudentID,RecordID,ApplicationDate,StartDate,StartDateType,EndDate,EndDateType,Duration,Reason,ApprovalStatus,DocumentStatus) VALUES";
    	
    	leaveRecordsql += "(" + mLeaveRecord.getAppStudentID() + "," + mLeaveRecord.getRecordID() + ",'" + GlobalFunction.getSafeSqlValue(mLeaveRecord.getApplicationDate()) + "','" + GlobalFunction.getSafeSqlValue(mLeaveRecord.getStartDate()) + "','" + GlobalFunction.getSafeSqlValue(mLeaveRecord.getStartDateType()) + "','" + GlobalFunction.getSafeSqlValue(mLeaveRecord.getEndDate()) + "','" + GlobalFunction.getSafeSqlValue(mLeaveRecord.getEndDateType()) + "','" + mLeaveRecord.getDuration() + "','" + GlobalFunction.escapeLineBreak(GlobalFunction.getSafeSqlValue(mLeaveRecord.getReason())) + "'," + mLeaveRecord.getApprovalStatus() + "," + mLeaveRecord.getDocumentStatus() + ")";
    	
    	mSqLiteDatabase.execSQL(leaveRecordsql);	
		
    	close();
    }
    
    /**
     * Only Reason and DocumentStatus are changed; the row is matched by the two ID parameters, not
     * by the IDs stored in mLeaveRecord.
     */
    public void updateApplyLeaveRecord(int appStudentID, int recordID, ApplyLeaveRecord mLeaveRecord) {
    	open(secretKey);
    	String leaveRecordsql = "UPDATE leave_record "; 
    	
    	leaveRecordsql += "SET Reason = '" + GlobalFunction.escapeLineBreak(GlobalFunction.getSafeSqlValue(mLeaveRecord.getReason())) + "',DocumentStatus = " + mLeaveRecord.getDocumentStatus();
    	leaveRecordsql += " WHERE AppStudentID = " + appStudentID + " AND RecordID = " + recordID;
    	mSqLiteDatabase.execSQL(leaveRecordsql);	
		
    	close();
    }
    
    /**
     * Returns an empty list, never null, when the student has no rows.
     */
    public ArrayList<ApplyLeaveRecord> getApplyLeaveRecords(int appStudentID) {
		open(secretKey);
		ArrayList<ApplyLeaveRecord> studentLeaveRecordList = new ArrayList<ApplyLeaveRecord>();
		// StartDate is compared as stored text, newest first when dates sort lexically; rows with
		// equal StartDate are ordered by Reason.
		String sql = "select * from leave_record WHERE AppStudentID=" + appStudentID + " ORDER BY StartDate DESC, Reason ASC;";
		Cursor cursor = mSqLiteDatabase.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				// AppStudentID is not read from the row; the method parameter is passed to the
				// constructor instead.
				int leaveRecordAppID = cursor.getInt(cursor.getColumnIndex("AppLeaveRecordID"));
				int recordID = cursor.getInt(cursor.getColumnIndex("RecordID"));
				String applicationDate = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("ApplicationDate")));
				String startDate = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("StartDate")));
				String startDateType = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("StartDateType")));
				String endDate = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("EndDate")));
				String endDateType = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("EndDateType")));
				float duration = cursor.getFloat(cursor.getColumnIndex("Duration"));
				// Reason is passed only through unescapeLineBreak, while the date and type columns
				// go through decodeHtmlSpecialchars.
				String reason = GlobalFunction.unescapeLineBreak(cursor.getString(cursor.getColumnIndex("Reason")));
				int approvalStatus = cursor.getInt(cursor.getColumnIndex("ApprovalStatus"));
				int documentStatus = cursor.getInt(cursor.getColumnIndex("DocumentStatus"));
				ApplyLeaveRecord applyLeaveRecord = new ApplyLeaveRecord(leaveRecordAppID, appStudentID, recordID, applicationDate, startDate, startDateType, endDate, endDateType, duration, reason, approvalStatus, documentStatus);
				studentLeaveRecordList.add(applyLeaveRecord);
			} while (cursor.moveToNext());
		}
		cursor.close();
		close();
		
		return studentLeaveRecordList;
	}
    
    /**
     * Returns null when no row matches; if several rows match, only the first one the cursor
     * yields is used.
     */
    public ApplyLeaveRecord getRecordWithAppStudentIDAndRecordID(int appStudentID, int recordID) {
    	open(secretKey);
    	ApplyLeaveRecord mRecord = null;
    	String sql = "SELECT * FROM leave_record WHERE RecordID = " + recordID + " AND AppStudentID = " + appStudentID;
    	Cursor cursor = mSqLiteDatabase.rawQuery(sql, null);			
		if (cursor.moveToFirst()) {
			String applicationDate = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("ApplicationDate")));
			int appLeaveRecordID = cursor.getInt(cursor.getColumnIndex("AppLeaveRecordID"));
			String startDate = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("StartDate")));
			String startDateType = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("StartDateType")));
			String endDate = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("EndDate")));
			String endDateType = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("EndDateType")));
			float duration = cursor.getFloat(cursor.getColumnIndex("Duration"));
			String reason = GlobalFunction.unescapeLineBreak(cursor.getString(cursor.getColumnIndex("Reason")));
			int approvalStatus = cursor.getInt(cursor.getColumnIndex("ApprovalStatus"));
			int documentStatus = cursor.getInt(cursor.getColumnIndex("DocumentStatus"));
			mRecord = new ApplyLeaveRecord(appLeaveRecordID, appStudentID, recordID, applicationDate, startDate, startDateType, endDate, endDateType, duration, reason, approvalStatus, documentStatus);
		}
		cursor.close();
		close();
		
		return mRecord;
    }
    
    /**
     * Removes only the rows for this student; other students' records stay.
     */
    public void clearApplyLeaveRecordTable(int appStudentID) {
    	open(secretKey);
    	String sql = "DELETE FROM leave_record WHERE AppStudentID=" + appStudentID;
    	mSqLiteDatabase.execSQL(sql);
    	close();
    }
    
    /**
     * INSERT OR REPLACE lets a row that clashes with a unique constraint be replaced instead of
     * failing the statement.
     */
    public void addApplyLeaveSetting(ApplyLeaveSetting applyLeaveSetting) {
    	open(secretKey);
    	String leaveSettingsql = "INSERT or replace INTO leave_setting(AppStudentID,IsRequireDocument, DocumentSubmitWithinDay, DocumentSubmitRemarks, IsRequirePassword) VALUES";
    	
    	String applyLeaveSettingAppID = "null";
		if(applyLeaveSetting.getApplyLeaveSettingAppID() != 0){
			applyLeaveSettingAppID = String.valueOf(applyLeaveSetting.getApplyLeaveSettingAppID());
		}
    	// A null DocumentSubmitRemarks is written as SQL NULL rather than as a quoted string, so
    	// getApplyLeaveSetting can tell the two apart.
    	leaveSettingsql += "(" + applyLeaveSetting.getStudentAppID() + "," + applyLeaveSetting.getIsRequireDocument() + "," + applyLeaveSetting.getDocumentSubmitWithinDay() + "," + (applyLeaveSetting.getDocumentSubmitRemarks() == null ? "null" : "'" + GlobalFunction.getSafeSqlValue(applyLeaveSetting.getDocumentSubmitRemarks()) + "'") + ", " + applyLeaveSetting.getIsRequirePassword() + ")";
    	mSqLiteDatabase.execSQL(leaveSettingsql);	
		
    	close();
    }
    
    /**
     * Every matching row is visited, but each pass overwrites applyLeaveSetting, so the last row
     * wins; the result is null when there is no row.
     */
    public ApplyLeaveSetting getApplyLeaveSetting(int appStudentID) {
    	open(secretKey);
    	ApplyLeaveSetting applyLeaveSetting = null;
    	String sql = "select * from leave_setting WHERE AppStudentID=" + appStudentID;
    	Cursor cursor = mSqLiteDatabase.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				int applyLeaveSettingAppID = cursor.getInt(cursor.getColumnIndex("AppApplyLeaveSettingID"));
				int isRequireDocument = cursor.getInt(cursor.getColumnIndex("IsRequireDocument"));
				int documentSubmitWithinDay = cursor.getInt(cursor.getColumnIndex("DocumentSubmitWithinDay"));
				int isRequirePassword = cursor.getInt(cursor.getColumnIndex("IsRequirePassword"));
				// The isNull check keeps a stored NULL as a Java null instead of passing it to
				// decodeHtmlSpecialchars.
				String documentSubmitRemarks = cursor.isNull(cursor.getColumnIndex("DocumentSubmitRemarks")) ? null : GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("DocumentSubmitRemarks")));
				applyLeaveSetting = new ApplyLeaveSetting(applyLeaveSettingAppID, appStudentID, isRequireDocument, documentSubmitWithinDay, documentSubmitRemarks, isRequirePassword);
			} while (cursor.moveToNext());
		}
		cursor.close();
		close();
    	return applyLeaveSetting;
    }
    
    /**
     * Deletes only this student's settings rows, so a later getApplyLeaveSetting for that student
     * returns null.
     */
    public void clearApplyLeaveSettingTable(int appStudentID) {
    	open(secretKey);
    	String sql = "DELETE FROM leave_setting WHERE AppStudentID=" + appStudentID;
    	mSqLiteDatabase.execSQL(sql);
    	close();
    }
}
