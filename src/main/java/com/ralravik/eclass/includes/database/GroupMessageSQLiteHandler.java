/*
 * Stores and reads group-messaging data (user info, message groups, group members, messages and
 * attachment paths) in an SQLCipher-encrypted database, and turns rows into GroupMessageUserInfo,
 * MessageGroup, GroupMember and GroupMessage objects. Each query or write method opens the
 * connection through DatabaseManager with the key read from MyApplication, runs one statement,
 * then closes it before returning, so callers never open or close anything themselves. The three
 * transaction methods instead work on the connection already held in mSqLiteDatabase. Dates are
 * stored as "yyyy-MM-dd HH:mm:ss" text through dateToString and read back through stringToDate.
 * Single-row lookups walk every matching row and keep the last one, returning null when nothing
 * matches, while list lookups return an empty list.
 */
package com.ralravik.eclass.includes.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;

import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.utils.GroupMember;
import com.ralravik.eclass.utils.GroupMessage;
import com.ralravik.eclass.utils.GroupMessageUserInfo;
import com.ralravik.eclass.utils.MessageGroup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * The tables used are group_message_user_info, message_group, group_member, group_message and
 * group_message_attachment. Every open(secretKey) in a method is paired with a close() at its end,
 * and no connection is kept between calls except through mSqLiteDatabase.
 */
public class GroupMessageSQLiteHandler {

	SQLCipherOpenHelper mSqlCipherOpenHelper;
	/**
	 * Assigned only by open, so it stays null until the first open call; close() does not clear
	 * it, so it keeps pointing at the last connection handed out.
	 */
	private SQLiteDatabase mSqLiteDatabase;
	/**
	 * Read once when the handler is constructed; every method in this class passes this same key
	 * to open.
	 */
	private String secretKey = MyApplication.getDbSecretKey();
	
	public GroupMessageSQLiteHandler(Context context){
		// SQLCipher's native libraries must be loaded before the helper or any database object is
		// created, so this call has to come first.
		SQLiteDatabase.loadLibs(context);
		mSqlCipherOpenHelper = new SQLCipherOpenHelper(context);
		// Hands the helper to DatabaseManager, whose getInstance() open and close rely on for
		// every later call.
		DatabaseManager.initializeInstance(mSqlCipherOpenHelper);
	}
	
	public void open(String secretKey) throws SQLException{
		// Replaces mSqLiteDatabase with whatever connection DatabaseManager returns for this key.
		mSqLiteDatabase = DatabaseManager.getInstance().openDatabase(secretKey);
	}
	
