/*
 * Caches a student's digital channel data (categories, albums, photos and photo-type tags) in a
 * SQLCipher database and reads it back as model objects. Each public method opens the database
 * with the stored key through DatabaseManager's shared instance, runs its SQL and closes it again,
 * so no call depends on an earlier one leaving it open. Writers replace a student's rows in a
 * table: they delete by AppStudentID, then run a multi-row INSERT OR REPLACE, with photos sent in
 * batches of 50. Typed photo lists such as 'FavPhoto' take two steps: photo IDs come from
 * digital_channel_photo_type, then the matching photo rows are put back into that ID order.
 */
package com.ralravik.eclass.includes.database;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.SQLException;

import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.utils.DigitalChannelAlbum;
import com.ralravik.eclass.utils.DigitalChannelCategory;
import com.ralravik.eclass.utils.DigitalChannelPhoto;
import com.ralravik.eclass.utils.DigitalChannelPhotoType;
import com.ralravik.eclass.utils.Student;

import java.util.ArrayList;
import java.util.Iterator;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class DigitalChannelSQLiteHandler {

	SQLCipherOpenHelper mSqlCipherOpenHelper;
	private SQLiteDatabase mSqLiteDatabase;

	/**
	 * Read once when the handler is built; every public method here opens the database with this
	 * key rather than taking one from the caller.
	 */
	private String secretKey = MyApplication.getDbSecretKey();

	/**
	 * The SQLCipher native libraries are loaded before the open helper is created, and the helper
	 * is registered with DatabaseManager so that open() and close() can reach it through
	 * getInstance().
	 */
	public DigitalChannelSQLiteHandler(Context context) {
		SQLiteDatabase.loadLibs(context);
		mSqlCipherOpenHelper = new SQLCipherOpenHelper(context);
		DatabaseManager.initializeInstance(mSqlCipherOpenHelper);
	}

	/**
	 * Sets mSqLiteDatabase, which every query below uses, so each of them must run between this
	 * call and close().
	 */
	public void open(String secretKey) throws SQLException {
		mSqLiteDatabase = DatabaseManager.getInstance().openDatabase(secretKey);
	}

	public String getSecretKey(){
		return this.secretKey;
	}

	public void close() {
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Rows are cleared using the appStudentID parameter, but each inserted row takes AppStudentID
	 * from its own item, so the two should match for the clear to cover the new rows.
	 */
	public void addDigitalChannelCategorysWithSQLiteStatement(ArrayList<DigitalChannelCategory> digitalChannelCategorys, int appStudentID) {

		open(secretKey);

		// Runs on the handle opened just above; clearWithTableAndStudent does not open the
		// database itself.
		clearWithTableAndStudent("digital_channel_category",appStudentID);

		String sql = "Insert " +
				" or replace into " + "digital_channel_category" +
				"(CategoryID,DescriptionChi,DescriptionEn,NumOfAlbum,AppStudentID" +
				") values";
		Iterator<DigitalChannelCategory> it = digitalChannelCategorys.iterator();

		// The counter decides where commas go: with 3 items, counters 1 and 2 are below the size
		// and get a comma, and item 3 does not, giving "values(..),(..),(..)".
		int digitalChannelCategoryCounter = 0;
		long categorySize = digitalChannelCategorys.size();

		while(it.hasNext()) {
			DigitalChannelCategory digitalChannelCategory = it.next();

			digitalChannelCategoryCounter++;

			sql = sql+"("
					+"'"+GlobalFunction.getSafeSqlValue(digitalChannelCategory.getCategoryID())+"',"
					+"'"+GlobalFunction.getSafeSqlValue(digitalChannelCategory.getDescriptionChi())+"',"
					+"'"+GlobalFunction.getSafeSqlValue(digitalChannelCategory.getDescriptionEn())+"',"
					+digitalChannelCategory.getNumOfAlbum()+","
					+digitalChannelCategory.getAppStudentID()
					+")";
			if(digitalChannelCategoryCounter<categorySize)
			{sql = sql+",";}
		}

		// With an empty list the statement would end in "values" with no tuples, so nothing is
		// run, but the old rows have still been deleted.
		if(categorySize>0) {
			mSqLiteDatabase.execSQL(sql);
		}
		GlobalFunction.showLog("i", "outstandingDBMANAGER", "addDigitalChannelCategorysWithSQLiteStatement :"+sql);

		close();
	}

	/**
	 * Returns the student's categories in ascending AppDigitalChannelCategoryID order, or an empty
	 * list when there are none; text columns are decoded with decodeHtmlSpecialchars.
	 */
	public ArrayList<DigitalChannelCategory> getAllCategoryOfStuent(int appStudentID){

		open(secretKey);

		ArrayList<DigitalChannelCategory> digitalChannelCategorys = new ArrayList<DigitalChannelCategory>();

		String sql = "Select * from "+"digital_channel_category"+" where AppStudentID ="+appStudentID+
				" ORDER BY "+"AppDigitalChannelCategoryID"+" asc";

		Cursor cursor = mSqLiteDatabase.rawQuery(sql, null);
		DigitalChannelCategory tempDigitalChannelCategory;

		int appDigitalChannelCategoryID;
		String categoryID;
		String descriptionChi;
		String descriptionEn;
		int numOfAlbum;

		// moveToFirst is false on an empty result, which skips the do-while so it never reads a
		// row that isn't there.
		if (cursor.moveToFirst()) {
			do {

				appDigitalChannelCategoryID = cursor.getInt(cursor.getColumnIndex("AppDigitalChannelCategoryID"));
				categoryID = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("CategoryID")));
				descriptionChi = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("DescriptionChi")));
				descriptionEn = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("DescriptionEn")));
				numOfAlbum = cursor.getInt(cursor.getColumnIndex("NumOfAlbum"));

				// The student ID comes from the argument, not from the row, which the WHERE clause
				// has already limited to that student.
				tempDigitalChannelCategory = new DigitalChannelCategory(appDigitalChannelCategoryID, categoryID, descriptionChi, descriptionEn, numOfAlbum, appStudentID);
				digitalChannelCategorys.add(tempDigitalChannelCategory);
			} while (cursor.moveToNext());
		}

		cursor.close();

		close();
		return digitalChannelCategorys;

	}


	/**
	 * Works like the category writer: it deletes this student's album rows, then sends every album
	 * as one INSERT OR REPLACE, and runs nothing for an empty list.
	 */
	public void addDigitalChannelAlbumsWithSQLiteStatement(ArrayList<DigitalChannelAlbum> digitalChannelAlbums, int appStudentID) {

		open(secretKey);

		clearWithTableAndStudent("digital_channel_album",appStudentID);

		String sql = "Insert " +
				" or replace into " + "digital_channel_album" +"(" +
				"AlbumID" +","+
				"CategoryID" +","+
				"CoverPhotoPath" +","+
				"DateInput" +","+
				"Description" +","+
				"NumOfPhoto" +","+
				"Title" +","+
				"AppStudentID" +","+
				"IsUserReadable"
		+") values";

		Iterator<DigitalChannelAlbum> it = digitalChannelAlbums.iterator();

		int digitalChannelAlbumCounter = 0;
		long albumSize = digitalChannelAlbums.size();

		while(it.hasNext()) {
			DigitalChannelAlbum digitalChannelAlbum = it.next();

			digitalChannelAlbumCounter++;

			// AlbumID, NumOfPhoto, AppStudentID and IsUserReadable go in as bare numbers; the text
			// fields are passed through getSafeSqlValue and wrapped in single quotes.
			sql = sql+"("
					+digitalChannelAlbum.getAlbumID()+","
					+"'"+GlobalFunction.getSafeSqlValue(digitalChannelAlbum.getCategoryID())+"',"
					+"'"+GlobalFunction.getSafeSqlValue(digitalChannelAlbum.getCoverPhotoPath())+"',"
					+"'"+GlobalFunction.getSafeSqlValue(digitalChannelAlbum.getDateInput())+"',"
					+"'"+GlobalFunction.getSafeSqlValue(digitalChannelAlbum.getDescription())+"',"
					+digitalChannelAlbum.getNumOfPhoto()+","
					+"'"+GlobalFunction.getSafeSqlValue(digitalChannelAlbum.getTitle())+"',"
					+digitalChannelAlbum.getAppStudentID()+","
					+digitalChannelAlbum.getIsUserReadable()
					+")";
			if(digitalChannelAlbumCounter<albumSize)
			{sql = sql+",";}
		}

		if(albumSize>0) {
			mSqLiteDatabase.execSQL(sql);
		}
		close();
	}


	/**
	 * Filters are optional: albumID -1 leaves out the album condition, and a null categoryID
	 * leaves out the category condition, so (id, null, -1) returns every album of the student.
	 */
	public ArrayList<DigitalChannelAlbum> getAlbumOfStuent(int appStudentID, String categoryID, int albumID){

		open(secretKey);

		ArrayList<DigitalChannelAlbum> digitalChannelAlbums = new ArrayList<DigitalChannelAlbum>();

		String albumCond = "";
		String categoryCond = "";
		String[] selectionArgs = null;
		if(albumID != -1){
			albumCond =  " AND "+"AlbumID"+" = "+albumID;
		}
		// Only the category is bound through a "?" placeholder, so selectionArgs stays null unless
		// this branch adds the one argument.
		if(categoryID != null){
			categoryCond =  " AND "+"CategoryID"+" =?";
			selectionArgs = new String[]{categoryID};
		}
		String sql = "Select * from "+"digital_channel_album"+" where " +
				"AppStudentID"+" =" + appStudentID +
				albumCond+
				categoryCond+
				" ORDER BY "+"AppDigitalChannelAlbumID"+" asc";

		Cursor cursor = mSqLiteDatabase.rawQuery(sql, selectionArgs);
		DigitalChannelAlbum tempDigitalChannelAlbum;

		int appDigitalChannelAlbumID;
		int albumIDFromDb;
		String coverPhotoPath;
		String dateInput;
		String description;
		int numOfPhoto;
		String title;
		int isUserReadable;

		if (cursor.moveToFirst()) {
			do {

				appDigitalChannelAlbumID = cursor.getInt(cursor.getColumnIndex("AppDigitalChannelAlbumID"));
				albumIDFromDb = cursor.getInt(cursor.getColumnIndex("AlbumID"));
				coverPhotoPath = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("CoverPhotoPath")));
				dateInput = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("DateInput")));
				description = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("Description")));
				numOfPhoto = cursor.getInt(cursor.getColumnIndex("NumOfPhoto"));
				title = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("Title")));
				isUserReadable = cursor.getInt(cursor.getColumnIndex("IsUserReadable"));

				// The category comes from the row, so every album carries its own stored category.
				tempDigitalChannelAlbum = new DigitalChannelAlbum(appDigitalChannelAlbumID,albumIDFromDb, GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("CategoryID"))), coverPhotoPath, dateInput, description, numOfPhoto,title, appStudentID,
						isUserReadable

				);
				digitalChannelAlbums.add(tempDigitalChannelAlbum);
				GlobalFunction.showLog("i", "outstandingDBMANAGER", "appDigitalChannelAlbumID is :"+appDigitalChannelAlbumID+" and Title is:"+title);
			} while (cursor.moveToNext());
		}

		cursor.close();

		close();
		return digitalChannelAlbums;

	}

	/**
	 * Returns true if any stored row for this album and student has IsUserReadable equal to 1;
	 * when no row exists it returns false.
	 */
	public boolean isAlbumUserReadable(int albumID, int appStudentID){
		boolean isUserReadable = false;
		open(secretKey);

		String sql = "Select *"+
				" from "+"digital_channel_album"+" where " +
				"AppStudentID"+" =" + appStudentID +
				" AND "+"AlbumID"+" = "+albumID;

		GlobalFunction.showLog("i", "isAlbumUserReadable", "sql is:"+sql);
		Cursor cursor = mSqLiteDatabase.rawQuery(sql, null);

		int isReadable;

		if (cursor.moveToFirst()) {
			do {
				isReadable = cursor.getInt(cursor.getColumnIndex("IsUserReadable"));
				if(isReadable==1){
					isUserReadable = true;
				}
			} while (cursor.moveToNext());
		}
		cursor.close();

		close();

		return isUserReadable;

	}

	/**
	 * Deletes this student's photos, then inserts the list in INSERT OR REPLACE statements of up
	 * to 50 rows each, sharing sql_base and building a fresh value list per batch.
	 */
	public void addDigitalChannelPhotosWithSQLiteStatement(ArrayList<DigitalChannelPhoto> digitalChannelPhotos, int appStudentID) {

		open(secretKey);

		clearWithTableAndStudent("digital_channel_photo",appStudentID);

		String sql_base = "INSERT " +
				" or replace into "+"digital_channel_photo"+"("+
				"AlbumID"+","+
				"CommentTotal"+","+
				"FavoriteTotal"+","+
				"FilePath"+","+
				"OriginalFilePath"+","+
				"Description"+","+
				"PhotoID"+","+
				"Type"+","+
				"Title"+","+
				"ViewTotal"+","+
				"AppStudentID"+
				") values";
		// Collects the tuples of the current batch only; it is reset after each statement runs.
		String sql_value = "";
		String sql;

		Iterator<DigitalChannelPhoto> it = digitalChannelPhotos.iterator();

		int digitalChannelPhotoCounter = 0;
		long photoSize = digitalChannelPhotos.size();

		while(it.hasNext()) {
			DigitalChannelPhoto digitalChannelPhoto = it.next();

			digitalChannelPhotoCounter++;

			GlobalFunction.showLog("i", "getGetDigitalChannelPhotoList","appStudentID is:"+appStudentID+" albumID is:"+digitalChannelPhoto.getAlbumID());

			sql_value = sql_value+"("
					+digitalChannelPhoto.getAlbumID()+","
					+digitalChannelPhoto.getCommentTotal()+","
					+digitalChannelPhoto.getFavoriteTotal()+","
					+"'"+GlobalFunction.getSafeSqlValue(digitalChannelPhoto.getFilePath())+"'"+",'";
			sql_value = sql_value+GlobalFunction.getSafeSqlValue(digitalChannelPhoto.getOriginalFilePath())+"','"
					+GlobalFunction.getSafeSqlValue(digitalChannelPhoto.getDescription())+"',"
					+digitalChannelPhoto.getPhotoID()+","
					+"'"+GlobalFunction.getSafeSqlValue(digitalChannelPhoto.getType())+"',"
					+"'"+GlobalFunction.getSafeSqlValue(digitalChannelPhoto.getTitle())+"',";
			sql_value = sql_value+digitalChannelPhoto.getViewTotal()+","
					+digitalChannelPhoto.getAppStudentID()
					+")";

			// No comma after the last photo or after every 50th, because those tuples end a
			// statement.
			if(digitalChannelPhotoCounter<photoSize && digitalChannelPhotoCounter%50!=0)
			{sql_value = sql_value+",";}

			// Insert in batches of 50 rows, plus the remainder at the end
			if(digitalChannelPhotoCounter == photoSize || (digitalChannelPhotoCounter>0&&digitalChannelPhotoCounter%50==0)){
				// A batch runs when the counter hits a multiple of 50 or the last photo: 120
				// photos give statements of 50, 50 and 20 rows. An empty list runs nothing.
				sql = sql_base+" "+sql_value;
				sql_value = "";

				mSqLiteDatabase.execSQL(sql);
			}
		}

		close();
	}

	/**
	 * photoType must not be null. "AlbumPhoto" selects all photos of one album in ascending
	 * AppDigitalChannelPhotoID order, while any other type ignores albumID and selects the photos
	 * whose IDs are tagged with that type for the student.
	 */
	public ArrayList<DigitalChannelPhoto> getPhotoOfStuent(int appStudentID, int albumID, String photoType){
		ArrayList<DigitalChannelPhoto> digitalChannelPhotos = new ArrayList<>();
		GlobalFunction.showLog("i", "getGetDigitalChannelPhotoList",
				"get Photo appStudentID is:"+appStudentID+" albumID is:"+albumID+" and photoType is:"+photoType);

		String sql;
		String[] photoIDsAry = null;

		if (photoType.equals("AlbumPhoto")){
			sql = "Select * from "+"digital_channel_photo"+" where "+
					"AppStudentID"+" = "+appStudentID+
					" AND "+"AlbumID"+" = "+albumID+
					" ORDER BY "+"AppDigitalChannelPhotoID"+" asc";
		}else{
			// Returns a comma-joined list such as "9,3". If it is empty the clause becomes "IN()",
			// which matches no rows, so the result list comes back empty.
			String photoIDs = getPhotoTypeOfStuent(appStudentID, photoType, -1);
			photoIDsAry = photoIDs.split(",");
			sql = "Select * from "+"digital_channel_photo"+" where "+
					"AppStudentID"+" = "+appStudentID+
					" AND "+"PhotoID"+" IN("
					+photoIDs+") ORDER BY "
					+"PhotoID"+" asc";
		}
        GlobalFunction.showLog("i", "getPhotoOfStuent", "getPhotoOfStuent sql is:"+sql);

		// Opened only after the type lookup, because getPhotoTypeOfStuent opens and closes the
		// database on its own.
		open(secretKey);

		Cursor cursor = mSqLiteDatabase.rawQuery(sql,null);
		DigitalChannelPhoto tempDigitalChannelPhoto;

		int appDigitalChannelPhotoID;
		int commentTotal;
		int favoriteTotal;
		String filePath;
		String originalFilePath;
		String description;
		int photoID;
		String type;
		String title;
		int viewTotal;

		if (cursor.moveToFirst()) {
			do {
				appDigitalChannelPhotoID = cursor.getInt(cursor.getColumnIndex("AppDigitalChannelPhotoID"));
				commentTotal = cursor.getInt(cursor.getColumnIndex("CommentTotal"));
				favoriteTotal = cursor.getInt(cursor.getColumnIndex("FavoriteTotal"));
				filePath = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("FilePath")));
                GlobalFunction.showLog("i", "DigitalChannelNetworkImageView_fromDB", "filePath is:"+filePath);
				originalFilePath = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("OriginalFilePath")));
				description = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("Description")));
				photoID = cursor.getInt(cursor.getColumnIndex("PhotoID"));
				type = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("Type")));
				title = GlobalFunction.decodeHtmlSpecialchars(cursor.getString(cursor.getColumnIndex("Title")));
				viewTotal = cursor.getInt(cursor.getColumnIndex("ViewTotal"));

				// The album ID is taken from each row, so typed lists that span several albums
				// keep their own album references.
				tempDigitalChannelPhoto = new DigitalChannelPhoto(appDigitalChannelPhotoID,cursor.getInt(cursor.getColumnIndex("AlbumID")),commentTotal,
						favoriteTotal, filePath,originalFilePath,description,photoID,type,title,viewTotal,appStudentID);
				digitalChannelPhotos.add(tempDigitalChannelPhoto);
			} while (cursor.moveToNext());
		}

		cursor.close();

		close();
        GlobalFunction.showLog("i", "DigitalChannelNetworkImageView_fromDB", "digitalChannelPhotos is:"+digitalChannelPhotos.size());
        ArrayList<DigitalChannelPhoto> orderedDigitalChannelPhotos;
		// Typed photo lists keep the order of the stored photo IDs
		if (photoIDsAry != null && photoIDsAry.length>0){
			// The query sorted by PhotoID ascending, so it is reordered to the tag order: IDs
			// "9,3" with rows [3, 9] give [9, 3].
			orderedDigitalChannelPhotos = getOrderedPhotosArray(digitalChannelPhotos, photoIDsAry);
		}else{
			orderedDigitalChannelPhotos = digitalChannelPhotos;
		}

		return orderedDigitalChannelPhotos;

	}

	/**
	 * For each ID in order, adds every photo with that ID, so an ID listed twice gives the photo
	 * twice and a photo whose ID is not listed is dropped.
	 */
	private ArrayList<DigitalChannelPhoto> getOrderedPhotosArray (ArrayList<DigitalChannelPhoto> digitalChannelPhotos, String[] photoIDsAry){
		ArrayList<DigitalChannelPhoto> orderedDigitalChannelPhotos = new ArrayList<>();
		for(int i = 0; i < photoIDsAry.length; i++) {
			for(int j = 0; j < digitalChannelPhotos.size(); j++) {
				if (Integer.parseInt(photoIDsAry[i]) == digitalChannelPhotos.get(j).getPhotoID()){
					orderedDigitalChannelPhotos.add(digitalChannelPhotos.get(j));
				}
			}
		}

		return orderedDigitalChannelPhotos;

	}

	/**
	 * Only the three counters change, and only on the row matching both the student and the
	 * photo's PhotoID; other fields of the passed photo are ignored.
	 */
	public void updatePhoto(DigitalChannelPhoto digitalChannelPhoto, Student student){

		open(secretKey);

		String sql = "UPDATE  "+"digital_channel_photo"+
				" SET "+
				"ViewTotal"+"="+digitalChannelPhoto.getViewTotal()+","+
				"FavoriteTotal"+" ="+digitalChannelPhoto.getFavoriteTotal()+","+
				"CommentTotal"+"="+digitalChannelPhoto.getCommentTotal()+
				" Where "+"AppStudentID"+"="+student.getAppStudentID()+
				" AND "+"PhotoID"+"="+digitalChannelPhoto.getPhotoID();
		GlobalFunction.showLog("i", "updatePhoto", sql);

		mSqLiteDatabase.execSQL(sql);

		close();
	}


	/**
	 * Clears the student's tags, then inserts every tag in one statement; photoType is quoted with
	 * DatabaseUtils.sqlEscapeString instead of getSafeSqlValue.
	 */
	public void addDigitalChannelPhotoTypesWithSQLiteStatement(ArrayList<DigitalChannelPhotoType> digitalChannelPhotoTypes, int appStudentID) {

		open(secretKey);

		clearWithTableAndStudent("digital_channel_photo_type",appStudentID);

		String sql = "Insert " +
				" or replace into "
				+"digital_channel_photo_type"+
				"(" +
				"PhotoID"+"," +
				"photoType"+","+
				"AppStudentID"+
				") values";

		long photoTypeSize = digitalChannelPhotoTypes.size();
		int digitalChannelPhotoTypeCounter = 0;

		// Walks the list from its last item to its first, so tuples are written in reverse list
		// order; readers sort by AppDigitalChannelPhotoTypeID descending.
		for(int i = digitalChannelPhotoTypes.size()-1; i>=0; i--) {
			DigitalChannelPhotoType digitalChannelPhotoType = digitalChannelPhotoTypes.get(i);

			digitalChannelPhotoTypeCounter++;

			sql = sql+"("
					+digitalChannelPhotoType.getPhotoID()+","
					+DatabaseUtils.sqlEscapeString(String.valueOf(digitalChannelPhotoType.getPhotoType()))+","
					+digitalChannelPhotoType.getAppStudentID()
					+")";
			if(digitalChannelPhotoTypeCounter<photoTypeSize)
			{sql = sql+",";}
		}

		if(photoTypeSize>0) {
			mSqLiteDatabase.execSQL(sql);
		}
		GlobalFunction.showLog("i", "outstandingDBMANAGER", "addDigitalChannelPhotoTypesWithSQLiteStatement :"+sql);

		close();
	}

	/**
	 * Returns the matching PhotoIDs as one comma-separated string in descending
	 * AppDigitalChannelPhotoTypeID order, or "" when none match; photoID -1 means any photo.
	 */
	public String getPhotoTypeOfStuent(int appStudentID, String photoType, int photoID){
		open(secretKey);
		String photoTypeIDs = "";
		String photoIDCond = "";
		if(photoID != -1){
			photoIDCond = " And "+"PhotoID"+"= "+photoID;
		}
		String sql = "Select *"+
				" from "+"digital_channel_photo_type"+" where " +
				"AppStudentID"+" =" + appStudentID +
				" AND "+"photoType"+" = ?"+
				photoIDCond+
				" ORDER BY "+"AppDigitalChannelPhotoTypeID"+" DESC";

		Cursor cursor = mSqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(photoType)});
		int PhotoID;

		if (cursor.moveToFirst()) {
			do {
				PhotoID = cursor.getInt(cursor.getColumnIndex("PhotoID"));
				GlobalFunction.showLog("i", "getPhotoTypeOfStuent", " PhotoID is:"+PhotoID);
				photoTypeIDs = photoTypeIDs+PhotoID;

				// isLast keeps a trailing comma off the string: rows 7, 3 and 9 give "7,3,9",
				// which the caller drops straight into an IN(...) clause.
				if (!cursor.isLast()){
					photoTypeIDs = photoTypeIDs+",";
				}

			} while (cursor.moveToNext());
		}
		cursor.close();

		close();
		GlobalFunction.showLog("i", "getPhotoTypeOfStuent", "photoTypeIDs :"+photoTypeIDs);
		return photoTypeIDs;

	}

	/**
	 * Deletes only the 'FavPhoto' tag for this student and photo, leaving tags of other types in
	 * place.
	 */
	public void deletePhotoLike(int appStudentID, int photoID){

		open(secretKey);
		String deleteSQL = "DELETE FROM "+ "digital_channel_photo_type" +
				" WHERE "+"AppStudentID"+" = " +
				appStudentID + " And "+"PhotoID"+"= "+photoID+
				" and "+"photoType"+"='FavPhoto'";

		GlobalFunction.showLog("i", "PhotoLike", deleteSQL);

		mSqLiteDatabase.execSQL(deleteSQL);

		close();
	}

	public void addPhotoLike(int appStudentID, int photoID) {

		// Deleting first means that liking the same photo twice still leaves a single 'FavPhoto'
		// row; this call opens and closes the database itself, so the open below comes after it.
		deletePhotoLike(appStudentID,photoID);

		open(secretKey);

		String sql = "Insert" +
				" into "
				+"digital_channel_photo_type"+
				"(" +
				"PhotoID"+"," +
				"photoType"+","+
				"AppStudentID"+
				") values";

		sql = sql+"("
				+photoID+","
				+"'FavPhoto',"
				+appStudentID
				+")";
		GlobalFunction.showLog("i", "PhotoLike", sql);

		mSqLiteDatabase.execSQL(sql);

		close();
	}

	/**
	 * Needs an open mSqLiteDatabase from the caller; it is only used inside the writers above,
	 * right after their open().
	 */
	public void clearWithTableAndStudent(String tableName, int appStudentID) {
		String deleteSQL = "DELETE FROM "+tableName+" WHERE AppStudentID = " + appStudentID;
		mSqLiteDatabase.execSQL(deleteSQL);
	}


}
