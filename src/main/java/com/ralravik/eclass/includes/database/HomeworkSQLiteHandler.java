/*
 * Stores and reads per-student homework records and class homework image entries in an SQLCipher
 * database through a shared DatabaseManager. Each query and write method calls open with the key
 * held in secretKey, runs its SQL and calls close before returning, so callers never open or close
 * themselves. The constructor must run first, since it loads the native libraries and registers
 * the open helper with DatabaseManager. Homework rows are written in one transaction with a reused
 * compiled statement and read back into EHomework objects ordered by start date, then subject name
 * in the current language, then title. Image rows for a student are replaced as a set and queried
 * by day or by date range.
 */
package com.ralravik.eclass.includes.database;

import android.content.Context;
import android.database.SQLException;

import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.utils.ClassHomeWorkImage;
import com.ralravik.eclass.utils.EHomework;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class HomeworkSQLiteHandler {
	
	/**
	 * Created in the constructor and handed to DatabaseManager; this class reaches the database
	 * only through DatabaseManager, not through this helper directly.
	 */
	SQLCipherOpenHelper mSqlCipherOpenHelper;
	/**
	 * Set by open and used until the matching close; the field is not cleared on close, so it is
	 * only meaningful between the two calls.
	 */
	private SQLiteDatabase mSqLiteDatabase;
    /**
     * Read once when the handler is built and passed to open by every query and write method.
     */
    private String secretKey = MyApplication.getDbSecretKey();
    public HomeworkSQLiteHandler(Context context) {
    	// loadLibs must run before any SQLCipher database object is opened.
    	SQLiteDatabase.loadLibs(context);
    	mSqlCipherOpenHelper = new SQLCipherOpenHelper(context);
        // Needed for opening the database and put it into DatabaseManager.
    	DatabaseManager.initializeInstance(mSqlCipherOpenHelper);
    }

    /**
     * Replaces mSqLiteDatabase with whatever DatabaseManager returns for this key; nothing here
     * checks the result for null.
     */
    public void open(String secretKey) throws SQLException {
    	mSqLiteDatabase = DatabaseManager.getInstance().openDatabase(secretKey);
    }
    
    /**
     * Delegates to DatabaseManager.
     */
    public void close(){
    	DatabaseManager.getInstance().closeDatabase();
    }
        
    /**
     * Upserts the given homework list for any students it contains; INSERT OR REPLACE means a row
     * clashing with an existing key replaces it rather than failing. Null list elements are
     * skipped. An app ID of zero or less binds NULL in its place instead of the number.
     */
    public void addEhomeworksWithSQLiteStatement(ArrayList<EHomework> eHomeworkList){
        open(secretKey);
        
        mSqLiteDatabase.beginTransaction();
        String homeworksql="INSERT  or replace into student_homework(AppHomeworkID,HomeworkID,Title,FromModule,Description," +
                    "             HandinStatus,StartDate,DueDate,ViewURL,AppStudentID,isRead,SubjectNameCh,SubjectNameEn,startDateTs, Workload) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                // Compiled once and reused for every row; each pass rebinds all fifteen
                // parameters, so no value leaks from the previous row.
                SQLiteStatement stmt = mSqLiteDatabase.compileStatement(homeworksql);
        for(int i=0; i<eHomeworkList.size(); i++){
            EHomework homework = eHomeworkList.get(i);
            if(homework != null){
        
                if(homework.geteHomeworkAppID()>0){
                    stmt.bindLong(1, homework.geteHomeworkAppID());
                }else{
                    stmt.bindNull(1);
                }
                stmt.bindLong(2, homework.getHomeworkID());
                stmt.bindString(3, GlobalFunction.getSafeSqlValue(homework.getNotificationTitle()));
                stmt.bindString(4, GlobalFunction.getSafeSqlValue(homework.getFromModule()));
                // Line breaks are escaped on write; all three homework readers call
                // unescapeLineBreak, so the two must stay paired.
                stmt.bindString(5, GlobalFunction.escapeLineBreak(GlobalFunction.getSafeSqlValue(homework.getDescription())));
                stmt.bindString(6, GlobalFunction.getSafeSqlValue(homework.getHandinStatus()));
                // Start and due dates are bound as given, without getSafeSqlValue, unlike the text
                // fields around them.
                stmt.bindString(7, homework.getStartDate());
                stmt.bindString(8, homework.getDueDate());
                GlobalFunction.showLog("i", "homework", "homework due date"+homework.getDueDate());
                stmt.bindString(9, GlobalFunction.getSafeSqlValue(homework.getViewUrl()));
                stmt.bindLong(10, homework.getAppStudentID());
                stmt.bindLong(11, homework.getIsRead());
                stmt.bindString(12, GlobalFunction.getSafeSqlValue(homework.getSubjectNameCh()));
                stmt.bindString(13, GlobalFunction.getSafeSqlValue(homework.getSubjectNameEn()));
                // Timestamp.toString gives the yyyy-mm-dd hh:mm:ss.f form, which Timestamp.valueOf
                // in the readers parses back.
                stmt.bindString(14, homework.getTimeStamp().toString());
                stmt.bindDouble(15, homework.getWorkload());
                stmt.execute();
            }
        }
        
        stmt.close();
        // All rows commit together here; endTransaction then commits because the transaction was
        // marked successful.
        mSqLiteDatabase.setTransactionSuccessful();
        mSqLiteDatabase.endTransaction();
        close();
    }

	/**
	 * Returns the student's homework whose StartDate text equals SQLite date('now'), which is the
	 * current UTC date as YYYY-MM-DD; a StartDate stored with a time part would not be equal to
	 * it.
	 */
	public ArrayList<EHomework> getHomeworkToday(int appStudentID){
		open(secretKey);
		
		ArrayList<EHomework> eHomeworks = new ArrayList<EHomework>();
		String SubjectName="";
		// Picks the column used as the second sort key: zh sorts by Chinese subject name, anything
		// else by English.
		if(GlobalFunction.getLanguage()=="zh"){
			SubjectName="SubjectNameCh";
		}else{
			SubjectName="SubjectNameEn";
		}
		
		String sql = "select * from student_homework WHERE  AppStudentID="+appStudentID+" AND StartDate=date('now') ORDER BY StartDate DESC,"+SubjectName+" ASC,  Title ASC";
		Cursor cursor = mSqLiteDatabase.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
            do{
            	
            	int appHomeworkID =  cursor.getInt(cursor.getColumnIndex("AppHomeworkID"));
            	int homeworkID =  cursor.getInt(cursor.getColumnIndex("HomeworkID"));
            	String handinStatus = cursor.getString(cursor.getColumnIndex("HandinStatus"));
            	String description = GlobalFunction.unescapeLineBreak(cursor.getString(cursor.getColumnIndex("Description")));
            	String startDateString = cursor.getString(cursor.getColumnIndex("StartDate"));
            	String dueDateString = cursor.getString(cursor.getColumnIndex("DueDate"));
            	String title = cursor.getString(cursor.getColumnIndex("Title"));
            	String viewUrl = cursor.getString(cursor.getColumnIndex("ViewURL"));
            	GlobalFunction.showLog("i","getHomeworkToday","viewUrl:"+viewUrl);
            	String fromModule=cursor.getString(cursor.getColumnIndex("FromModule"));
            	String subjectNameCh=cursor.getString(cursor.getColumnIndex("SubjectNameCh"));
            	String subjectNameEn=cursor.getString(cursor.getColumnIndex("SubjectNameEn"));
            	int isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
            	String startDateTsString = cursor.getString(cursor.getColumnIndex("startDateTs"));
            	// Timestamp.valueOf throws IllegalArgumentException if the column is null or not
            	// in yyyy-[m]m-[d]d hh:mm:ss[.f] form, so one bad row aborts the whole read.
            	Timestamp startDateTs = Timestamp.valueOf(startDateTsString);
            	float workload = cursor.getFloat(cursor.getColumnIndex("Workload"));
            	// The student ID comes from the method argument rather than the row, which is
            	// equal because the query filters on it.
            	EHomework eHomework = new EHomework(appHomeworkID,handinStatus,description,startDateString,dueDateString,viewUrl, homeworkID, title,fromModule, appStudentID,isRead,startDateTs,subjectNameCh,subjectNameEn, workload);
            	
                eHomeworks.add(eHomework);
                
            }while (cursor.moveToNext());
        }
        cursor.close();
        close();
        
        GlobalFunction.showLog("i","getHomeworkToday","b_homework:"+eHomeworks.size());
        
		return eHomeworks;
	}
	
	/**
	 * Returns homework that is still due today or later, or that has the all-zero due date and has
	 * already started. Comparisons are on text: a DueDate of today with a time, such as today
	 * followed by 08:00:00, sorts after date('now') because it extends the same prefix, so it is
	 * included.
	 */
	public ArrayList<EHomework> getAllHomeworkBeforeDueDay(int appStudentID, String startReminderDate){
		open(secretKey);
		
		ArrayList<EHomework> eHomeworks = new ArrayList<EHomework>();
		String SubjectName="";
		if(GlobalFunction.getLanguage()=="zh"){
			SubjectName="SubjectNameCh";
		}else{
			SubjectName="SubjectNameEn";
		}
		String hard_due_date_clause="";
		String[] selectionArgs=null;
		// With no reminder date, selectionArgs stays null and the SQL carries no placeholder, so
		// argument and placeholder counts stay matched.
		if(startReminderDate!=null){
			hard_due_date_clause=" AND StartDate >= ? ";
			// Appends midnight so the bound value has the same date-and-time shape as the
			// StartDate values it is compared with.
			selectionArgs=new String[]{startReminderDate+" 00:00:00"};
		}
		
		// The optional StartDate limit sits inside the all-zero due date branch only; rows with a
		// real due date ignore startReminderDate.
		String sql = "select * from student_homework WHERE AppStudentID="+appStudentID+" AND (DueDate>= date('now') OR "
						+"(DueDate =='0000-00-00 00:00:00' AND StartDate <= date('now')"+hard_due_date_clause+")) ORDER BY StartDate DESC,"+SubjectName+" ASC, Title ASC";
		
		GlobalFunction.showLog("i","getAllHomeworkBeforeDueDay","getAllHomeworkBeforeDueDay sql is:"+sql);
		Cursor cursor = mSqLiteDatabase.rawQuery(sql, selectionArgs);
		if (cursor.moveToFirst()) {
            do{
            	
            	int appHomeworkID =  cursor.getInt(cursor.getColumnIndex("AppHomeworkID"));
            	int homeworkID =  cursor.getInt(cursor.getColumnIndex("HomeworkID"));
            	String handinStatus = cursor.getString(cursor.getColumnIndex("HandinStatus"));
            	String description = GlobalFunction.unescapeLineBreak(cursor.getString(cursor.getColumnIndex("Description")));
            	String startDateString = cursor.getString(cursor.getColumnIndex("StartDate"));
            	GlobalFunction.showLog("i", "STARTDATESTRING", "b_homework:"+startDateString+" description"+description+"appStudentID"+appStudentID);
            	String dueDateString = cursor.getString(cursor.getColumnIndex("DueDate"));
            	String title = cursor.getString(cursor.getColumnIndex("Title"));
            	String viewUrl = cursor.getString(cursor.getColumnIndex("ViewURL"));
            	String fromModule=cursor.getString(cursor.getColumnIndex("FromModule"));
            	String subjectNameCh=cursor.getString(cursor.getColumnIndex("SubjectNameCh"));
            	String subjectNameEn=cursor.getString(cursor.getColumnIndex("SubjectNameEn"));
            	int isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
            	String startDateTsString = cursor.getString(cursor.getColumnIndex("startDateTs"));
            	Timestamp startDateTs = Timestamp.valueOf(startDateTsString);
            	float workload = cursor.getFloat(cursor.getColumnIndex("Workload"));
            	EHomework eHomework = new EHomework(appHomeworkID,handinStatus,description,startDateString,dueDateString,viewUrl, homeworkID, title,fromModule, appStudentID,isRead,startDateTs,subjectNameCh,subjectNameEn, workload);
            	
                eHomeworks.add(eHomework);
                
            }while (cursor.moveToNext());
        }
		GlobalFunction.showLog("i", "STARTDATESTRING", "b_homework:"+eHomeworks.size());
        cursor.close();
        close();
        
		return eHomeworks;
	}
	
	/**
	 * Returns the student's homework whose StartDate lies between startDate and endDate inclusive,
	 * compared as text. String.valueOf turns a null argument into the string null, which is then
	 * bound as a literal value.
	 */
	public ArrayList<EHomework> getEhomeworkWithStartDateAndEndDate (int appStudentID,String startDate,String endDate){
		open(secretKey);
		
		ArrayList<EHomework> eHomeworks = new ArrayList<EHomework>();
		String SubjectName="";
		if(GlobalFunction.getLanguage()=="zh"){
			SubjectName="SubjectNameCh";
		}else{
			SubjectName="SubjectNameEn";
		}
		String sql = "select * from student_homework WHERE AppStudentID="+appStudentID+" AND StartDate >= ? AND StartDate <= ? ORDER BY StartDate DESC,"+SubjectName+" ASC, Title ASC";
		GlobalFunction.showLog("i","getEhomeworkWithStartDateAndEndDate","getEhomeworkWithStartDateAndEndDate sql is:"+sql);
		Cursor cursor = mSqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(startDate), String.valueOf(endDate)});
		if (cursor.moveToFirst()) {
            do{
            	
            	int appHomeworkID =  cursor.getInt(cursor.getColumnIndex("AppHomeworkID"));
            	int homeworkID =  cursor.getInt(cursor.getColumnIndex("HomeworkID"));
            	String handinStatus = cursor.getString(cursor.getColumnIndex("HandinStatus"));
            	String description = GlobalFunction.unescapeLineBreak(cursor.getString(cursor.getColumnIndex("Description")));
            	String startDateString = cursor.getString(cursor.getColumnIndex("StartDate"));
            	String dueDateString = cursor.getString(cursor.getColumnIndex("DueDate"));
            	String title = cursor.getString(cursor.getColumnIndex("Title"));
            	String viewUrl = cursor.getString(cursor.getColumnIndex("ViewURL"));
            	String fromModule=cursor.getString(cursor.getColumnIndex("FromModule"));
            	String subjectNameCh=cursor.getString(cursor.getColumnIndex("SubjectNameCh"));
            	String subjectNameEn=cursor.getString(cursor.getColumnIndex("SubjectNameEn"));
            	int isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
            	String startDateTsString = cursor.getString(cursor.getColumnIndex("startDateTs"));
            	Timestamp startDateTs = Timestamp.valueOf(startDateTsString);
            	float workload = cursor.getFloat(cursor.getColumnIndex("Workload"));
            	EHomework eHomework = new EHomework(appHomeworkID,handinStatus,description,startDateString,dueDateString,viewUrl, homeworkID, title,fromModule, appStudentID,isRead,startDateTs,subjectNameCh,subjectNameEn, workload);
            	
                eHomeworks.add(eHomework);
                
            }while (cursor.moveToNext());
        }
		GlobalFunction.showLog("i", "STARTDATESTRING", "b_homework:"+eHomeworks.size());
        cursor.close();
        close();
        
		return eHomeworks;
	}
	
	/**
	 * Removes every homework row for this student in one statement; image rows in
	 * class_hw_image_path are untouched.
	 */
	public void clearCurrentStudentHomework(int appStudentID){
		open(secretKey);
		String sql = "DELETE FROM student_homework where AppStudentID="+appStudentID;
		mSqLiteDatabase.execSQL(sql);
		close();
	}
	
	/**
	 * Replaces the image rows of appStudentID with the given list. The delete runs before and
	 * outside the insert transaction, so an empty list leaves the student with no image rows. Each
	 * inserted row takes its student ID from the image object, while appStudentID only selects the
	 * rows to delete.
	 */
	public void addclassHomeWorkImages(ArrayList<ClassHomeWorkImage> classHomeWorkImages,int appStudentID){
		open(secretKey);
		String sql = "DELETE FROM class_hw_image_path where AppStudentID="+appStudentID;
		mSqLiteDatabase.execSQL(sql);
		sql="INSERT into class_hw_image_path(AppStudentID,ClassHwImagePath,ClassHwImageDate) values (?,?,?)";
		Iterator<ClassHomeWorkImage> it = classHomeWorkImages.iterator();
		long iteratorSize  = classHomeWorkImages.size();
		GlobalFunction.showLog("i", "addclassHomeWorkImages", sql);
		if(iteratorSize > 0) {
			mSqLiteDatabase.beginTransaction();
			SQLiteStatement stmt = mSqLiteDatabase.compileStatement(sql);
			try {
				while (it.hasNext()) {
					ClassHomeWorkImage classHomeWorkImage  = it.next();
					stmt.bindLong(1, classHomeWorkImage.getAppStudentID());
					String imagePath = classHomeWorkImage.getClassHwImagePath();
					if (imagePath != null) {
						stmt.bindString(2, imagePath);
					} else {
						stmt.bindNull(2);
					}
					// The date is stored as String.valueOf of whatever getDate returns; the range
					// queries compare that text against yyyy-MM-dd strings.
					stmt.bindString(3, String.valueOf(classHomeWorkImage.getDate()));
					stmt.execute();
				}
				// Marked successful only after every insert ran; if one throws, finally still
				// closes the statement and endTransaction rolls the batch back.
				mSqLiteDatabase.setTransactionSuccessful();
			} finally {
				stmt.close();
				mSqLiteDatabase.endTransaction();
			}
		}
		
		close();
	}
	
	/**
	 * Returns today's image entry for the student, or null if there is none. date() reduces a
	 * stored date-time to its day, so entries with any time today match. The loop overwrites on
	 * each row, so with several matches the last one the cursor yields is returned.
	 */
	public ClassHomeWorkImage getclassHomeWorkImageToday(int appStudentID){
		open(secretKey);
		ClassHomeWorkImage classHomeWorkImage = null;
		
		String sql = "SELECT * FROM class_hw_image_path where AppStudentID = " + appStudentID  +" AND date(ClassHwImageDate) = date('now')";
		
		Cursor cursor = mSqLiteDatabase.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
            do{
	           	String ClassHwImagePath = cursor.getString(cursor.getColumnIndex("ClassHwImagePath"));
	           	String ClassHwImageDate = cursor.getString(cursor.getColumnIndex("ClassHwImageDate"));
	           	classHomeWorkImage = new ClassHomeWorkImage(appStudentID,ClassHwImagePath,ClassHwImageDate);
            } while (cursor.moveToNext());           	
            
        }
        cursor.close();
        close();
        
		return classHomeWorkImage;
	}
	
	/**
	 * Builds an inclusive range from seven days ago to today in the device's default time zone,
	 * both as yyyy-MM-dd. For example, if today is day D, the range is D-7 to D, eight calendar
	 * days in all.
	 */
	public ArrayList<ClassHomeWorkImage> getClassHomeWorkImagePassedSevenDays(int appStudentID) {
		Date dateToday = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String endDate = sdf.format(dateToday);
		Calendar cal = Calendar.getInstance();
		cal.setTime(dateToday);
		cal.add(Calendar.DAY_OF_YEAR, -7);
		String startDate = sdf.format(cal.getTime());
		
		ArrayList<ClassHomeWorkImage> classHomeWorkImages = getClassHomeWorkImageWithStartDateAndEndDate(appStudentID, startDate, endDate);
		
		return classHomeWorkImages;
	}
	
	/**
	 * Returns the student's image entries dated from startDate up to the end of endDate, newest
	 * first. The first placeholder is the upper bound and the second the lower, so the argument
	 * array must keep that order.
	 */
	public ArrayList<ClassHomeWorkImage> getClassHomeWorkImageWithStartDateAndEndDate(int appStudentID,String startDate,String endDate) {
		open(secretKey);
		
		String sql = "SELECT * FROM class_hw_image_path where AppStudentID="+ appStudentID +" AND ClassHwImageDate"+
				" <= ? AND ClassHwImageDate >= ? ORDER BY ClassHwImageDate DESC";

		GlobalFunction.showLog("i", "getEhomeworkWithStartDateAndEndDate", "getClassHomeWorkImageWithStartDateAndEndDate sql is:"+sql);
		ArrayList<ClassHomeWorkImage> classHomeWorkImages = new ArrayList<ClassHomeWorkImage>();
		// endDate gets 23:59:59 appended so an entry stamped at any time on the last day still
		// compares as not greater; startDate is bound bare, and a date with a time on that day
		// sorts after it and is included.
		Cursor cursor = mSqLiteDatabase.rawQuery(sql, new String[]{endDate+" 23:59:59", String.valueOf(startDate)});
		
		if (cursor.moveToFirst()) {
            do{
	           	String ClassHwImagePath = cursor.getString(cursor.getColumnIndex("ClassHwImagePath"));
	           	String ClassHwImageDate = cursor.getString(cursor.getColumnIndex("ClassHwImageDate"));
	           	ClassHomeWorkImage classHomeWorkImage = new ClassHomeWorkImage(appStudentID,ClassHwImagePath,ClassHwImageDate);
	           	classHomeWorkImages.add(classHomeWorkImage);
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();
		return classHomeWorkImages;
	}
	
}