	public void close(){
		// Releases the connection through DatabaseManager only; mSqLiteDatabase itself is left
		// unchanged.
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Get the secretKey.
	 */
	public String getSecretKey(){
		return this.secretKey;
	}
	
	/**
	 * Begin a transaction
	 */
	public void beginTransaction(){
		// The three transaction methods do not call open, so a connection must already have been
		// assigned by an earlier open; before that, mSqLiteDatabase is null and the call throws a
		// NullPointerException.
		mSqLiteDatabase.beginTransaction();
	}
	
	/**
	 * Set to commit the transaction
	 */
	public void setTransactionSuccessful(){
		mSqLiteDatabase.setTransactionSuccessful();
	}
	
	/**
	 * End the transaction
	 */
	public void endTransaction(){
		mSqLiteDatabase.endTransaction();
	}

	/**
	 * get a group_message_user_info by AppUserInfoID
	 * @param appUserInfoID the AppUserInfoID searched
	 * @return data found, return GroupMessageUserInfo, otherwise, return NULL
	 */
	public GroupMessageUserInfo getUserInfoByAppUserInfoID(int appUserInfoID){
		open(secretKey);
		GroupMessageUserInfo groupMessageUserInfo = null;
		String selectQuery = "SELECT * FROM group_message_user_info" + " WHERE AppUserInfoID = " + appUserInfoID;
        Cursor cursor = mSqLiteDatabase.rawQuery(selectQuery, null);
        // If several rows share the AppUserInfoID, each pass overwrites the object, so the last
        // row read is returned; with no row the loop never runs and the null set above comes back.
        if (cursor.moveToFirst() ) {
            do {
            	String chineseName = cursor.getString(cursor.getColumnIndex("ChineseName"));
                String englishName = cursor.getString(cursor.getColumnIndex("EnglishName"));
                int intranetUserID = cursor.getInt(cursor.getColumnIndex("IntranetUserID"));
                String schoolCode = cursor.getString(cursor.getColumnIndex("SchoolCode"));
                String recordType = cursor.getString(cursor.getColumnIndex("RecordType"));
                int appParentID = cursor.getInt(cursor.getColumnIndex("AppParentID"));
                
                // The id passed in is used rather than read from the row, since the WHERE clause
                // makes the two equal.
                groupMessageUserInfo = new GroupMessageUserInfo(appUserInfoID, chineseName, englishName, intranetUserID, recordType, appParentID, schoolCode);
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return groupMessageUserInfo;
	}
	
	/**
	 * get a group_message_user_info by AppParentID
	 * @param appParentID the AppParentID searched
	 * @return data found, return GroupMessageUserInfo, otherwise, return NULL
	 */
	public GroupMessageUserInfo getUserInfoByAppParentID(int appParentID){
		open(secretKey);
		GroupMessageUserInfo groupMessageUserInfo = null;
		String selectQuery = "SELECT * FROM group_message_user_info" + " WHERE AppParentID = " + appParentID;
        Cursor cursor = mSqLiteDatabase.rawQuery(selectQuery, null);
        // Same last-row-wins rule: if two rows carry this AppParentID, the one the cursor yields
        // second is returned.
        if (cursor.moveToFirst() ) {
            do {
            	int tempUserInfoID = cursor.getInt(cursor.getColumnIndex("AppUserInfoID"));
            	String chineseName = cursor.getString(cursor.getColumnIndex("ChineseName"));
                String englishName = cursor.getString(cursor.getColumnIndex("EnglishName"));
                int intranetUserID = cursor.getInt(cursor.getColumnIndex("IntranetUserID"));
                String schoolCode = cursor.getString(cursor.getColumnIndex("SchoolCode"));
                String recordType = cursor.getString(cursor.getColumnIndex("RecordType"));
                
                // appParentID comes from the argument, while AppUserInfoID is read from the row
                // because it is not part of the filter.
                groupMessageUserInfo = new GroupMessageUserInfo(tempUserInfoID, chineseName, englishName, intranetUserID, recordType, appParentID, schoolCode);
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return groupMessageUserInfo;
	}
	
	/**
	 * get a group_message_user_info by IntranetUserID and SchoolCode
	 * @param IntranetUserID the UserId=xxx in intranet
	 * @param SchoolCode the school code for intranet
	 * @return data found, return GroupMessageUserInfo, otherwise, return NULL
	 */
	public GroupMessageUserInfo getUserInfoByIntranetUserIDAndSchoolCode(int IntranetUserID, String SchoolCode){
		open(secretKey);
		GroupMessageUserInfo groupMessageUserInfo = null;
		// IntranetUserID is written into the text as a quoted literal, while SchoolCode is bound
		// through the "?" placeholder.
		String selectQuery = "SELECT * FROM group_message_user_info" + " WHERE IntranetUserID = '" + IntranetUserID + "' AND SchoolCode = ?";
        // String.valueOf on a null school code yields the text "null", so a null argument matches
        // only rows whose SchoolCode is that text.
        Cursor cursor = mSqLiteDatabase.rawQuery(selectQuery, new String[]{String.valueOf(SchoolCode)});
        if (cursor.moveToFirst() ) {
            do {
            	int tempUserInfoID = cursor.getInt(cursor.getColumnIndex("AppUserInfoID"));
            	String chineseName = cursor.getString(cursor.getColumnIndex("ChineseName"));
                String englishName = cursor.getString(cursor.getColumnIndex("EnglishName"));
                String recordType = cursor.getString(cursor.getColumnIndex("RecordType"));
                int appParentID = cursor.getInt(cursor.getColumnIndex("AppParentID"));
                
                groupMessageUserInfo = new GroupMessageUserInfo(tempUserInfoID, chineseName, englishName, IntranetUserID, recordType, appParentID, SchoolCode);
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return groupMessageUserInfo;
	}
	
	/**
	 * Add user infos into database
	 */
	public void addUserInfos(ArrayList<GroupMessageUserInfo> newData){
		open(secretKey);
		// AppUserInfoID is not in the column list, so any ids already held by the objects are not
		// written.
		String sql = "Insert into group_message_user_info (ChineseName, EnglishName, IntranetUserID, RecordType, AppParentID, SchoolCode) values ";
		Iterator<GroupMessageUserInfo> it = newData.iterator();
		long counter = newData.size();
		int loopNum = 0;

		// Builds one multi-row VALUES list. For three items the result is "(...),(...),(...)",
		// because a comma follows a tuple only while loopNum is below the list size, which leaves
		// none after the last.
		while (it.hasNext()) {
			GroupMessageUserInfo data = it.next();
			loopNum++;
			// The four text fields pass through GlobalFunction.getSafeSqlValue and sit inside
			// single quotes; IntranetUserID and AppParentID are written bare as numbers.
			sql += "('" + GlobalFunction.getSafeSqlValue(data.getChineseName()) + "','" + GlobalFunction.getSafeSqlValue(data.getEnglishName()) + "',"+data.getIntranetUserID()+",'"+GlobalFunction.getSafeSqlValue(data.getRecordType())+"',"+data.getAppParentID()+",'"+GlobalFunction.getSafeSqlValue(data.getSchoolCode())+"')" ;
			
			if (loopNum < counter) {
				sql += ",";
			}
		}
		// The statement is logged even when the list is empty and nothing will run.
		GlobalFunction.showLog("i", "addUserInfos_SQL", sql);
		// An empty list would leave "values " with nothing after it, so execution is skipped; the
		// database is still opened and closed.
		if(counter > 0){
			mSqLiteDatabase.execSQL(sql);
		}
		close();
	}
	
	/**
	 * Add user info into database
	 * @return the new AppUserInfoID
	 */
	public int addUserInfo(GroupMessageUserInfo data){
		open(secretKey);
		int returnID = 0;
		
		ContentValues initialValues = new ContentValues();
        initialValues.put("ChineseName", data.getChineseName());
        initialValues.put("EnglishName", data.getEnglishName());
        initialValues.put("IntranetUserID", data.getIntranetUserID());
        initialValues.put("RecordType", data.getRecordType());
        initialValues.put("AppParentID", data.getAppParentID());
        initialValues.put("SchoolCode", data.getSchoolCode());
        
        // insertOrThrow returns the new row id as a long and throws SQLException on failure
        // instead of returning -1; the int cast keeps only the low 32 bits for ids above
        // Integer.MAX_VALUE.
        returnID = (int)mSqLiteDatabase.insertOrThrow("group_message_user_info", null, initialValues);
        close();
		return returnID;
	}
	
	/**
	 * update a group_message_user_info by AppUserInfoID
	 * @param data the user info to update, matched by its AppUserInfoID
	 */
	public void updateUserInfo(GroupMessageUserInfo data){
		open(secretKey);
		
		// REPLACE first deletes any row that clashes on a unique key and then inserts, so a row is
		// written even when none with this AppUserInfoID existed before. Values are bound in the
		// same order as the listed columns.
		mSqLiteDatabase.execSQL("replace into group_message_user_info(AppUserInfoID, ChineseName, EnglishName, IntranetUserID, RecordType, AppParentID, SchoolCode) values(?,?,?,?,?,?,?)", 
		new Object[]{data.getAppUserInfoID(),
		data.getChineseName(),
		data.getEnglishName(),
		data.getIntranetUserID(),
		data.getRecordType(),
		data.getAppParentID(),
		data.getSchoolCode()});
		// Only the id and Chinese name are logged, after the statement has run.
		GlobalFunction.showLog("i", "updateUserInfo_sql", data.getAppUserInfoID()+": "+data.getChineseName());
		
		close();
	}
	
	/**
	 * get all user info in the database
	 * @return ArrayList of GroupMessageUserInfo
	 */
	public ArrayList<GroupMessageUserInfo> getAllUserInfos(){
		open(secretKey);
		ArrayList<GroupMessageUserInfo> userInfos = new ArrayList<GroupMessageUserInfo>();
		
		String selectQuery = "SELECT * FROM group_message_user_info";
        Cursor cursor = mSqLiteDatabase.rawQuery(selectQuery, null);
        
        // Returns an empty list, never null, when the table has no rows.
        if (cursor.moveToFirst()) {
            do {
            	int tempUserInfoID = cursor.getInt(cursor.getColumnIndex("AppUserInfoID"));
            	String chineseName = cursor.getString(cursor.getColumnIndex("ChineseName"));
                String englishName = cursor.getString(cursor.getColumnIndex("EnglishName"));
                int intranetUserID = cursor.getInt(cursor.getColumnIndex("IntranetUserID"));
                String recordType = cursor.getString(cursor.getColumnIndex("RecordType"));
                int appParentID = cursor.getInt(cursor.getColumnIndex("AppParentID"));
                String schoolCode = cursor.getString(cursor.getColumnIndex("SchoolCode"));
                
                GroupMessageUserInfo groupMessageUserInfo = new GroupMessageUserInfo(tempUserInfoID, chineseName, englishName, intranetUserID, recordType, appParentID, schoolCode);
                userInfos.add(groupMessageUserInfo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();
        
		return userInfos;
	}
	
	/**
	 * get all message_group by SchoolCode and AppUserInfoID, order by LatestMessageDate descendant
	 * @return all the matched MessageGroup
	 */
	public ArrayList<MessageGroup> getAllMessageGroups(String schoolCode, int appUserInfoID){
		open(secretKey);
		ArrayList<MessageGroup> messageGroups = new ArrayList<MessageGroup>();
		// strftime('%s', ...) turns the stored "yyyy-MM-dd HH:mm:ss" text into Unix seconds, so
		// rows sort by time, newest first. A LatestMessageDate stored as "" by dateToString gives
		// NULL, which SQLite places after every other value in DESC order.
		String selectQuery = "SELECT * FROM message_group WHERE SchoolCode = ? AND AppUserInfoID = '" + appUserInfoID + "' ORDER BY strftime('%s', LatestMessageDate) DESC" ;
		GlobalFunction.showLog("i", "getAllMessageGroups", selectQuery);
		// Only schoolCode is bound; appUserInfoID is already in the text, and a null schoolCode
		// binds the text "null".
		Cursor cursor = mSqLiteDatabase.rawQuery(selectQuery, new String[]{String.valueOf(schoolCode)});
		
		if (cursor.moveToFirst() ) {
            do {
            	int appMessageGroupID = cursor.getInt(cursor.getColumnIndex("AppMessageGroupID"));
            	String groupChineseName = cursor.getString(cursor.getColumnIndex("GroupChineseName"));
                String groupEnglishName = cursor.getString(cursor.getColumnIndex("GroupEnglishName"));
                int groupID = cursor.getInt(cursor.getColumnIndex("GroupID"));
                String tempLatestMessageDate = cursor.getString(cursor.getColumnIndex("LatestMessageDate"));
                // A date stored as "" fails to parse, so stringToDate returns null and the group
                // is built with a null date.
                Date latestMessageDate = stringToDate(tempLatestMessageDate);
                
                // schoolCode and appUserInfoID come from the arguments, which the WHERE clause
                // makes equal to the row values.
                MessageGroup messageGroup = new MessageGroup(appMessageGroupID, groupChineseName, groupEnglishName, groupID, latestMessageDate, appUserInfoID, schoolCode);
                messageGroups.add(messageGroup);
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return messageGroups;
	}
	
	/**
	 * get message_group by GroupID, SchoolCode and AppUserInfoID
	 * @return MessageGroup
	 */
	public MessageGroup getMessageGroup(int groupID, String schoolCode, int appUserInfoID){
		open(secretKey);
		MessageGroup messageGroup = null;
		// groupID and appUserInfoID go into the text as quoted literals and only schoolCode is
		// bound; the last matching row wins and null is returned when none match.
		String selectQuery = "SELECT * FROM message_group WHERE GroupID = '" + groupID + "' AND SchoolCode = ? AND AppUserInfoID = '" + appUserInfoID + "'" ;
		Cursor cursor = mSqLiteDatabase.rawQuery(selectQuery, new String[]{String.valueOf(schoolCode)});
		
		if (cursor.moveToFirst() ) {
            do {
            	int appMessageGroupID = cursor.getInt(cursor.getColumnIndex("AppMessageGroupID"));
            	String groupChineseName = cursor.getString(cursor.getColumnIndex("GroupChineseName"));
                String groupEnglishName = cursor.getString(cursor.getColumnIndex("GroupEnglishName"));
                String tempLatestMessageDate = cursor.getString(cursor.getColumnIndex("LatestMessageDate"));
                Date latestMessageDate = stringToDate(tempLatestMessageDate);
                
                messageGroup = new MessageGroup(appMessageGroupID, groupChineseName, groupEnglishName, groupID, latestMessageDate, appUserInfoID, schoolCode);
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return messageGroup;
	}
	
	/**
	 * get a message_group by AppMessageGroupID
	 * @return MessageGroup
	 */
	public MessageGroup getMessageGroup(int appMessageGroupID){
		open(secretKey);
		MessageGroup messageGroup = null;
		String selectQuery = "SELECT * FROM message_group WHERE AppMessageGroupID = '" + appMessageGroupID +"'" ;
		Cursor cursor = mSqLiteDatabase.rawQuery(selectQuery, null);
		
		// Unlike the three-argument overload, AppUserInfoID and SchoolCode are read from the row
		// here, since only the local id is known.
		if (cursor.moveToFirst() ) {
            do {
            	String groupChineseName = cursor.getString(cursor.getColumnIndex("GroupChineseName"));
                String groupEnglishName = cursor.getString(cursor.getColumnIndex("GroupEnglishName"));
                int groupID = cursor.getInt(cursor.getColumnIndex("GroupID"));
                String tempLatestMessageDate = cursor.getString(cursor.getColumnIndex("LatestMessageDate"));
                Date latestMessageDate = stringToDate(tempLatestMessageDate);
                int appUserInfoID = cursor.getInt(cursor.getColumnIndex("AppUserInfoID"));
                String schoolCode = cursor.getString(cursor.getColumnIndex("SchoolCode"));
                
                messageGroup = new MessageGroup(appMessageGroupID, groupChineseName, groupEnglishName, groupID, latestMessageDate, appUserInfoID, schoolCode);
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return messageGroup;
	}
	
	/**
	 * add a new message group into database
	 * @return the new AppMessageGroupID
	 */
	public int addMessageGroup(MessageGroup messageGroup) {
		open(secretKey);
		int returnID = 0;
		
		ContentValues initialValues = new ContentValues();
        initialValues.put("GroupChineseName", messageGroup.getGroupChineseName());
        initialValues.put("GroupEnglishName", messageGroup.getGroupEnglishName());
        initialValues.put("GroupID", messageGroup.getGroupID());
        // A null LatestMessageDate is stored as "", which getAllMessageGroups sorts last and
        // stringToDate reads back as null.
        initialValues.put("LatestMessageDate", dateToString(messageGroup.getLatestMessageDate()));
        initialValues.put("AppUserInfoID", messageGroup.getAppUserInfoID());
        initialValues.put("SchoolCode", messageGroup.getSchoolCode());
        
        // Throws SQLException if the insert fails; the row id is cast to int as in addUserInfo.
        returnID = (int)mSqLiteDatabase.insertOrThrow("message_group", null, initialValues);
        close();
		return returnID;
	}
	
	/**
	 * update a message group
	 */
	public void updateMessageGroup(MessageGroup messageGroup) {
		open(secretKey);
		ContentValues args = new ContentValues();
		
		args.put("GroupChineseName", messageGroup.getGroupChineseName());
        args.put("GroupEnglishName", messageGroup.getGroupEnglishName());
        args.put("GroupID", messageGroup.getGroupID());
        args.put("LatestMessageDate", dateToString(messageGroup.getLatestMessageDate()));
        args.put("AppUserInfoID", messageGroup.getAppUserInfoID());
        args.put("SchoolCode", messageGroup.getSchoolCode());
        
		// Every column, including AppUserInfoID and SchoolCode, is overwritten from the object,
		// matched by AppMessageGroupID bound as text; if no row has that id, no row changes.
		mSqLiteDatabase.update("message_group", args, "AppMessageGroupID = ?", new String[]{""+messageGroup.getAppMessageGroupID()});
		close();
	}
	
	/**
	 * remove not exists groups
	 */
	public void removeNotExistGroups(ArrayList<Integer> existingAppMessageGroupIDs){
		open(secretKey);
		// The delete has no user or school condition, so any message_group row whose id is missing
		// from the list is removed, whoever it belongs to.
		String sql = "delete from message_group where AppMessageGroupID NOT IN (";
		Iterator<Integer> it = existingAppMessageGroupIDs.iterator();
		long counter = existingAppMessageGroupIDs.size();
		int loopNum = 0;

		// For the list [3, 7] the statement ends "NOT IN ('3','7')". An empty list gives "NOT IN
		// ()", which SQLite accepts and which is true for every row, so all message groups are
		// deleted.
		while (it.hasNext()) {
			int id = it.next();
			loopNum++;
			sql += "'"+id+"'";
			
			if (loopNum < counter) {
				sql += ",";
			}
		}
		sql += ")";
		GlobalFunction.showLog("i", "removeNotExistGroups", sql);
		mSqLiteDatabase.execSQL(sql);
		close();
	}
	
	/**
	 * get all group_member by AppMessageGroupID, order by MemberType ascendant
	 * @return all the matched GroupMember
	 */
	public ArrayList<GroupMember> getAllGroupMembers(int appMessageGroupID){
		open(secretKey);
		ArrayList<GroupMember> groupMembers = new ArrayList<GroupMember>();
		
		// MemberType is read as a string, so the ascending order follows SQLite's comparison of
		// the stored values.
		String selectQuery = "SELECT * FROM group_member WHERE AppMessageGroupID = '" + appMessageGroupID + "' ORDER BY MemberType ASC";
		Cursor cursor = mSqLiteDatabase.rawQuery(selectQuery, null);
		
		if (cursor.moveToFirst() ) {
            do {
            	int appGroupMemberID = cursor.getInt(cursor.getColumnIndex("AppGroupMemberID"));
                String memberType = cursor.getString(cursor.getColumnIndex("MemberType"));
                int appUserInfoID = cursor.getInt(cursor.getColumnIndex("AppUserInfoID"));
                
                GroupMember groupMember = new GroupMember(appGroupMemberID, memberType, appUserInfoID, appMessageGroupID);
                groupMembers.add(groupMember);
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();
        
        // The query is logged after the connection is closed, with the group id added to the tag.
        GlobalFunction.showLog("i", "getAllGroupMembers_"+appMessageGroupID, selectQuery);
		
		return groupMembers;
	}
	
	/**
	 * get a group_member by AppMessageGroupID and AppUserInfoID
	 * @return GroupMember
	 */
	public GroupMember getGroupMember(int appMessageGroupID, int appUserInfoID){
		open(secretKey);
		GroupMember groupMember = null;
		
		// Both ids are quoted literals; the last matching row wins and null is returned when there
		// is no match.
		String selectQuery = "SELECT * FROM group_member WHERE AppMessageGroupID = '" + appMessageGroupID + "' AND AppUserInfoID = '" + appUserInfoID + "'";
		Cursor cursor = mSqLiteDatabase.rawQuery(selectQuery, null);
		
		if (cursor.moveToFirst() ) {
            do {
            	int appGroupMemberID = cursor.getInt(cursor.getColumnIndex("AppGroupMemberID"));
                String memberType = cursor.getString(cursor.getColumnIndex("MemberType"));
                
                groupMember = new GroupMember(appGroupMemberID, memberType, appUserInfoID, appMessageGroupID);
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();
		return groupMember;
	}
	
	/**
	 * get a group_member by AppGroupMemberID
	 * @return GroupMember
	 */
	public GroupMember getGroupMember(int appGroupMemberID){
		open(secretKey);
		GroupMember groupMember = null;
		
		// Only the member id is known, so MemberType, AppUserInfoID and AppMessageGroupID are all
		// read from the row.
		String selectQuery = "SELECT * FROM group_member WHERE AppGroupMemberID = '" + appGroupMemberID + "'";
		Cursor cursor = mSqLiteDatabase.rawQuery(selectQuery, null);
		
		if (cursor.moveToFirst() ) {
            do {
                String memberType = cursor.getString(cursor.getColumnIndex("MemberType"));
                int appUserInfoID = cursor.getInt(cursor.getColumnIndex("AppUserInfoID"));
                int appMessageGroupID = cursor.getInt(cursor.getColumnIndex("AppMessageGroupID"));
                
                groupMember = new GroupMember(appGroupMemberID, memberType, appUserInfoID, appMessageGroupID);
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();
		return groupMember;
	}
	
	/**
	 * add a new group member into database
	 * @return the new AppGroupMemberID
	 */
	public int addGroupMember(GroupMember groupMember) {
		open(secretKey);
		int returnID = 0;
		
		ContentValues initialValues = new ContentValues();
        initialValues.put("MemberType", groupMember.getMemberType());
        initialValues.put("AppUserInfoID", groupMember.getAppUserInfoID());
        initialValues.put("AppMessageGroupID", groupMember.getAppMessageGroupID());
        
        // Throws SQLException on failure; the returned row id is cast to int.
        returnID = (int)mSqLiteDatabase.insertOrThrow("group_member", null, initialValues);
        close();
		return returnID;
	}
	
	/**
	 * update a group member
	 */
	public void updateGroupMember(GroupMember groupMember) {
		open(secretKey);
		ContentValues args = new ContentValues();
		
		args.put("MemberType", groupMember.getMemberType());
        args.put("AppUserInfoID", groupMember.getAppUserInfoID());
        args.put("AppMessageGroupID", groupMember.getAppMessageGroupID());
        
		// All three columns are overwritten from the object, matched by AppGroupMemberID; no row
		// changes if that id is absent.
		mSqLiteDatabase.update("group_member", args, "AppGroupMemberID = ?", new String[]{""+groupMember.getAppGroupMemberID()});
		close();
	}
	
	/**
	 * remove not exists group members in a group
	 */
	public void removeNotExistGroupMembersInGroup(ArrayList<Integer> existingAppGroupMemberIDs, int appMessageGroupID){
		open(secretKey);
		// Deletion is limited to one group: ids [5] with group 2 remove every member of group 2
		// except member 5. An empty list yields "NOT IN ()" and removes every member of that
		// group.
		String sql = "delete from group_member where AppMessageGroupID = '"+appMessageGroupID+"' AND AppGroupMemberID NOT IN (";
		Iterator<Integer> it = existingAppGroupMemberIDs.iterator();
		long counter = existingAppGroupMemberIDs.size();
		int loopNum = 0;

		while (it.hasNext()) {
			int id = it.next();
			loopNum++;
			sql += "'"+id+"'";
			
			if (loopNum < counter) {
				sql += ",";
			}
		}
		sql += ")";
		GlobalFunction.showLog("i", "removeNotExistGroupMembers", sql);
		mSqLiteDatabase.execSQL(sql);
		close();
	}
	
	/**
	 * Deletes the group_member row matching the member's AppGroupMemberID; no other field of the
	 * passed object is used.
	 */
	public void removeGroupMember(GroupMember member){
		open(secretKey);
		String sql = "delete from group_member where AppGroupMemberID = '"+member.getAppGroupMemberID()+"'";
		mSqLiteDatabase.execSQL(sql);
		
		close();
	}
	
	/**
	 * Returns every message of the group. There is no ORDER BY, so the list order is whatever
	 * SQLite yields; the list is empty when the group has no messages.
	 */
	public ArrayList<GroupMessage> getAllGroupMessages(int appMessageGroupID){
		open(secretKey);
		ArrayList<GroupMessage> groupMessages = new ArrayList<GroupMessage>();
		String selectQuery = "SELECT * FROM group_message" + " WHERE AppMessageGroupID = '" + appMessageGroupID + "'";
		Cursor cursor = mSqLiteDatabase.rawQuery(selectQuery, null);
		
		if (cursor.moveToFirst() ) {
            do {
            	int appGroupMessageID = cursor.getInt(cursor.getColumnIndex("AppGroupMessageID"));
                int messageID = cursor.getInt(cursor.getColumnIndex("MessageID"));
                String messageContent = cursor.getString(cursor.getColumnIndex("MessageContent"));
                int readStatus = cursor.getInt(cursor.getColumnIndex("ReadStatus"));
                String recordType = cursor.getString(cursor.getColumnIndex("RecordType"));
                String tempDateInput = cursor.getString(cursor.getColumnIndex("dateInput"));
                Date dateInput = stringToDate(tempDateInput);
                int senderAppMemberID = cursor.getInt(cursor.getColumnIndex("SenderAppMemberID"));
                
                GroupMessage groupMessage = new GroupMessage(appGroupMessageID, messageID, messageContent, readStatus, recordType, dateInput, senderAppMemberID, appMessageGroupID);
                groupMessages.add(groupMessage);	
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();
        
		return groupMessages;
	}
	
	/**
	 * Returns only messages whose MessageID is above inputMessageID, lowest first. For stored
	 * MessageIDs 4, 6 and 9 and an input of 5, the list holds 6 then 9.
	 */
	public ArrayList<GroupMessage> getGroupMessagesAfterMessageID(int appMessageGroupID, int inputMessageID){
		open(secretKey);
		ArrayList<GroupMessage> groupMessages = new ArrayList<GroupMessage>();
		String selectQuery = "SELECT * FROM group_message" + " WHERE AppMessageGroupID = '" + appMessageGroupID + "' AND MessageID > '" + inputMessageID + "' ORDER BY MessageID ASC";
		Cursor cursor = mSqLiteDatabase.rawQuery(selectQuery, null);
		
		if (cursor.moveToFirst() ) {
            do {
            	int appGroupMessageID = cursor.getInt(cursor.getColumnIndex("AppGroupMessageID"));
                int messageID = cursor.getInt(cursor.getColumnIndex("MessageID"));
                String messageContent = cursor.getString(cursor.getColumnIndex("MessageContent"));
                int readStatus = cursor.getInt(cursor.getColumnIndex("ReadStatus"));
                String recordType = cursor.getString(cursor.getColumnIndex("RecordType"));
                String tempDateInput = cursor.getString(cursor.getColumnIndex("dateInput"));
                Date dateInput = stringToDate(tempDateInput);
                int senderAppMemberID = cursor.getInt(cursor.getColumnIndex("SenderAppMemberID"));
                
                GroupMessage groupMessage = new GroupMessage(appGroupMessageID, messageID, messageContent, readStatus, recordType, dateInput, senderAppMemberID, appMessageGroupID);
                groupMessages.add(groupMessage);	
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();
        
		return groupMessages;
	}
	
	/**
	 * Looks up by the group-scoped MessageID rather than the local row id; if several rows match,
	 * the last one read is returned, and null when none do.
	 */
	public GroupMessage getGroupMessage(int appMessageGroupID, int MessageID){
		open(secretKey);
		GroupMessage groupMessage = null;
		String selectQuery = "SELECT * FROM group_message" + " WHERE AppMessageGroupID = '" + appMessageGroupID + "' AND MessageID = '" + MessageID + "'";
		Cursor cursor = mSqLiteDatabase.rawQuery(selectQuery, null);
		
		if (cursor.moveToFirst() ) {
            do {
            	int appGroupMessageID = cursor.getInt(cursor.getColumnIndex("AppGroupMessageID"));
                String messageContent = cursor.getString(cursor.getColumnIndex("MessageContent"));
                int readStatus = cursor.getInt(cursor.getColumnIndex("ReadStatus"));
                String recordType = cursor.getString(cursor.getColumnIndex("RecordType"));
                String tempDateInput = cursor.getString(cursor.getColumnIndex("dateInput"));
                Date dateInput = stringToDate(tempDateInput);
                int senderAppMemberID = cursor.getInt(cursor.getColumnIndex("SenderAppMemberID"));
                
                // MessageID and appMessageGroupID come from the arguments, which the WHERE clause
                // makes equal to the row values.
                groupMessage = new GroupMessage(appGroupMessageID, MessageID, messageContent, readStatus, recordType, dateInput, senderAppMemberID, appMessageGroupID);
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();

		return groupMessage;
	}

	/**
	 * Looks up by the local AppGroupMessageID and reads every other field, including the group id,
	 * from the row.
	 */
	public GroupMessage getGroupMessage(int appGroupMessageID){
		open(secretKey);
		GroupMessage groupMessage = null;
		String selectQuery = "SELECT * FROM group_message" + " WHERE AppGroupMessageID = '" + appGroupMessageID + "'" ;
		Cursor cursor = mSqLiteDatabase.rawQuery(selectQuery, null);
		
		if (cursor.moveToFirst() ) {
            do {
            	int messageID = cursor.getInt(cursor.getColumnIndex("MessageID"));
                String messageContent = cursor.getString(cursor.getColumnIndex("MessageContent"));
                int readStatus = cursor.getInt(cursor.getColumnIndex("ReadStatus"));
                String recordType = cursor.getString(cursor.getColumnIndex("RecordType"));
                String tempDateInput = cursor.getString(cursor.getColumnIndex("dateInput"));
                Date dateInput = stringToDate(tempDateInput);
                int senderAppMemberID = cursor.getInt(cursor.getColumnIndex("SenderAppMemberID"));
                int appMessageGroupID = cursor.getInt(cursor.getColumnIndex("AppMessageGroupID"));
                
                groupMessage = new GroupMessage(appGroupMessageID, messageID, messageContent, readStatus, recordType, dateInput, senderAppMemberID, appMessageGroupID);
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();

		return groupMessage;
	}
	
	/**
	 * Get all group_message by appMessageGroupID, order by appGroupMessageID ascendant.
	 * @return ArrayList<GroupMessage>
	 */
	public ArrayList<GroupMessage> getGroupMessagesInGroup(int appMessageGroupID){
		open(secretKey);
		ArrayList<GroupMessage> groupMessages = new ArrayList<GroupMessage>();
		// Ordered by AppGroupMessageID rather than MessageID, so the list follows local row id
		// order.
		String selectQuery = "SELECT * FROM group_message" + " WHERE AppMessageGroupID = '" + appMessageGroupID + "' ORDER BY AppGroupMessageID ASC" ;
		Cursor cursor = mSqLiteDatabase.rawQuery(selectQuery, null);
		
		if (cursor.moveToFirst() ) {
            do {
            	int appGroupMessageID = cursor.getInt(cursor.getColumnIndex("AppGroupMessageID"));
                int messageID = cursor.getInt(cursor.getColumnIndex("MessageID"));
                String messageContent = cursor.getString(cursor.getColumnIndex("MessageContent"));
                int readStatus = cursor.getInt(cursor.getColumnIndex("ReadStatus"));
                String recordType = cursor.getString(cursor.getColumnIndex("RecordType"));
                String tempDateInput = cursor.getString(cursor.getColumnIndex("dateInput"));
                Date dateInput = stringToDate(tempDateInput);
                int senderAppMemberID = cursor.getInt(cursor.getColumnIndex("SenderAppMemberID"));
                
                GroupMessage groupMessage = new GroupMessage(appGroupMessageID, messageID, messageContent, readStatus, recordType, dateInput, senderAppMemberID, appMessageGroupID);
                groupMessages.add(groupMessage);
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();
        
		return groupMessages;
	}
	
	/**
	 * Get up to number group_message of appMessageGroupID with a lower MessageID than targetMessageID,
	 * queried in descending order of AppGroupMessageID and returned in ascending order
	 * 
	 * @param appMessageGroupID Get message for the GROUP
	 * @param targetMessageID messages must have a lower MessageID; 0 means no MessageID limit
	 * @param number need to get how many message at once
	 * @return ArrayList<GroupMessage> the recordset
	 */
	public ArrayList<GroupMessage> getGroupMessagesInGroupBeforeTargetMessageId(int appMessageGroupID, int targetMessageID, int number){
		open(secretKey);
		ArrayList<GroupMessage> groupMessages = new ArrayList<GroupMessage>();
		String selectQuery;
		
		// A target of 0 drops the MessageID filter and takes the newest rows of the group.
		if(targetMessageID == 0){
			selectQuery = "SELECT * FROM group_message" + " WHERE AppMessageGroupID = '" + appMessageGroupID + "' ORDER BY AppGroupMessageID DESC limit " + number;
		}else{
			// The filter is on MessageID, but the order and LIMIT use AppGroupMessageID. number is
			// appended as written, so 0 returns no rows and, in SQLite, a negative limit means no
			// limit.
			selectQuery = "SELECT * FROM group_message" + " WHERE AppMessageGroupID = '" + appMessageGroupID + "' AND MessageID < '" + targetMessageID + "' ORDER BY AppGroupMessageID DESC limit " + number;
		}
		
		Cursor cursor = mSqLiteDatabase.rawQuery(selectQuery, null);
		
		if (cursor.moveToFirst() ) {
            do {
            	int appGroupMessageID = cursor.getInt(cursor.getColumnIndex("AppGroupMessageID"));
                int messageID = cursor.getInt(cursor.getColumnIndex("MessageID"));
                String messageContent = cursor.getString(cursor.getColumnIndex("MessageContent"));
                int readStatus = cursor.getInt(cursor.getColumnIndex("ReadStatus"));
                String recordType = cursor.getString(cursor.getColumnIndex("RecordType"));
                String tempDateInput = cursor.getString(cursor.getColumnIndex("dateInput"));
                Date dateInput = stringToDate(tempDateInput);
                int senderAppMemberID = cursor.getInt(cursor.getColumnIndex("SenderAppMemberID"));
                
                GroupMessage groupMessage = new GroupMessage(appGroupMessageID, messageID, messageContent, readStatus, recordType, dateInput, senderAppMemberID, appMessageGroupID);
                // With AppGroupMessageIDs 1 to 10, a target of 0 and a number of 3, the cursor
                // yields 10, 9, 8, and inserting each at index 0 gives 8, 9, 10.
                groupMessages.add(0, groupMessage); // reverse into ascending order
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();
        
		return groupMessages;
	}
	
	/**
	 * Counts the group's messages whose ReadStatus is 0; updateGroupMessagesInGroupToRead sets
	 * that column to 1.
	 */
	public int getGroupMessageUnreadCountInGroup(int appMessageGroupID){
		open(secretKey);
		String selectQuery = "SELECT COUNT(*) FROM group_message" + " WHERE AppMessageGroupID = '" + appMessageGroupID + "' AND ReadStatus = '0'";
		SQLiteStatement statement = mSqLiteDatabase.compileStatement(selectQuery);
		int returnValue = 0;
		// COUNT(*) always yields exactly one row, so simpleQueryForLong always has a value, 0 for
		// an empty group. The statement is closed before the connection is.
		returnValue = (int) statement.simpleQueryForLong();
		statement.close();
		
		close();
		return returnValue;
	}
	
	/**
	 * Picks the message with the highest MessageID; LIMIT 1 means the loop runs at most once, and
	 * null comes back for an empty group.
	 */
	public GroupMessage getLatestGroupMessage(int appMessageGroupID){
		open(secretKey);
		GroupMessage groupMessage = null;
		String selectQuery = "SELECT * FROM group_message" + " WHERE AppMessageGroupID = '" + appMessageGroupID + "' ORDER BY MessageID DESC LIMIT 1" ;
		Cursor cursor = mSqLiteDatabase.rawQuery(selectQuery, null);
		
		if (cursor.moveToFirst() ) {
            do {
            	int appGroupMessageID = cursor.getInt(cursor.getColumnIndex("AppGroupMessageID"));
            	int messageID = cursor.getInt(cursor.getColumnIndex("MessageID"));
                String messageContent = cursor.getString(cursor.getColumnIndex("MessageContent"));
                int readStatus = cursor.getInt(cursor.getColumnIndex("ReadStatus"));
                String recordType = cursor.getString(cursor.getColumnIndex("RecordType"));
                String tempDateInput = cursor.getString(cursor.getColumnIndex("dateInput"));
                Date dateInput = stringToDate(tempDateInput);
                int senderAppMemberID = cursor.getInt(cursor.getColumnIndex("SenderAppMemberID"));
                
                groupMessage = new GroupMessage(appGroupMessageID, messageID, messageContent, readStatus, recordType, dateInput, senderAppMemberID, appMessageGroupID);
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();

		return groupMessage;
	}

	/**
	 * Deletes the single group_message row matching the message's AppGroupMessageID; no other
	 * field of the object is used.
	 */
	public void removeGroupMessage(GroupMessage message){
		open(secretKey);
		
		String sql = "delete from group_message where AppGroupMessageID = '"+message.getAppGroupMessageID()+"'";
		mSqLiteDatabase.execSQL(sql);
		
		close();
	}
	
	public int addGroupMessage(GroupMessage groupMessage) {
		open(secretKey);
		int returnID = 0;
		
		ContentValues initialValues = new ContentValues();
        initialValues.put("MessageID", groupMessage.getMessageID());
        initialValues.put("MessageContent", groupMessage.getMessageContent());
        initialValues.put("ReadStatus", groupMessage.getReadStatus());
        initialValues.put("RecordType", groupMessage.getRecordType());
        // The date is stored as "yyyy-MM-dd HH:mm:ss" text, or as "" when null. Milliseconds are
        // dropped, so a value read back can be up to a second earlier than the Date passed in.
        initialValues.put("dateInput", dateToString(groupMessage.getDateInput()));
        initialValues.put("SenderAppMemberID", groupMessage.getSenderAppMemberID());
        initialValues.put("AppMessageGroupID", groupMessage.getAppMessageGroupID());
        
        // Throws SQLException on failure; the returned row id is cast to int.
        returnID = (int)mSqLiteDatabase.insertOrThrow("group_message", null, initialValues);
        close();
		return returnID;
	}
	
	public void updateGroupMessage(GroupMessage groupMessage) {
		open(secretKey);
		ContentValues args = new ContentValues();
		
        args.put("MessageID", groupMessage.getMessageID());
        args.put("MessageContent", groupMessage.getMessageContent());
        args.put("ReadStatus", groupMessage.getReadStatus());
        args.put("RecordType", groupMessage.getRecordType());
        args.put("dateInput", dateToString(groupMessage.getDateInput()));
        args.put("SenderAppMemberID", groupMessage.getSenderAppMemberID());
        args.put("AppMessageGroupID", groupMessage.getAppMessageGroupID());
        
		// Every column, including ReadStatus and AppMessageGroupID, is overwritten from the
		// object, matched by AppGroupMessageID; no row changes if that id is absent.
		mSqLiteDatabase.update("group_message", args, "AppGroupMessageID = ?", new String[]{""+groupMessage.getAppGroupMessageID()});
		close();
	}
	
	public void updateGroupMessagesInGroupToRead(int appMessageGroupID){
		open(secretKey);
		ContentValues args = new ContentValues();
		args.put("ReadStatus", 1);
		// One UPDATE sets ReadStatus to 1 on every message in the group, whatever its earlier
		// value, so the unread count for the group becomes 0.
		mSqLiteDatabase.update("group_message", args, "AppMessageGroupID = ?", new String[]{""+appMessageGroupID});
		close();
	}
	
	/**
	 * Inserts one attachment row linking a file path to a message; the row id is returned cast to
	 * int, and SQLException is thrown on failure.
	 */
	public int addAttachment(String filePath, int appGroupMessageID){
		open(secretKey);
		int returnID = 0;
		
		ContentValues initialValues = new ContentValues();
        initialValues.put("FilePath", filePath);
        initialValues.put("AppGroupMessageID", appGroupMessageID);
        
        returnID = (int)mSqLiteDatabase.insertOrThrow("group_message_attachment", null, initialValues);
        close();
		return returnID;
	}
	
	public void updateAttachment(String filePath, int appGroupMessageID){
		open(secretKey);
		ContentValues args = new ContentValues();

        args.put("FilePath", filePath);
        args.put("AppGroupMessageID", appGroupMessageID);
        
		// Only rows already present for appGroupMessageID change: if none exists, nothing is
		// inserted, and if several exist, all get the same path. The AppGroupMessageID written is
		// the same value used to match, so it stays as it was.
		mSqLiteDatabase.update("group_message_attachment", args, "AppGroupMessageID = ?", new String[]{""+appGroupMessageID});
		close();
	}
	
	public void deleteAttachment(int appGroupMessageID){
		open(secretKey);
		// Removes every attachment row of the message. The id is placed straight in the where
		// clause and no arguments are bound.
		mSqLiteDatabase.delete("group_message_attachment", "AppGroupMessageID = " + appGroupMessageID, null);
		close();
	}
	
	public String getAttachmentPath(int appGroupMessageID){
		open(secretKey);
		String filePath = null;
		
		String selectQuery = "SELECT * FROM group_message_attachment" + " WHERE AppGroupMessageID = '" + appGroupMessageID + "'";
		Cursor cursor = mSqLiteDatabase.rawQuery(selectQuery, null);
		
		// If a message has several attachment rows, the last one's path is returned; null is
		// returned when it has none.
		if (cursor.moveToFirst() ) {
            do {
            	filePath = cursor.getString(cursor.getColumnIndex("FilePath"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();
		
		return filePath;
	}
	
	public Date stringToDate(String tempDateString) {
		Date result = null;
		// A new SimpleDateFormat per call avoids sharing one instance, which is not thread-safe;
		// parsing uses the default time zone and locale.
		SimpleDateFormat tempSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			result = tempSimpleDateFormat.parse(tempDateString);
		} catch (ParseException e) {
			// An unparsable string, including the "" that dateToString writes for a null date,
			// prints the trace and returns null. Only ParseException is caught, so a null
			// argument, as getString returns for a NULL column, makes parse throw a
			// NullPointerException to the caller.
			e.printStackTrace();
		}
		return result;
	}
	
	public String dateToString(Date tempDate) {
		// A null date becomes "" rather than null, so the column receives an empty string instead
		// of SQL NULL.
		String result = "";
		if (tempDate != null) {
			// The pattern is the same one stringToDate parses, so the two round-trip at
			// whole-second precision.
			SimpleDateFormat tempSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			result = tempSimpleDateFormat.format(tempDate);
		}
		return result;
	}
}
