/*
 * Reads and writes local account, school, student and parent records in an SQLCipher database
 * through a shared handle obtained from TaskHolder. The constructor registers an
 * EClassDatabaseHelper with TaskHolder. After that, every data method follows the same sequence:
 * call openDatabase to fill the db field, run its query or statement, close any cursor, and call
 * release before returning. Row values are read with getIntValue and getStringValue, which fall
 * back to 0 or empty text. Text columns then pass through AppUtils.htmlToPlainText before the
 * model objects are built.
 */
package app.core;

import app.model.AccountInfo;
import app.model.BilingualItem;
import app.model.LocalizedOption;
import app.model.SchoolInfo;
import app.net.ToolbarHelper;
import app.model2.AppUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

public final class EClassDatabase {
	/**
	 * Holds the handle returned by the most recent openDatabase call; each data method reassigns
	 * it before use rather than relying on an earlier value.
	 */
	public SQLiteDatabase db;

	/**
	 * Returned by getIntValue when the column is absent or the read throws, so a missing value and
	 * a stored 0 look the same to callers.
	 */
	public static final int DEFAULT_VALUE = 0;

	/**
	 * Only registers the helper with TaskHolder; no database is opened here, so openDatabase must
	 * run before db is usable.
	 */
	public EClassDatabase(final Context context) {
		TaskHolder.initializeInstance2(new EClassDatabaseHelper(context));
	}
	
	/**
	 * Static, so it acts on the TaskHolder instance rather than on this object; every data method
	 * calls it once its cursor is closed.
	 */
	public static void release () {
		TaskHolder.getInstance().closeDatabase();
	}
	
	public void openDatabase(){
	    db = TaskHolder.getInstance().openDatabase();
	}
	
	/**
	 * Cursor.getColumnIndex returns -1 for an unknown column name, so the index check turns a
	 * missing column into DEFAULT_VALUE instead of an exception.
	 */
	public static int getIntValue(Cursor cursor, String columnName)
	{
		int columnIndex = cursor.getColumnIndex(columnName);
		if(columnIndex >= 0)
		{
			// Any failure while reading the column, for example a value the cursor cannot convert,
			// is also reduced to DEFAULT_VALUE.
			try{
				return cursor.getInt(columnIndex);
			}
			catch(Exception e)
			{
				return DEFAULT_VALUE;
			}
		}
		return DEFAULT_VALUE;
	}
	
	/**
	 * Works like getIntValue but falls back to empty text, both for an unknown column and for a
	 * read that throws.
	 */
	public static String getStringValue(Cursor cursor, String columnName)
	{
		int columnIndex = cursor.getColumnIndex(columnName);
		if(columnIndex >= 0)
		{
			try{
				return cursor.getString(columnIndex);
			}
			catch(Exception e)
			{
				return "";
			}
		}
		return "";
	}
	
    /*
    ****************************
    * Account Info
    */

	public AccountInfo getAccount(int id){
		// Returns null when no row has this AppAccountID; the id is an int, so concatenating it
		// into the query yields a plain numeric literal.
		openDatabase();
		
		AccountInfo accountInfo = null;
		String query = "SELECT * FROM account_info WHERE AppAccountID = "+id;
		Cursor cursor = db.rawQuery(query, null);
		// The do-while visits every matching row and overwrites accountInfo each time, so with
		// several matches the last row read is the one returned.
		if (cursor.moveToFirst()) {
	        do {
				final int appAccountID = getIntValue(cursor, "AppAccountID");
				// Every text column is converted with htmlToPlainText before it reaches the model,
				// so callers get the converted text rather than the stored text.
				final String userLogin = AppUtils.htmlToPlainText(getStringValue(cursor, "UserLogin"));
				final String encryptedPassword = AppUtils.htmlToPlainText(getStringValue(cursor, "EncryptedPassword"));
				final String schoolCode = AppUtils.htmlToPlainText(getStringValue(cursor, "SchoolCode"));
				final String accountType = AppUtils.htmlToPlainText(getStringValue(cursor, "AccountType"));
				final int accountStatus = getIntValue(cursor, "AccountStatus");

                accountInfo = new AccountInfo(appAccountID, accountStatus, userLogin, encryptedPassword, accountType, schoolCode);
	        } while (cursor.moveToNext());
	    }
		// The cursor is closed before release so no open cursor remains on the handle that
		// TaskHolder is asked to close.
		cursor.close();
		
		release();
		
		return accountInfo;
	}

