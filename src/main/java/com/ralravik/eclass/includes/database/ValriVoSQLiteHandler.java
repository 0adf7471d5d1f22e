/*
 * Writes and reads each student's records in the encrypted medical_caring table as ValriVo
 * objects. Every method opens the shared database through DatabaseManager with the key captured at
 * construction and closes it before returning. Writes use one transaction and one compiled
 * insert-or-replace statement. The three readers map rows to objects in the same way and differ
 * only in their filter: all rows, today's date, or an inclusive date range, each ordered by
 * RecordDate descending. Date filters compare RecordDate with strings, so stored dates and passed
 * bounds must share a format that sorts like the dates, such as the yyyy-MM-dd used for today.
 */
package com.ralravik.eclass.includes.database;

import android.content.Context;
import android.database.SQLException;

import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.utils.ValriVo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class ValriVoSQLiteHandler {
	
	SQLCipherOpenHelper mSqlCipherOpenHelper;
	
	private SQLiteDatabase mSqLiteDatabase;
	
	private String secretKey = MyApplication.getDbSecretKey(); 
	/**
	 * Loads the SQLCipher native libraries before the helper is built; DatabaseManager must be
	 * initialized here before any open call can use getInstance.
	 */
	public ValriVoSQLiteHandler(Context context) {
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
	
	/**
	 * Inserts or replaces every non-null entry in one transaction and skips null entries. If any
	 * execute throws, setTransactionSuccessful is never reached, so endTransaction rolls back the
	 * whole batch while the finally block still closes the statement and the database.
	 */
	public void addMedicalCaringsWithSQLiteStatement(
			ArrayList<ValriVo> valriVoArrayList){
		open( secretKey );
		mSqLiteDatabase.beginTransaction();
		SQLiteStatement stmt = null;
		try {

		String medicalcaringsql = "INSERT  or replace into medical_caring" +
                "(AppValriVoID,RecordID,RecordDate,RecordTime," +
                "            StatusName,Charactor,Color,BehaviourOne,BehaviourTwo," +
                "            Duration,url,AppStudentID) " +
                "values (?,?,?,?,?,?,?,?,?,?,?,?)";

		// Compiled once and reused for every row. Each pass rebinds all twelve parameters, so no
		// value carries over from the previous row.
		stmt = mSqLiteDatabase.compileStatement(medicalcaringsql);

		for (int i =0; i < valriVoArrayList.size(); i++){

			ValriVo valriVo = valriVoArrayList.get(i);
			if(valriVo != null) {
				// IDs of 0 or below count as absent and are stored as NULL; e.g. 0 binds NULL, 12
				// binds 12.
				if ( valriVo.getappValriVoID() > 0 ) {
					stmt.bindLong(1, valriVo.getappValriVoID());
				} else {
					stmt.bindNull(1);
				}
				stmt.bindLong(2, valriVo.getrecordID());
				stmt.bindString(3, valriVo.getrecordDate());
				stmt.bindString(4, valriVo.getrecordTime());
				// Text fields are stored as getSafeSqlValue returns them, not as raw input; date
				// and time strings are bound unchanged.
				stmt.bindString(5,
						GlobalFunction.getSafeSqlValue(valriVo.getstatusName()));
				stmt.bindString(6,
						GlobalFunction.getSafeSqlValue(valriVo.getcharactor()));
				stmt.bindString(7,
						GlobalFunction.getSafeSqlValue(valriVo.getColor()));
				stmt.bindString(8,
						GlobalFunction.getSafeSqlValue(valriVo.getBehaviourOne()));
				stmt.bindString(9,
						GlobalFunction.getSafeSqlValue(valriVo.getBehaviourTwo()));
				stmt.bindString(10,
						GlobalFunction.getSafeSqlValue(valriVo.getDuration()));
				stmt.bindString(11,
						GlobalFunction.getSafeSqlValue(valriVo.geturl()));
				stmt.bindLong(12, valriVo.getAppStudentID());
				stmt.execute();
            }

		}
		// Reached only when every row has executed, which marks the transaction for commit.
		mSqLiteDatabase.setTransactionSuccessful();
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			// Runs before close() so the transaction ends, committing or rolling back, on the
			// connection that is still open.
			mSqLiteDatabase.endTransaction();
			close();
		}
	}
	
	/**
	 * Returns every row for the student, newest RecordDate first, or an empty list if there are
	 * none.
	 */
	public ArrayList<ValriVo>  getAllValriVo(int appStudentID){
	    open( secretKey );
        ArrayList<ValriVo> medicalCarings = new ArrayList<ValriVo>();
		String sql = "select * from medical_caring WHERE  " +
                 " AppStudentID=" + appStudentID +
                " ORDER BY RecordDate DESC";
		Cursor cursor = mSqLiteDatabase.rawQuery(sql, null);
		
		// Move to first row
		if (cursor.moveToFirst()) {
			do {
				int appValriVoID = cursor.getInt(cursor.getColumnIndex("AppValriVoID"));
                int recordID = cursor.getInt(cursor.getColumnIndex("RecordID"));
                String recordDate = cursor.getString(cursor.getColumnIndex("RecordDate"));
                String recordTime = cursor.getString(cursor.getColumnIndex("RecordTime"));
                String statusName = cursor.getString(cursor.getColumnIndex("StatusName"));
                String charactor = cursor.getString(cursor.getColumnIndex("Charactor"));
                String color = cursor.getString(cursor.getColumnIndex("Color"));
                String behaviourOne = cursor.getString(cursor.getColumnIndex("BehaviourOne"));
                String behaviourTwo = cursor.getString(cursor.getColumnIndex("BehaviourTwo"));
                String duration = cursor.getString(cursor.getColumnIndex("Duration"));
                String url = cursor.getString(cursor.getColumnIndex("url"));
				// The student ID comes from the argument, not the row; the WHERE clause makes the
				// two equal.
				ValriVo valriVo = new ValriVo(appValriVoID, recordID, recordDate,recordTime,
                        statusName, charactor, color, behaviourOne, behaviourTwo, duration, url, appStudentID);
                medicalCarings.add(valriVo);
			} while (cursor.moveToNext());

		}
		cursor.close();
		close();
		GlobalFunction.showLog("i", "getAllValriVo", "b_allmedicalCarings:" + medicalCarings.size());
		return medicalCarings;
	}

	/**
	 * Today's date comes from the device clock and default time zone, formatted as yyyy-MM-dd. It
	 * must exactly equal RecordDate, so rows stored with a time part or another format are not
	 * returned.
	 */
	public ArrayList<ValriVo>  getValriVoToday(int appStudentID){

		open( secretKey );
		ArrayList<ValriVo> medicalCarings = new ArrayList<ValriVo>();
		Date dateToday = new Date();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String todaystring = sdf.format(dateToday);
		String sql = "select * from medical_caring WHERE  " +
				" AppStudentID=" + appStudentID + " AND " +
				" RecordDate='" + todaystring + "'"+
				" ORDER BY RecordDate DESC";
		Cursor cursor = mSqLiteDatabase.rawQuery(sql, null);
		// Move to first row
		if (cursor.moveToFirst()) {
			do {
				int appValriVoID = cursor.getInt(cursor.getColumnIndex("AppValriVoID"));
				int recordID = cursor.getInt(cursor.getColumnIndex("RecordID"));
				String recordDate = cursor.getString(cursor.getColumnIndex("RecordDate"));
				String recordTime = cursor.getString(cursor.getColumnIndex("RecordTime"));
				String statusName = cursor.getString(cursor.getColumnIndex("StatusName"));
				String charactor = cursor.getString(cursor.getColumnIndex("Charactor"));
				String color = cursor.getString(cursor.getColumnIndex("Color"));
				String behaviourOne = cursor.getString(cursor.getColumnIndex("BehaviourOne"));
				String behaviourTwo = cursor.getString(cursor.getColumnIndex("BehaviourTwo"));
				String duration = cursor.getString(cursor.getColumnIndex("Duration"));
				String url = cursor.getString(cursor.getColumnIndex("url"));
				ValriVo valriVo = new ValriVo(appValriVoID, recordID, recordDate,recordTime,
						statusName, charactor, color, behaviourOne, behaviourTwo, duration, url, appStudentID);
				medicalCarings.add(valriVo);
			} while (cursor.moveToNext());

		}
		cursor.close();
		close();
		GlobalFunction.showLog("i", "getValriVoToday", "b_medicalCaringstoday:" + medicalCarings.size());
		return medicalCarings;
	}

	/**
	 * Both bounds are inclusive: a row whose RecordDate string equals the start or end string is
	 * returned. Comparison is by string, not by parsed date.
	 */
	public ArrayList<ValriVo> getValriVoWithStartDateAndEndDate(
			int appStudentID,
			String startDateString,
			String endDateString) {
		open( secretKey );

		ArrayList<ValriVo> medicalCarings = new ArrayList<ValriVo>();
		String sql = "select * from medical_caring WHERE AppStudentID="
				+ appStudentID
				+ " AND " +
				" RecordDate >= ?" +
				" AND " +
				" RecordDate <= ?" +
				" ORDER BY RecordDate DESC";
		GlobalFunction.showLog("i","getValriVoWithStartDateAndEndDate",
				"getValriVoWithStartDateAndEndDate sql is:" + sql);
		// Dates are bound as arguments; null becomes the text "null"
		Cursor cursor = mSqLiteDatabase.rawQuery(sql,
				new String[] { String.valueOf(startDateString), String.valueOf(endDateString) });
		if (cursor.moveToFirst()) {
			do {
				int appValriVoID = cursor.getInt(cursor.getColumnIndex("AppValriVoID"));
				int recordID = cursor.getInt(cursor.getColumnIndex("RecordID"));
				String recordDate = cursor.getString(cursor.getColumnIndex("RecordDate"));
				String recordTime = cursor.getString(cursor.getColumnIndex("RecordTime"));
				String statusName = cursor.getString(cursor.getColumnIndex("StatusName"));
				String charactor = cursor.getString(cursor.getColumnIndex("Charactor"));
				String color = cursor.getString(cursor.getColumnIndex("Color"));
				String behaviourOne = cursor.getString(cursor.getColumnIndex("BehaviourOne"));
				String behaviourTwo = cursor.getString(cursor.getColumnIndex("BehaviourTwo"));
				String duration = cursor.getString(cursor.getColumnIndex("Duration"));
				String url = cursor.getString(cursor.getColumnIndex("url"));

				ValriVo valriVo = new ValriVo(appValriVoID, recordID, recordDate,recordTime,
						statusName, charactor, color, behaviourOne, behaviourTwo, duration, url, appStudentID);
				medicalCarings.add(valriVo);
			} while (cursor.moveToNext());

		}
		// Logs how many rows matched the range.
		GlobalFunction.showLog("i", "STARTDATESTRING", "b_valriVo:" + medicalCarings.size());
		cursor.close();
		close();

		return medicalCarings;
	}
	
	/**
	 * Deletes every record for the student in one statement; no match is not an error.
	 */
	public void clearCurrentValriVo(int appStudentID) {
	    open( secretKey );
		String sql = "DELETE FROM medical_caring where AppStudentID=" + appStudentID;
		mSqLiteDatabase.execSQL(sql);
		close();
	}
	
}
