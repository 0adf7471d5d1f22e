/*
 * Keeps a local SQLCipher-encrypted copy of school announcements and teacher comment messages for
 * each student. Every read or write method opens the database through DatabaseManager using the
 * key from MyApplication, runs its statements, and closes it again before returning. Writes
 * replace a student's rows wholesale: they delete first, then run multi-row INSERTs built as SQL
 * text in batches of SQL_INSERT_SIZE_LIMIT. Reads build Announcement or CommentMessages objects,
 * decoding HTML entities in the stored text and turning date strings into Timestamps.
 */
package com.ralravik.eclass.includes.database;

import android.content.Context;
import android.database.SQLException;

import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.utils.Announcement;
import com.ralravik.eclass.utils.CommentMessages;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class AnnouncementSQLiteHandler{
	private static final String TAG = "AnnoucementSQLiteHandler";
	SQLCipherOpenHelper mSqlCipherOpenHelper;
	/**
	 * Maximum number of value tuples joined into one INSERT statement.
	 */
	private static final int SQL_INSERT_SIZE_LIMIT = 500;
	private SQLiteDatabase mSqLiteDatabase;
	private String secretKey;
    
    /**
     * The SQLCipher native libraries must be loaded before any database object is built; the open
     * helper is then handed to DatabaseManager, which supplies the database on every later open.
     */
    public AnnouncementSQLiteHandler(Context context) {
    	secretKey = MyApplication.getDbSecretKey();
    	SQLiteDatabase.loadLibs(context);
    	mSqlCipherOpenHelper = new SQLCipherOpenHelper(context);
    	DatabaseManager.initializeInstance(mSqlCipherOpenHelper);
    }
    
    public void open(String secretKey) throws SQLException {
    	mSqLiteDatabase = DatabaseManager.getInstance().openDatabase(secretKey);
    }

    public void close() {
    	DatabaseManager.getInstance().closeDatabase();
    }
    
    public String getSecretKey(){
    	return secretKey;
    }
    
    // Doubles single quotes so the value can sit inside a SQL string literal
    private static String escapeQuotes(String value) {
    	// For example, O'Brien becomes O''Brien; String.valueOf turns a null into the text null,
    	// which is then stored and matched as that word.
    	return String.valueOf(value).replace("'", "''");
    }

    //Add the student school announcements to sqlite database
   	public void addSchoolAnnouncementsToDB(	ArrayList<Announcement> schoolAnnouncementArr, int appStudentID,String targetGroup) 
   	{
   		GlobalFunction.showLog("i", "AnnouncementSQLiteHandler", "addSchoolAnnouncementsToDB");
   		open(secretKey);
   		// Deleting this student's rows for the group first makes the call a full replacement, and
   		// an empty list leaves the group empty.
   		String deleteSQL = "DELETE FROM school_annoucement WHERE AppStudentID = "+appStudentID+" AND TargetGroup='"+escapeQuotes(targetGroup)+"'";
   		mSqLiteDatabase.execSQL(deleteSQL);
   		GlobalFunction.showLog("i","SCHOOLNEWSTEST", "deleteSQL:"+deleteSQL);
   		int arrSize =schoolAnnouncementArr.size();
   		GlobalFunction.showLog("i", "AnnouncementSQLiteHandler", "announcementsSize: "+arrSize);
   		String sql = "";

   		// Rows are inserted in batches of SQL_INSERT_SIZE_LIMIT per statement
   		for(int k = 0; k<arrSize; k++){
   	   		Announcement thisAnnouncementArr = schoolAnnouncementArr.get(k);

   			// Each index that is a multiple of the limit starts a new INSERT head.
   			if(k % SQL_INSERT_SIZE_LIMIT == 0)
   	    		sql = "INSERT INTO school_annoucement (IntranetAnnouncementID, AppStudentID, Title, ContentURL, PosterName,TargetGroup, PostDate, isRead ) values ";
   	    	
   	    	sql += "(" + thisAnnouncementArr.getIntranetAnnouncementID() + ","
   	    			+ thisAnnouncementArr.getAppStudentID() + ",'" 				
   					+ GlobalFunction.getSafeSqlValue(thisAnnouncementArr.getTitle()) + "','"
   					+ GlobalFunction.getSafeSqlValue(thisAnnouncementArr.getContentURL()) + "','"
   					+ GlobalFunction.getSafeSqlValue(thisAnnouncementArr.getPosterName()) + "','"
   					+ escapeQuotes(targetGroup) + "','"
   					+ escapeQuotes(String.valueOf(thisAnnouncementArr.getPostDate())) + "',"
   					+ thisAnnouncementArr.getIsRead() + ")";

   			// A comma follows each tuple unless it closes a batch or is the last one, and those
   			// two cases run the statement. With 1001 items, indices 499 and 999 run 500-row
   			// statements and index 1000 runs a one-row statement.
   			if(k % SQL_INSERT_SIZE_LIMIT != SQL_INSERT_SIZE_LIMIT - 1 && k != arrSize - 1)
   	    		sql += ",";
   			else {
   	    		mSqLiteDatabase.execSQL(sql);
   				GlobalFunction.showLog("i", "AnnouncementSQLiteHandler", "sql: "+sql);
   	    		sql = "";
   			}
   	    }//end for

   		close();
   	}
   	
   	//Clear the school annoucement table
	public void clearSchoolAnnouncements(int appStudentID,String targetGroup) {
		open(secretKey);
		String deleteSQL = "DELETE FROM school_annoucement WHERE AppStudentID = "+appStudentID+" AND TargetGroup='"+escapeQuotes(targetGroup)+"'";
		mSqLiteDatabase.execSQL(deleteSQL);
		close();
	}
   	
	//Get the announcements of a student for a target group
	public ArrayList<Announcement> getAnnouncementsFromDB(int appStudentID,String targetGroup){
		open(secretKey);
		
        ArrayList<Announcement> announcementArr = new ArrayList<Announcement>();
		// Sorts newest first by the stored PostDate text, with Title breaking ties.
		String selectQuery = "SELECT * FROM school_annoucement WHERE AppStudentID = "+appStudentID
				+" AND TargetGroup='"+escapeQuotes(targetGroup)+"' ORDER BY PostDate DESC,Title DESC ";
        
		Cursor cursor = mSqLiteDatabase.rawQuery(selectQuery, null);
		  
        if (cursor.moveToFirst()) {
            do {
            	// Columns are looked up by name for each row, so the column order of SELECT * does
            	// not matter.
            	int appAnnouncementID = cursor.getInt(cursor.getColumnIndex("AppAnnouncementID"));
            	int intranetAnnouncementID = cursor.getInt(cursor.getColumnIndex("IntranetAnnouncementID"));
            	
            	String title = cursor.getString(cursor.getColumnIndex("Title"));
            	title = GlobalFunction.decodeHtmlSpecialchars(title);
            	String contentURL = cursor.getString(cursor.getColumnIndex("ContentURL"));
            	contentURL = GlobalFunction.decodeHtmlSpecialchars(contentURL);
            	
            	String posterName = cursor.getString(cursor.getColumnIndex("PosterName"));
            	posterName = GlobalFunction.decodeHtmlSpecialchars(posterName);

            	String temp_date = cursor.getString(cursor.getColumnIndex("PostDate"));
            	temp_date = GlobalFunction.decodeHtmlSpecialchars(temp_date);

            	// A row whose date does not match this pattern keeps a null postDate instead of
            	// being skipped.
            	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            	
            	String appTargetType = cursor.getString(cursor.getColumnIndex("TargetGroup"));
            	appTargetType = GlobalFunction.decodeHtmlSpecialchars(appTargetType);
            	
                int appStudentIDTemp = cursor.getInt(cursor.getColumnIndex("AppStudentID"));
                
                Timestamp postDate = null;
                try {
                	postDate = new Timestamp(sdf.parse(temp_date).getTime());
                } catch (ParseException e) {
                   e.printStackTrace();
                }
            
            	int isRead = cursor.getInt(cursor.getColumnIndex("isRead"));

            	// Student and group come from the method arguments, which the WHERE clause matched
            	// against.
            	Announcement thisAnnouncement = new Announcement(appAnnouncementID
            			, intranetAnnouncementID
            			, appStudentID
            			, title
            			, contentURL
            			, posterName
            			, targetGroup
            			, postDate
		    			, isRead);
            	announcementArr.add(thisAnnouncement);
			      
            } while (cursor.moveToNext());
        } else {
            GlobalFunction.showLog("i", TAG, "Student "+appStudentID+"'s announcements is null targetGroup is:"+targetGroup);
        }
		cursor.close();
        close();
		return announcementArr;
	}
	
	//Get the newest announcement
	public Announcement getLatestAnnouncement(int appStudentID){
		open(secretKey);
		Announcement a = null;
		// Uses the same ordering as the group query but spans all groups and keeps only the first
		// row.
		String selectQuery = "SELECT * FROM school_annoucement WHERE AppStudentID = "
			+appStudentID + " ORDER BY PostDate DESC,Title DESC LIMIT 1";
        Cursor cursor = mSqLiteDatabase.rawQuery(selectQuery, null);
        
        if (cursor.moveToFirst()) {
        	int appAnnouncementID = cursor.getInt(cursor.getColumnIndex("AppAnnouncementID"));
        	int intranetAnnouncementID = cursor.getInt(cursor.getColumnIndex("IntranetAnnouncementID"));

        	String title = cursor.getString(cursor.getColumnIndex("Title"));
        	title = GlobalFunction.decodeHtmlSpecialchars(title);
        	String contentURL = cursor.getString(cursor.getColumnIndex("ContentURL"));
        	contentURL = GlobalFunction.decodeHtmlSpecialchars(contentURL);
        	
        	String posterName = cursor.getString(cursor.getColumnIndex("PosterName"));
        	posterName = GlobalFunction.decodeHtmlSpecialchars(posterName);
        	
        	String targetGroup = cursor.getString(cursor.getColumnIndex("TargetGroup"));
        	targetGroup = GlobalFunction.decodeHtmlSpecialchars(targetGroup);
        	
        	String temp_date = cursor.getString(cursor.getColumnIndex("PostDate"));
        	temp_date = GlobalFunction.decodeHtmlSpecialchars(temp_date);
        	// Timestamp.valueOf needs the yyyy-mm-dd hh:mm:ss form and throws
        	// IllegalArgumentException otherwise, whereas getAnnouncementsFromDB catches its parse
        	// failure.
        	Timestamp postDate = Timestamp.valueOf(temp_date);

        	int isRead = cursor.getInt(cursor.getColumnIndex("isRead"));

        	// Uses the constructor without the local row ID; a is still null when the student has
        	// no rows.
        	a =  new Announcement(intranetAnnouncementID
        			, appStudentID
        			, title
        			, contentURL
        			, posterName
        			, targetGroup
        			, postDate
        			, isRead);     
        }else {
        	GlobalFunction.showLog("e", TAG+" Get newest annoucement", "fail : null");
        }
        
		cursor.close();
        close();
		return a;
	}
	
	/**
	 * Replaces all comment rows for the student with INSERTs of up to SQL_INSERT_SIZE_LIMIT rows
	 * each. An empty list only deletes.
	 */
	public void addCommentMessages(ArrayList<CommentMessages> commentMessageList,int appStudentID){
		
		open(secretKey);
		
		// Clear older student messages first
		String deleteSql = "DELETE FROM teacher_comment_messages WHERE AppStudentID=" + appStudentID;
		mSqLiteDatabase.execSQL(deleteSql);
		
		String sql = "INSERT INTO teacher_comment_messages(Content,DateModified,PostUserDisplayName,AppStudentID,isRead)VALUES";
		int commentCounter = 0;
		for(CommentMessages commentMessage : commentMessageList){
			commentCounter ++;
			// Content is made SQL-safe and then has its line breaks escaped;
			// getCommentMessagesFromDB reverses both steps in the opposite order.
			sql += "('"+ GlobalFunction.escapeLineBreak(GlobalFunction.getSafeSqlValue(commentMessage.getContent()))+"','"
					+escapeQuotes(String.valueOf(commentMessage.getDateModified()))+"','"
					+GlobalFunction.getSafeSqlValue(commentMessage.getPostUserDisplayName())+"',"
					+commentMessage.getAppStudentID()+","
					+commentMessage.getIsRead()+")";
			
			// A comma goes between rows of a batch; a full batch runs and a new INSERT starts.
			if(commentCounter < commentMessageList.size() && commentCounter % SQL_INSERT_SIZE_LIMIT != 0)
				sql += ",";
			else if(commentCounter < commentMessageList.size()) {
				// With 1001 messages, counters 500 and 1000 run full statements, and the tuple at
				// counter 1001 is left for the run after the loop. With exactly 500, this branch
				// is skipped because 500 is not below the size.
				mSqLiteDatabase.execSQL(sql);
				sql = "INSERT INTO teacher_comment_messages(Content,DateModified,PostUserDisplayName,AppStudentID,isRead)VALUES";
			}
		}
		
		//Excute the sql statement
		if (commentCounter > 0)
			mSqLiteDatabase.execSQL(sql);
		
		GlobalFunction.showLog("i", "SCHOOLNEWSTESTCommentMessagesArra", " sql"+sql+" commentList"+commentMessageList.size());
		
		close();
	}
	
	/**
	 * Has the same effect as addCommentMessages with an empty list.
	 */
	public void clearCommentMessages(int appStudentID) {
		open(secretKey);
		
		// Clear older student messages first
		String deleteSql = "DELETE FROM teacher_comment_messages WHERE AppStudentID=" + appStudentID;
		mSqLiteDatabase.execSQL(deleteSql);
		
		close();
	}
	
	//Get the Comment Messages
	public ArrayList<CommentMessages> getCommentMessagesFromDB(int appStudentID){
		open(secretKey);
        ArrayList<CommentMessages> commentMessageList = new ArrayList<CommentMessages>();
        
		// Sorts newest first by the DateModified text, with Content breaking ties.
		String selectQuery = "SELECT * FROM teacher_comment_messages WHERE AppStudentID="+appStudentID+" ORDER BY DateModified DESC,Content DESC";
		
		Cursor cursor = mSqLiteDatabase.rawQuery(selectQuery, null);
		  
        if (cursor.moveToFirst()) {
            do {
            	
                String content = cursor.getString(cursor.getColumnIndex("Content"));
                content = GlobalFunction.unescapeLineBreak(GlobalFunction.decodeHtmlSpecialchars(content));
                
                String dateModified = cursor.getString(cursor.getColumnIndex("DateModified"));
                dateModified = GlobalFunction.decodeHtmlSpecialchars(dateModified);
                
                String postUserDisplayName = cursor.getString(cursor.getColumnIndex("PostUserDisplayName"));
                postUserDisplayName = GlobalFunction.decodeHtmlSpecialchars(postUserDisplayName);
                
                // The text is kept on the object alongside its parsed form; a value not in
                // Timestamp form throws IllegalArgumentException.
                Timestamp dateModifiedTS = Timestamp.valueOf(dateModified);
                
                int isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
                
                CommentMessages currentCommentMessage = new CommentMessages(content,dateModified,postUserDisplayName,appStudentID,isRead,dateModifiedTS);
                
                commentMessageList.add(currentCommentMessage);
                
            } while (cursor.moveToNext());
        }
        
		cursor.close();
        close();
        
		return commentMessageList;
	}
	
}