	/**
	 * Returns an empty list, never null, when account_info has no rows.
	 */
	public ArrayList<AccountInfo> getAllAccounts(){
		openDatabase();
		
		// Each row becomes a new AccountInfo built with the same column mapping as getAccount.
		ArrayList<AccountInfo> list = new ArrayList<AccountInfo>();
		String query = "select * from account_info";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
	        do {
	        	final int appAccountID = getIntValue(cursor, "AppAccountID");
				final String userLogin = AppUtils.htmlToPlainText(getStringValue(cursor, "UserLogin"));
				final String encryptedPassword = AppUtils.htmlToPlainText(getStringValue(cursor, "EncryptedPassword"));
				final String schoolCode = AppUtils.htmlToPlainText(getStringValue(cursor, "SchoolCode"));
				final String accountType = AppUtils.htmlToPlainText(getStringValue(cursor, "AccountType"));
				final int accountStatus = getIntValue(cursor, "AccountStatus");

                list.add(new AccountInfo(appAccountID, accountStatus, userLogin, encryptedPassword, accountType, schoolCode));
	        } while (cursor.moveToNext());
	    }
		cursor.close();

		release();

		return list;
	}

    public ArrayList<AccountInfo> getActiveAccounts(){
        openDatabase();

        ArrayList<AccountInfo> list = new ArrayList<AccountInfo>();
        // Only rows whose AccountStatus equals 1 are selected; the constant is appended as a
        // number, giving the literal AccountStatus=1.
        String query = "select * from account_info WHERE AccountStatus="+1;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                final int appAccountID = getIntValue(cursor, "AppAccountID");
                final String userLogin = AppUtils.htmlToPlainText(getStringValue(cursor, "UserLogin"));
                final String encryptedPassword = AppUtils.htmlToPlainText(getStringValue(cursor, "EncryptedPassword"));
                final String schoolCode = AppUtils.htmlToPlainText(getStringValue(cursor, "SchoolCode"));
                final String accountType = AppUtils.htmlToPlainText(getStringValue(cursor, "AccountType"));
                final int accountStatus = getIntValue(cursor, "AccountStatus");

                // Rows are added in the order the cursor returns them; no ORDER BY is used, so
                // that order is whatever SQLite yields.
                list.add(new AccountInfo(appAccountID, accountStatus, userLogin, encryptedPassword, accountType, schoolCode));
            } while (cursor.moveToNext());
        }
        cursor.close();

        release();

        return list;
    }

	/**
	 * Builds a raw UPDATE statement; the password text goes through AppUtils.escapeSqlString and
	 * sits inside single quotes, while the numeric id is appended bare.
	 */
	public void updatePassword(int id, String pw) {
		openDatabase();
		StringBuilder sql = new StringBuilder();
		sql.append("update account_info set");
		sql.append(" EncryptedPassword='").append(AppUtils.escapeSqlString(pw)).append("'");
		sql.append(" where AppAccountID=").append(id);
		// execSQL returns nothing, so the caller cannot tell whether any row matched the id.
		db.execSQL(sql.toString());
		release();
	}

	/**
	 * Uses ContentValues with db.update, so AccountStatus is written as a bound value rather than
	 * spliced into the SQL text.
	 */
	public void updateAccountStatus(int id, int status){
		openDatabase();
		ContentValues values = new ContentValues();
		values.put("AccountStatus", status);
		// status 6 also clears the stored password
		if(status == 6){
			// The four-letter text null is stored, not an SQL NULL, so later reads through
			// getStringValue return that word.
			values.put("EncryptedPassword", "null");
		}
		// The where clause is built from the int id and passed with no selection arguments, hence
		// the null last argument.
		String whereClause = "AppAccountID ="+id;
		db.update("account_info", values, whereClause, null);

		release();
	}
	
    /*
    ****************************
    * School Info
    */
	
	public SchoolInfo getSchoolByCode(String code){
		// Returns null when no school matches; the code is escaped and quoted, so it is compared
		// as text.
		openDatabase();
		
		SchoolInfo SchoolInfo = null;
		String query = "SELECT * FROM school_info WHERE SchoolCode = '"+AppUtils.escapeSqlString(code)+"'";
		Cursor cursor = db.rawQuery(query, null);
		// As with the other single-record getters, the last matching row wins if the code is not
		// unique.
		if (cursor.moveToFirst()) {
	        do {
				final String schoolCode = AppUtils.htmlToPlainText(getStringValue(cursor, "SchoolCode"));
				final String schoolChineseName = AppUtils.htmlToPlainText(getStringValue(cursor, "SchoolChineseName"));
				final String schoolEnglishName = AppUtils.htmlToPlainText(getStringValue(cursor, "SchoolEnglishName"));
				final String schoolType = AppUtils.htmlToPlainText(getStringValue(cursor, "SchoolType"));
				final String region = AppUtils.htmlToPlainText(getStringValue(cursor, "Region"));
				final String intranetURL = AppUtils.htmlToPlainText(getStringValue(cursor, "IntranetURL"));

                // The SchoolInfo constructor takes the English name before the Chinese name, the
                // reverse of the order the columns are read in.
                SchoolInfo = new SchoolInfo(schoolCode, schoolEnglishName, schoolChineseName, schoolType, region, intranetURL);
	        } while (cursor.moveToNext());
	    }
		cursor.close();
		
		release();
		
		return SchoolInfo;
	}
	
    /**
     * Exact, case-sensitive text equality on SchoolEnglishName under SQLite's default comparison;
     * partial names do not match.
     */
    public  SchoolInfo getSchoolByEnglishName(String enName){
		openDatabase();
		
		SchoolInfo SchoolInfo = null;
		String query = "SELECT * FROM school_info WHERE SchoolEnglishName = '"+AppUtils.escapeSqlString(enName)+"'";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
	        do {
				final String schoolCode = AppUtils.htmlToPlainText(getStringValue(cursor, "SchoolCode"));
				final String schoolChineseName = AppUtils.htmlToPlainText(getStringValue(cursor, "SchoolChineseName"));
				final String schoolEnglishName = AppUtils.htmlToPlainText(getStringValue(cursor, "SchoolEnglishName"));
				final String schoolType = AppUtils.htmlToPlainText(getStringValue(cursor, "SchoolType"));
				final String region = AppUtils.htmlToPlainText(getStringValue(cursor, "Region"));
				final String intranetURL = AppUtils.htmlToPlainText(getStringValue(cursor, "IntranetURL"));

                SchoolInfo = new SchoolInfo(schoolCode, schoolEnglishName, schoolChineseName, schoolType, region, intranetURL);
	        } while (cursor.moveToNext());
	    }
		cursor.close();
		
		release();
		
		return SchoolInfo;
	}
	
    /**
     * Same lookup as getSchoolByEnglishName but against SchoolChineseName; it returns null when
     * nothing matches.
     */
    public  SchoolInfo getSchoolByChineseName(String chName){
		openDatabase();
		
		SchoolInfo SchoolInfo = null;
		String query = "SELECT * FROM school_info WHERE SchoolChineseName = '"+AppUtils.escapeSqlString(chName)+"'";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
	        do {
				final String schoolCode = AppUtils.htmlToPlainText(getStringValue(cursor, "SchoolCode"));
				final String schoolChineseName = AppUtils.htmlToPlainText(getStringValue(cursor, "SchoolChineseName"));
				final String schoolEnglishName = AppUtils.htmlToPlainText(getStringValue(cursor, "SchoolEnglishName"));
				final String schoolType = AppUtils.htmlToPlainText(getStringValue(cursor, "SchoolType"));
				final String region = AppUtils.htmlToPlainText(getStringValue(cursor, "Region"));
				final String intranetURL = AppUtils.htmlToPlainText(getStringValue(cursor, "IntranetURL"));

                SchoolInfo = new SchoolInfo(schoolCode, schoolEnglishName, schoolChineseName, schoolType, region, intranetURL);
	        } while (cursor.moveToNext());
	    }
		cursor.close();
		
		release();
		
		return SchoolInfo;
	}
	
    /**
     * Returns every school_info row, or an empty list when the table is empty.
     */
    public ArrayList<SchoolInfo> getAllSchools(){
		openDatabase();
		
		ArrayList<SchoolInfo> list = new ArrayList<SchoolInfo>();
		String query = "select * from school_info";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
	        do {
				final String schoolCode = AppUtils.htmlToPlainText(getStringValue(cursor, "SchoolCode"));
				final String schoolChineseName = AppUtils.htmlToPlainText(getStringValue(cursor, "SchoolChineseName"));
				final String schoolEnglishName = AppUtils.htmlToPlainText(getStringValue(cursor, "SchoolEnglishName"));
				final String schoolType = AppUtils.htmlToPlainText(getStringValue(cursor, "SchoolType"));
				final String region = AppUtils.htmlToPlainText(getStringValue(cursor, "Region"));
				final String intranetURL = AppUtils.htmlToPlainText(getStringValue(cursor, "IntranetURL"));

				list.add(new SchoolInfo(schoolCode, schoolEnglishName, schoolChineseName, schoolType, region, intranetURL));
	        } while (cursor.moveToNext());
	    }
		cursor.close();

		release();
		
		return list;
	}

    /*
    ****************************
    * Student Info
    */

	public void insertStudents(ArrayList<BilingualItem> list){

		// Writes the whole list with one multi-row INSERT OR REPLACE, so a row that conflicts with
		// an existing unique key replaces it instead of failing.
		openDatabase();

		int i = 0;
		// The row count drives the comma logic below and decides whether any statement runs at
		// all.
		long count = list.size();

		StringBuilder inserSql = new StringBuilder();
		inserSql.append("INSERT OR REPLACE INTO student_info");
		inserSql.append("(AppStudentID,UserID,StudentChineseName,StudentEnglishName,ClassNumber,ClassNameEn,ClassNameCh");
		inserSql.append(",AppAccountID,SchoolCode,OfficalPhotoPath,WebSAMSRegNo,ClassAttendanceType, IdentityCh, IdentityEng)");
		inserSql.append(" values");
		// sql is the same builder as inserSql, not a copy; every row tuple is appended after the
		// VALUES keyword.
		StringBuilder sql = inserSql;

		for(BilingualItem studentInfo:list){

			i++;
			// A typeCode of zero or less is written as the bare keyword null, leaving AppStudentID
			// as SQL NULL; positive values are written as numbers.
			String appStudentID = "null";
			if(studentInfo.typeCode > 0){
				appStudentID = String.valueOf(studentInfo.typeCode);
			}
            // Column mapping, in order: typeCode to AppStudentID, id to UserID, nameZh to
            // StudentChineseName, nameEn to StudentEnglishName, sortOrder2 to ClassNumber, nameEn2
            // to ClassNameEn, nameZh2 to ClassNameCh, sortOrder to AppAccountID, schoolCode,
            // detailEn to OfficalPhotoPath, detailZh to WebSAMSRegNo, level to
            // ClassAttendanceType, noteZh to IdentityCh and noteEn to IdentityEng.
            sql.append("(").append(appStudentID).append(",").append(studentInfo.id).append(",'");
            // Each appendEscaped call adds one text value followed by the given separator, which
            // closes the current quote and opens the next one.
            ToolbarHelper.appendEscaped(sql, studentInfo.nameZh, "','");
            ToolbarHelper.appendEscaped(sql, studentInfo.nameEn, "',");
            sql.append(studentInfo.sortOrder2).append(",'");
            ToolbarHelper.appendEscaped(sql, studentInfo.nameEn2, "','");
            ToolbarHelper.appendEscaped(sql, studentInfo.nameZh2, "',");
            sql.append(studentInfo.sortOrder).append(",'");
            ToolbarHelper.appendEscaped(sql, studentInfo.schoolCode, "','");
            ToolbarHelper.appendEscaped(sql, studentInfo.detailEn, "','");
            ToolbarHelper.appendEscaped(sql, studentInfo.detailZh, "','");
            // level is placed between quotes, so ClassAttendanceType receives it as a quoted
            // literal even though getStudent reads that column with getIntValue.
            sql.append(studentInfo.level).append("', '");
            ToolbarHelper.appendEscaped(sql, studentInfo.noteZh, "', '");
            // The last field is escaped inline because it is followed only by the closing quote
            // and the closing parenthesis of the tuple.
            sql.append(AppUtils.escapeSqlString(studentInfo.noteEn)).append("')");

			// Adds a comma after every tuple except the last; for three students i runs 1, 2, 3,
			// so commas follow the first and second tuples only.
			if(i < count){sql.append(",");}
		}

		// With an empty list the statement would end at VALUES, so execSQL is skipped, though the
		// database is still opened and released.
		if(count>0){
			db.execSQL(sql.toString());
		}

		release();
	}
	
	/**
	 * Deletes by AppStudentID; a missing id simply affects no rows.
	 */
	public void deleteStudent(int studentId){
		openDatabase();
		String sql = "delete from student_info where AppStudentID="+studentId;
		db.execSQL(sql);
		release();
	}

	/**
	 * Returns 0 when no student matches both the account and the user id; with several matches the
	 * last row visited supplies the id.
	 */
	public int getStudentId(int userId, int accountId){
		openDatabase();
		String s = "select * from  student_info  where AppAccountID="+accountId+" and UserID="+userId;
		Cursor cursor = db.rawQuery(s, null);
		int id = 0;
		if (cursor.moveToFirst()) {
			do {
				id = getIntValue(cursor, "AppStudentID");
			} while (cursor.moveToNext());
		}
		cursor.close();

		release();
		return id;
	}
	
	/**
	 * Returns null when no row has this AppStudentID.
	 */
	public BilingualItem getStudent(int id){
		openDatabase();
		BilingualItem x = null;
		String sql = "SELECT * FROM student_info ts WHERE ts.AppStudentID = "+id;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
	        do {
				final String studentChineseName = AppUtils.htmlToPlainText(getStringValue(cursor, "StudentChineseName"));
				final String studentEnglishName = AppUtils.htmlToPlainText(getStringValue(cursor, "StudentEnglishName"));
				final int userID = getIntValue(cursor, "UserID");
				final int appAccountID = getIntValue(cursor, "AppAccountID");
				final String schoolCode = AppUtils.htmlToPlainText(getStringValue(cursor, "SchoolCode"));
				final String classNameEn = AppUtils.htmlToPlainText(getStringValue(cursor, "ClassNameEn"));
				final String classNameCh = AppUtils.htmlToPlainText(getStringValue(cursor, "ClassNameCh"));
				final int classNumber = getIntValue(cursor, "ClassNumber");
				final String offFicalPhotoPath = AppUtils.htmlToPlainText(getStringValue(cursor, "OfficalPhotoPath"));
				final String websamsRegNo = AppUtils.htmlToPlainText(getStringValue(cursor, "WebSAMSRegNo"));
				final int classAttendenceType = getIntValue(cursor, "ClassAttendanceType");
                final String identityCh = AppUtils.htmlToPlainText(getStringValue(cursor, "IdentityCh"));
                final String identityEn = AppUtils.htmlToPlainText(getStringValue(cursor, "IdentityEng"));
                // The student id given to BilingualItem is the method argument, not a value read
                // from the row; the two are equal because the query filters on it.
                x = new BilingualItem(studentChineseName, studentEnglishName, userID,
                        appAccountID, schoolCode, classNameEn,
                        classNameCh, classNumber, id, offFicalPhotoPath, websamsRegNo,
                        classAttendenceType, identityCh, identityEn);
	        } while (cursor.moveToNext());
	    }
		cursor.close();

		release();
		return x;
	}
	
	/**
	 * Returns an empty list when the account has no students; unlike getStudent, each row's own
	 * AppStudentID is read.
	 */
	public ArrayList<BilingualItem> getStudentsByAccount(int aid){
		openDatabase();
		ArrayList<BilingualItem> list = new ArrayList<BilingualItem>();
		String sql = "SELECT * FROM student_info WHERE AppAccountID = "+aid;
		Cursor cursor = db.rawQuery(sql, null);

		if (cursor.moveToFirst()) {
	        do {
				final String studentChineseName = AppUtils.htmlToPlainText(getStringValue(cursor, "StudentChineseName"));
				final String studentEnglishName = AppUtils.htmlToPlainText(getStringValue(cursor, "StudentEnglishName"));
				final int userID = getIntValue(cursor, "UserID");
				final int appAccountID = getIntValue(cursor, "AppAccountID");
				final String schoolCode = AppUtils.htmlToPlainText(getStringValue(cursor, "SchoolCode"));
				final String classNameEn = AppUtils.htmlToPlainText(getStringValue(cursor, "ClassNameEn"));
				final String classNameCh = AppUtils.htmlToPlainText(getStringValue(cursor, "ClassNameCh"));
				final int classNumber = getIntValue(cursor, "ClassNumber");
				final int id = getIntValue(cursor, "AppStudentID");
				final String offFicalPhotoPath = AppUtils.htmlToPlainText(getStringValue(cursor, "OfficalPhotoPath"));
				final String websamsRegNo = AppUtils.htmlToPlainText(getStringValue(cursor, "WebSAMSRegNo"));
				final int classAttendenceType = getIntValue(cursor, "ClassAttendanceType");
                final String identityCh = AppUtils.htmlToPlainText(getStringValue(cursor, "IdentityCh"));
                final String identityEn = AppUtils.htmlToPlainText(getStringValue(cursor, "IdentityEng"));

                BilingualItem x = new BilingualItem(studentChineseName, studentEnglishName, userID,
                        appAccountID, schoolCode, classNameEn, classNameCh, classNumber, id,
                        offFicalPhotoPath, websamsRegNo, classAttendenceType, identityCh, identityEn);
                list.add(x);
	        } while (cursor.moveToNext());
	    }

		cursor.close();
		
		release();
		
		return list;
	}
	
	/**
	 * Although the name suggests the first student, the loop keeps overwriting id, so it returns
	 * the AppStudentID of the last row visited, or 0 when the account has none.
	 */
	public int getFirstStudentId(int aid){
		openDatabase();
		
		String sql = "SELECT * FROM student_info ts WHERE ts.AppAccountID = "+aid;
		Cursor cursor = db.rawQuery(sql, null);

		int id = 0;
		if (cursor.moveToFirst()) {
	        do {
				id = getIntValue(cursor, "AppStudentID");
	        } while (cursor.moveToNext());
	    }
		cursor.close();
		
		release();
		
		return id;
	}
	
    /*
    ****************************
    * Parent Info
    */
	public void insertParent(LocalizedOption parentInfo){

		// Uses INSERT OR REPLACE, so a parent row with the same unique key is replaced as a whole.
		openDatabase();

		// Values are passed as bind arguments, so the stored text is the raw field.
		String sql = "Insert or replace into parent_info(AppParentID,UserID,ParentChineseName,ParentEnglishName,AppAccountID,UserEmail,SchoolCode,eBookCentralSiteSecretKey) values(?,?,?,?,?,?,?,?)";
		// Bind order maps order to AppParentID, id to UserID, nameZh, nameEn, sortOrder to
		// AppAccountID, detail to UserEmail, schoolCode and remark2 to eBookCentralSiteSecretKey.
		db.execSQL(sql, new Object[]{
                parentInfo.order,
                parentInfo.id,
                parentInfo.nameZh,
                parentInfo.nameEn,
                parentInfo.sortOrder,
                parentInfo.detail,
                parentInfo.schoolCode,
                parentInfo.remark2});

		release();
	}
	
	/**
	 * The userId argument is matched against AppParentID, not UserID; the method returns null when
	 * no row matches.
	 */
	public LocalizedOption getParent(int userId){

		openDatabase();

		// The int is wrapped in quotes, so it is compared as text against AppParentID.
		String sql = "select * from parent_info where AppParentID = '"+userId+"'";
		Cursor cursor = db.rawQuery(sql, null);
		LocalizedOption p = null;

		if (cursor.moveToFirst()) {
	        do {
	    		final int appParentID = getIntValue(cursor, "AppParentID");
				final int userID = getIntValue(cursor, "UserID");
	    		final String parentChineseName = AppUtils.htmlToPlainText(getStringValue(cursor, "ParentChineseName"));
				final String parentEnglishName = AppUtils.htmlToPlainText(getStringValue(cursor, "ParentEnglishName"));
				final int appAccountID = getIntValue(cursor, "AppAccountID");
				final String userEmail = AppUtils.htmlToPlainText(getStringValue(cursor, "UserEmail"));
				final String schoolCode = AppUtils.htmlToPlainText(getStringValue(cursor, "SchoolCode"));
                final String eCentralSecretKey = AppUtils.htmlToPlainText(getStringValue(cursor, "eBookCentralSiteSecretKey"));
                // The LocalizedOption constructor takes UserID and AppAccountID first and
                // AppParentID near the end, a different order from the columns bound in
                // insertParent.
                p= new LocalizedOption(userID, appAccountID, parentChineseName, parentEnglishName, userEmail,
                        schoolCode, appParentID, eCentralSecretKey);
	        } while (cursor.moveToNext());
	    }

		cursor.close();

		release();

		return p;
	}
	
    /**
     * Looks up the parent through account_info, so it returns null unless both an account row and
     * a parent row exist for the id.
     */
    public LocalizedOption getParentByAccount(int accountId){
		openDatabase();
		// The join keeps only parent rows whose AppAccountID equals the given account's id; select
		// * returns columns from both tables.
		String sql = "select * from parent_info tp,account_info ta where ta.AppAccountID=? AND ta.AppAccountID=tp.AppAccountID";
		// The account id is passed as a bound string argument instead of being concatenated into
		// the SQL text.
		Cursor cursor = db.rawQuery(sql,new String[]{String.valueOf(accountId)});
		LocalizedOption parent = null;

		// When several parent rows share the account, the last one read is returned.
		if (cursor.moveToFirst()) {
	        do {
				final int appParentID = getIntValue(cursor, "AppParentID");
				final int userID = getIntValue(cursor, "UserID");
	    		final String parentChineseName = AppUtils.htmlToPlainText(getStringValue(cursor, "ParentChineseName"));
				final String parentEnglishName = AppUtils.htmlToPlainText(getStringValue(cursor, "ParentEnglishName"));
				final int appAccountID = getIntValue(cursor, "AppAccountID");
				final String userEmail = AppUtils.htmlToPlainText(getStringValue(cursor, "UserEmail"));
				final String schoolCode = AppUtils.htmlToPlainText(getStringValue(cursor, "SchoolCode"));
                final String eCentralSecretKey = AppUtils.htmlToPlainText(getStringValue(cursor, "eBookCentralSiteSecretKey"));
                parent = new LocalizedOption(userID, appAccountID,
                        parentChineseName, parentEnglishName, userEmail, schoolCode, appParentID, eCentralSecretKey);
	        } while (cursor.moveToNext());
	    }

		cursor.close();

		release();

		return parent;
	}

}
