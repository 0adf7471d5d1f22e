/*
 * Defines the schema of one SQLCipher-encrypted SQLite database and keeps existing copies in step
 * when the app's schema version rises. The open-helper base class calls onCreate for a new file
 * and onUpgrade when the stored version is below DATABASE_VERSION. onCreate issues one CREATE
 * TABLE IF NOT EXISTS per table, so running it again only adds the tables that are missing.
 * onUpgrade drops a fixed subset of tables, rebuilds everything through onCreate, then runs
 * alterTableColumn to add columns that the kept tables may lack. The public table-name constants
 * let other classes build queries, as SchoolFlagSQLiteHandler does with TABLE_SCHOOL_FLAGS.
 */
package com.ralravik.eclass.includes.database;

import android.content.Context;

import com.ralravik.eclass.includes.GlobalFunction;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * The base class opens the file named by DATABASE_NAME and compares the version stored in it with
 * DATABASE_VERSION to choose between onCreate, onUpgrade or neither.
 */
public class SQLCipherOpenHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes the next open of an existing database run onUpgrade. A column or
	 * table added to onCreate reaches installed copies only through that path; kept tables also
	 * need a matching step in alterTableColumn.
	 */
	private static final int DATABASE_VERSION = 96;
	/**
	 * Name of the database file, which the helper places in the app's database directory.
	 */
	private static final String DATABASE_NAME = "qiaotest.db";

//	Tables within the database.
	public static final String TABLE_ACCOUNT = "account_info";
	/**
	 * Like the account, parent, school, push_message, enotice, announcement and pm_related_user
	 * tables, student_info is not among the tables onUpgrade drops. Its rows and its old column
	 * set survive an upgrade, so a column added to it later must also be added in
	 * alterTableColumn.
	 */
	public static final String TABLE_STUDENT = "student_info";
	public static final String TABLE_PARENT = "parent_info";
	public static final String TABLE_SCHOOL = "school_info";
	public static final String TABLE_PUSH_MESSAGE = "push_message";
	public static final String TABLE_ENOTICE = "enotice";
	public static final String TABLE_TEACHER_MESSAGE = "teacher_comment_messages";
	public static final String TABLE_STUDENT_HOMEWORK = "student_homework";
	public static final String TABLE_CALENDAR = "date_event";
	public static final String TABLE_CALENDAR_CYCLEDAY = "date_cycleday";
	public static final String TABLE_SCHOOL_ANNOUCEMENT = "school_annoucement";
	/**
	 * onUpgrade drops this table, so flags written by SchoolFlagSQLiteHandler are lost on every
	 * version bump until they are inserted again.
	 */
	public static final String TABLE_SCHOOL_FLAGS = "school_flags";
	public static final String TABLE_PUSH_MESSAGE_RELATED_USER = "pm_related_user";
    public static final String TABLE_APPLY_LEAVE_SETTING = "leave_setting";
    public static final String TABLE_APPLY_LEAVE_RECORD = "leave_record";
	public static final String TABLE_CLASS_HW_IMAGE_PATH = "class_hw_image_path";
	public static final String TABLE_TRANSACTION_RECORD = "transaction_record";
	public static final String TABLE_OUTSTANDING_PAYMENT = "outstanding_payment";
	public static final String TABLE_DEVICE_REG_STATUS = "device_register_status";
	public static final String TABLE_MODULE_ACCESS_RIGHT = "module_access_right";
    public static final String TABLE_GENERAL = "general";
	public static final String TABLE_GALMEVO = "galmevo";
    public static final String TABLE_MESSAGE_GROUP = "message_group";
    public static final String TABLE_GROUP_MEMBER = "group_member";
    public static final String TABLE_GROUP_MESSAGE = "group_message";
    public static final String TABLE_GROUP_MESSAGE_USER_INFO = "group_message_user_info";
    public static final String TABLE_GROUP_MESSAGE_ATTACHMENT = "group_message_attachment";
    public static final String TABLE_MEDICAL_CARING = "medical_caring";

    // Digital Channel
    public static final String TABLE_DIGITAL_CHANNEL_CATEGORY = "digital_channel_category";
    /**
     * None of the four digital channel tables is dropped by onUpgrade. An album table created
     * before IsUserReadable existed gets that column from alterTableColumn.
     */
    public static final String TABLE_DIGITAL_CHANNEL_ALBUM = "digital_channel_album";
    public static final String TABLE_DIGITAL_CHANNEL_PHOTO = "digital_channel_photo";
    public static final String TABLE_DIGITAL_CHANNEL_PHOTO_TYPE = "digital_channel_photo_type";

    /**
     * Private, unlike the other table names, so code outside this class cannot reach the
     * attendance table through this constant.
     */
    private static final String TABLE_STUDENT_ATTENDANCE = "student_attendance";
	

	
	// Constructor
	public SQLCipherOpenHelper(Context _context) {
		// A null cursor factory makes the library use its default cursors.
		super(_context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Create table
	@Override
	public void onCreate(SQLiteDatabase db) {

		// Every CREATE in this method uses IF NOT EXISTS because onUpgrade calls onCreate while
		// kept tables such as this one still exist; without it those statements would fail with a
		// table-exists error and abort the upgrade.
		String CREATE_ACCOUNT_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_ACCOUNT + "("
			+ "AppAccountID integer primary key autoincrement," 
			+ "UserLogin varchar(20)," 
			+ "EncryptedPassword VARCHAR(20),"
			+ "AccountType varchar(10)," 
			+ "SchoolCode varchar(255)," 
			+ "AccountStatus integer)";
		
		db.execSQL(CREATE_ACCOUNT_TABLE);
		
		String CREATE_PARENT_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_PARENT + "("
			+ "AppParentID integer primary key autoincrement," 
			+ "UserID integer," 
			+ "ParentChineseName varchar(100)," 
			+ "ParentEnglishName varchar(255)," 
			+ "AppAccountID integer,"
			+ "SchoolCode varchar(255))";
			
		db.execSQL(CREATE_PARENT_TABLE);
		
		// WebSAMSRegNo is the last column here. This statement is skipped when student_info
		// already exists, so older copies get that column from alterTableColumn instead.
		String CREATE_STUDENT_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_STUDENT + "("
			+ "AppStudentID integer primary key autoincrement," 
			+ "UserID integer," 
			+ "StudentChineseName varchar(100)," 
			+ "StudentEnglishName varchar(255)," 
			+ "ClassNumber integer," 
			+ "ClassNameEn varchar(255)," 
			+ "ClassNameCh varchar(255)," 
			+ "AppAccountID integer," 
			+ "SchoolCode varchar(255)," 
			+ "OfficalPhotoPath varchar(255) ," 
			+ "WebSAMSRegNo varchar(128))";

		
		db.execSQL(CREATE_STUDENT_TABLE);
		
		// AppSchoolID is declared integer primary key without autoincrement, which makes it the
		// rowid alias. After the row with the highest id is deleted, SQLite may hand out that id
		// again, unlike the autoincrement keys in the other tables.
		String CREATE_SCHOOL_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_SCHOOL + " (" 
			+ "AppSchoolID integer primary key," 
			+ "SchoolCode varchar(255),"
			+ "SchoolChineseName varchar(20),"
			+ "SchoolEnglishName varchar(20),"
			+ "SchoolType varchar(20),"
			+ "Region varchar(20),"
			+ "IntranetDomain varchar(100),"
			+ "IntranetURL varchar(100))";
		
		db.execSQL(CREATE_SCHOOL_TABLE);
			
		// FromModule and ModuleRecordID, the last two columns, are also added by alterTableColumn
		// to push_message tables kept from earlier versions.
		String CREATE_PUSH_MESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_PUSH_MESSAGE + " ("
			+ "MessageID integer primary key autoincrement,"
			+ "SchoolCode varchar(255),"
			+ "AppAccountID integer,"
			+ "AppStudentID integer,"
			+ "IntranetReferenceID integer,"
			+ "Title varchar(50),"
			+ "Content varchar(255),"
			+ "TimeStamp datetime,"
			+ "isRead int,"
			+ "isReadStatusSent int,"
			+ "FromModule varchar(255),"
			+ "ModuleRecordID varchar(255))";
		
		db.execSQL(CREATE_PUSH_MESSAGE_TABLE);
		
		String CREATE_ENOTICE_TABLE  = "CREATE TABLE IF NOT EXISTS " + TABLE_ENOTICE  + " ("
			+ "AppNoticeID integer primary key autoincrement,"
			+ "IntranetNoticeID integer,"
			+ "AppStudentID integer,"
			+ "Title varchar(255),"
			+ "NoticeNumber varchar(255),"
			+ "SignURL varchar(255),"
			+ "Module varchar(255),"
			+ "DateStart datetime,"
			+ "DateEnd datetime,"
			+ "IsSigned integer,"
			+ "AllowLateSigning integer, "
			+ "TargetType varchar(1))";
		
		db.execSQL(CREATE_ENOTICE_TABLE);
			
		// No primary key or unique constraint is declared, so the schema accepts repeated
		// MessageID, UserID and UserType rows.
		String CREATE_PM_RELATED_USER_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_PUSH_MESSAGE_RELATED_USER  + " ("
			+ "MessageID integer,"
			+ "UserID integer,"
			+ "UserType char(1))";
		
		db.execSQL(CREATE_PM_RELATED_USER_TABLE);
			
		// No key is declared here either, so more than one registration row can exist for the same
		// account and device.
		String CREATE_DEVICE_REG_STATUS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_DEVICE_REG_STATUS + " ("
			+ "AppAccountID integer,"
			+ "IntranetLoginID varchar(30),"
			+ "SchoolCode varchar(255),"
			+ "DeviceID varchar(255),"
			+ "IsRegistered integer)";
		
		db.execSQL(CREATE_DEVICE_REG_STATUS_TABLE);
		

		String CREATE_STUDENT_ATTENDANCE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_STUDENT_ATTENDANCE + " ("
				+ "StudentAttendanceID integer primary key autoincrement,"
				+ "RecordDate varchar(20),"
				+ "AttendanceStatus VARCHAR(20)," 
				+ "ArrivalTime VARCHAR(20)," 
				+ "LeaveTime VARCHAR(20)," 
				+ "AppStudentID integer)";
		
		// The attendance table is rebuilt empty on every upgrade, because it is the first table
		// onUpgrade drops.
		db.execSQL(CREATE_STUDENT_ATTENDANCE_TABLE);

		String CREATE_SCHOOL_ANNOUCEMENT_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_SCHOOL_ANNOUCEMENT  + " ("
				+ "AppAnnouncementID integer primary key autoincrement," 
				+ "IntranetAnnouncementID integer," 
				+ "AppStudentID integer," 
				+ "Title varchar(255)," 
				+ "ContentURL varchar(255),"
				+ "PosterName varchar(100),"
				+ "TargetGroup varchar(4),"
				+ "PostDate datetime,"
				+ "isRead integer)"; 
		db.execSQL(CREATE_SCHOOL_ANNOUCEMENT_TABLE);

		String CREATE_TEACHER_MESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_TEACHER_MESSAGE + "("
				+ "CommentMessageAppID  integer primary key autoincrement,"
				+ "Content VARCHAR(255)," 
				+ "DateModified VARCHAR(255)," 
				+ "PostUserDisplayName VARCHAR(255)," 
				+ "AppStudentID integer," 
				+ "isRead integer)"; 
				
		db.execSQL(CREATE_TEACHER_MESSAGE_TABLE);

		// This table is dropped and recreated on upgrade, so the full column list here, Workload
		// included, is what an upgraded database ends up with.
		String CREATE_STUDENT_HW_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_STUDENT_HOMEWORK + "("
				+ "AppHomeworkID integer primary key autoincrement,"
				+ "HomeworkID integer," 
				+ "Title VARCHAR(255)," 
				+ "FromModule varchar(255)," 
				+ "Description varchar(255),"
				+ "HandinStatus varchar(100)," 
				+ "StartDate datetime,"
				+ "DueDate datetime," 
				+ "ViewURL varchar(255)," 
				+ "AppStudentID integer," 
				+ "isRead int," 
				+ "SubjectNameCh varchar(100),"
				+ "SubjectNameEn varchar(100),"
				+ "startDateTs datetime,"
				+ "Workload float)"; 

				
		db.execSQL(CREATE_STUDENT_HW_TABLE);

		String CREATE_EVENT_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_CALENDAR  + " ("
				+ "AppEventID integer primary key autoincrement,"
				+ "IntranetEventID integer," 
				+ "AppStudentID integer," 
				+ "EventType varchar(4),"
				+ "Date datetime,"
				+ "Title varchar(255)," 
				+ "Description varchar(255),"
				+ "Venue varchar(100),"
				+ "Nature varchar(100))";
		
		db.execSQL(CREATE_EVENT_TABLE);
		
		// The cycle-day table has no key, so one row per Date and AppStudentID is not enforced by
		// the schema.
		String CREATE_CYCLEDAY_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_CALENDAR_CYCLEDAY  + " ("
				+ "Date datetime,"
				+ "CycleDay varchar(100)," 
				+ "AppStudentID integer)";
		
		db.execSQL(CREATE_CYCLEDAY_TABLE);
		
		// Holds key/value pairs per school. SchoolFlagSQLiteHandler inserts into SchoolCode, Key
		// and Value by name and reads Value by column name, so renaming any of them breaks that
		// class.
		String CREATE_SCHOOL_FLAGS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_SCHOOL_FLAGS  + " ("
			+ "AppSchoolFlagID integer primary key autoincrement,"
			+ "SchoolCode varchar(255)," 
			+ "Key varchar(255)," 
			+ "Value varchar(255))"; 
		
		db.execSQL(CREATE_SCHOOL_FLAGS_TABLE);

		// Amount and Balance are declared varchar and so get text affinity. Comparisons and ORDER
		// BY on them are lexical unless the query casts them.
		String CREATE_TRANSACTION_RECORD =  "CREATE TABLE IF NOT EXISTS " + TABLE_TRANSACTION_RECORD + " ("
				+ "AppTransactionID integer primary key autoincrement,"
				+ "AppStudentID integer,"
				+ "LogID varchar(100)," 
				+ "Amount varchar(255)," 
				+ "Time datetime,"	
				+ "Type integer,"
				+ "Balance varchar(255)," 
				+ "ItemName varchar(255))"; 
		
		db.execSQL(CREATE_TRANSACTION_RECORD);
		
		String CREATE_OUTSTANDING_PAYMENT =  "CREATE TABLE IF NOT EXISTS " + TABLE_OUTSTANDING_PAYMENT + " ("
			+ "AppOutstandingPaymentID integer primary key autoincrement,"
			+ "AppStudentID integer,"
			+ "PaymentID varchar(100)," 
			+ "Amount varchar(255)," 	
			+ "PaymentDeadline datetime,"	
			+ "ItemName varchar(255))"; 
		
		db.execSQL(CREATE_OUTSTANDING_PAYMENT);

		// One row per student per day, with the date split into Year, Month and Day integers
		// rather than a single datetime.
		String CREATE_GALMEVO_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_GALMEVO + " ("
			+ "AppGalmeVoID integer primary key autoincrement,"
			+ "AppStudentID integer,"
			+ "Year integer,"
			+ "Month integer,"
			+ "Day integer,"
			+ "AMStatus integer,"
			+ "PMStatus integer,"
			+ "LeaveStatus integer,"
			+ "AMTimeString varchar(255),"
			+ "PMTimeString varchar(255), "
			+ "AMLateMinutes integer,"
			+ "PMLateMinutes integer,"
			+ "LateCount integer,"
			+ "OutingCount integer,"
			+ "EarlyLeaveCount integer,"
			+ "AbsentCount integer)";

		db.execSQL(CREATE_GALMEVO_TABLE);


        String CREATE_LEAVE_SETTING_RECORD = "CREATE TABLE IF NOT EXISTS " + TABLE_APPLY_LEAVE_SETTING + "("
                + "AppApplyLeaveSettingID integer primary key autoincrement,"
                + "AppStudentID integer,"
                + "IsRequireDocument integer,"
                + "DocumentSubmitWithinDay integer,"
                + "DocumentSubmitRemarks varchar(255),"
				+ "IsRequirePassword integer)";
        db.execSQL(CREATE_LEAVE_SETTING_RECORD);

        String CREATE_APPLY_LEAVE_RECORD = "CREATE TABLE IF NOT EXISTS " + TABLE_APPLY_LEAVE_RECORD + "("
                + "AppLeaveRecordID integer primary key autoincrement,"
                + "AppStudentID integer, "
                + "RecordID integer, "
                + "ApplicationDate varchar(255), "
                + "StartDate varchar(255), "
                + "StartDateType varchar(255),"
                + "EndDate varchar(255),"
                + "EndDateType varchar(255),"
                + "Duration float,"
                + "Reason varchar(255),"
                + "ApprovalStatus integer, "
                + "DocumentStatus integer)";
		// Duration is declared float, so half-day lengths such as 0.5 can be stored.
		db.execSQL(CREATE_APPLY_LEAVE_RECORD);

		String CREATE_CLASS_HW_IMAGE_PATH = "CREATE TABLE IF NOT EXISTS " + TABLE_CLASS_HW_IMAGE_PATH + "("
			+ "AppHwImageID integer primary key autoincrement,"
			+ "AppStudentID integer,"
			+ "ClassHwImagePath varchar(255)," 
			+ "ClassHwImageDate datetime)" ;
		// Image rows are linked to a student only through AppStudentID, and no constraint ties
		// them to student_info.
		db.execSQL(CREATE_CLASS_HW_IMAGE_PATH); 
		
		
		String CREATE_MODULE_ACCESS_RIGHT_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_MODULE_ACCESS_RIGHT + " ("
			+ "ModuleName varchar(255), "
			+ "RecordStatus integer, "
			+ "AppStudentID integer)";

		
		// There is no key on module access rows, so repeated ModuleName and AppStudentID pairs are
		// not rejected.
		db.execSQL(CREATE_MODULE_ACCESS_RIGHT_TABLE);
		
		String CREATE_GENERAL_TABLE =  "CREATE TABLE IF NOT EXISTS " + TABLE_GENERAL + " ("
			+ "AESKey varchar(255))";
		
		// A single-column table with no key; it is dropped on upgrade, so any value stored in it
		// must be written again afterwards.
		db.execSQL(CREATE_GENERAL_TABLE); 
		
		
		String CREATE_MESSAGE_GROUP_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGE_GROUP + " ("
			+ "AppMessageGroupID integer primary key autoincrement, "
			+ "GroupChineseName varchar(255), "
			+ "GroupEnglishName varchar(255), "
			+ "GroupID integer, "		
			+ "LatestMessageDate datetime, "	
			+ "AppUserInfoID integer, " 
			+ "SchoolCode varchar(255))";
		
		// The group, member, message, user-info and attachment tables refer to each other only
		// through matching id columns such as AppMessageGroupID and AppUserInfoID. No foreign keys
		// are declared, so deleting a row in one table does not cascade to the others.
		db.execSQL(CREATE_MESSAGE_GROUP_TABLE); 

		
		String CREATE_GROUP_MEMBER_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_GROUP_MEMBER + " ("
			+ "AppGroupMemberID integer primary key autoincrement, "
			+ "MemberType varchar(255), "
			+ "AppUserInfoID integer, "
			+ "AppMessageGroupID integer)";

		
		db.execSQL(CREATE_GROUP_MEMBER_TABLE); 

		
		String CREATE_GROUP_MESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_GROUP_MESSAGE + " ("
			+ "AppGroupMessageID integer primary key autoincrement, "
			+ "MessageID integer, "
			+ "MessageContent text, "
			+ "ReadStatus integer, "
			+ "RecordType varchar(100), "
			+ "dateInput datetime, "
			+ "AppMessageGroupID integer, "
			+ "SenderAppMemberID integer)";
		
		// MessageContent is declared text rather than varchar, so it has the same text affinity as
		// the varchar columns; neither type limits its length in SQLite.
		db.execSQL(CREATE_GROUP_MESSAGE_TABLE); 
		
		
		String CREATE_GROUP_MESSAGE_USER_INFO_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_GROUP_MESSAGE_USER_INFO + " ("
			+ "AppUserInfoID integer primary key autoincrement, "
			+ "ChineseName varchar(255), "
			+ "EnglishName varchar(255), "
			+ "IntranetUserID integer, "
			+ "RecordType varchar(100), "
            + "AppParentID integer, "
			+ "SchoolCode varchar(255))";

		
		db.execSQL(CREATE_GROUP_MESSAGE_USER_INFO_TABLE); 
		

		String CREATE_GROUP_MESSAGE_ATTACHMENT_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_GROUP_MESSAGE_ATTACHMENT + " ("
			+ "AppMessageAttachmentID integer primary key autoincrement, "
			+ "FilePath text, "
			+ "AppGroupMessageID integer)";

		
		db.execSQL(CREATE_GROUP_MESSAGE_ATTACHMENT_TABLE); 
//Medical Caring
		String CREATE_MEDICAL_CARING_TABLE =  "CREATE TABLE IF NOT EXISTS " + TABLE_MEDICAL_CARING + "("
				+ "AppValriVoID integer primary key autoincrement,"
				+ "RecordID integer,"
				+ "RecordDate datetime,"
				+ "RecordTime datetime,"
				+ "StatusName varchar(255),"
				+ "Charactor varchar(100),"
				+ "Color varchar(100),"
				+ "BehaviourOne varchar(255),"
				+ "BehaviourTwo varchar(255),"
				+ "Duration varchar(255),"
				+ "url varchar(255),"
				+ "AppStudentID integer)";

		// The medical caring table is dropped on upgrade, so its rows are lost with each version
		// bump.
		db.execSQL(CREATE_MEDICAL_CARING_TABLE);

//Digital Channel Category
		String CREATE_DIGITAL_CHANNEL_CATEGORY = "CREATE TABLE IF NOT EXISTS " + TABLE_DIGITAL_CHANNEL_CATEGORY + " ("
				+ "AppDigitalChannelCategoryID integer primary key autoincrement, "
				+ "CategoryID varchar(255), "
				+ "DescriptionChi varchar(255),"
				+ "DescriptionEn varchar(255),"
				+ "NumOfAlbum integer, "
				+ "AppStudentID integer)";

		db.execSQL(CREATE_DIGITAL_CHANNEL_CATEGORY);

		//Digital Channel Album
		String CREATE_DIGITAL_CHANNEL_ALBUM = "CREATE TABLE IF NOT EXISTS " + TABLE_DIGITAL_CHANNEL_ALBUM + " ("
				+ "AppDigitalChannelAlbumID integer primary key autoincrement, "
				+ "AlbumID integer, "
				+ "CategoryID varchar(255),"
				+ "CoverPhotoPath varchar(255),"
				+ "DateInput varchar(255),"
				+ "Description varchar(255),"
				+ "NumOfPhoto integer,"
				+ "Title varchar(255), "
				+ "AppStudentID integer,"
				+ "IsUserReadable integer)";

		// IsUserReadable is the last album column and is the one alterTableColumn adds to album
		// tables created before it.
		db.execSQL(CREATE_DIGITAL_CHANNEL_ALBUM);

		//Digital Channel Photo
		String CREATE_DIGITAL_CHANNEL_PHOTO = "CREATE TABLE IF NOT EXISTS " + TABLE_DIGITAL_CHANNEL_PHOTO + " ("
				+ "AppDigitalChannelPhotoID integer primary key autoincrement, "
				+ "AlbumID integer, "
				+ "CommentTotal integer,"
				+ "FavoriteTotal integer,"
				+ "FilePath varchar(255),"
				+ "OriginalFilePath varchar(255),"
				+ "Description varchar(255),"
				+ "PhotoID integer,"
				+ "Type varchar(255),"
				+ "Title varchar(255),"
				+ "ViewTotal integer, "
				+ "AppStudentID integer)";

		db.execSQL(CREATE_DIGITAL_CHANNEL_PHOTO);

		//Digital Channel Photo Type
		String CREATE_DIGITAL_CHANNEL_PHOTO_TYPE = "CREATE TABLE IF NOT EXISTS " + TABLE_DIGITAL_CHANNEL_PHOTO_TYPE + " ("
				+ "AppDigitalChannelPhotoTypeID integer primary key autoincrement, "
				+ "PhotoID integer, "
				+ "photoType varchar(255), "
				+ "AppStudentID integer)";

		// Photo types are linked to photos only by the matching PhotoID value.
		db.execSQL(CREATE_DIGITAL_CHANNEL_PHOTO_TYPE);

	}

	// Upgrading database
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_STUDENT_ATTENDANCE);
		// The version arguments are not checked, so an upgrade from any older version drops this
		// same set. IF EXISTS lets each drop run on copies that never had the table. Tables left
		// out of this list keep their rows and their old columns, which is why alterTableColumn
		// runs after onCreate.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVICE_REG_STATUS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_TEACHER_MESSAGE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_STUDENT_HOMEWORK);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALENDAR);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRANSACTION_RECORD); 
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_OUTSTANDING_PAYMENT); 
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SCHOOL_FLAGS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GALMEVO);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APPLY_LEAVE_RECORD);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APPLY_LEAVE_SETTING);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CLASS_HW_IMAGE_PATH);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALENDAR_CYCLEDAY);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALENDAR_CYCLEDAY);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MODULE_ACCESS_RIGHT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GENERAL);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGE_GROUP);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUP_MEMBER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUP_MESSAGE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUP_MESSAGE_USER_INFO);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUP_MESSAGE_ATTACHMENT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MEDICAL_CARING);

		// Create tables again
		onCreate(db);
		
		
		// Add columns missing from tables that were kept
		alterTableColumn(db);
	}

	private void alterTableColumn(SQLiteDatabase db){
		Cursor tableCursor=  db.rawQuery("PRAGMA table_info(student_info)", null);
		Boolean alterColumnWebSAMSRegNo = true;
		if(tableCursor.moveToLast()){
			// Add WebSAMSRegNo to student_info
			do{
				// Logs every column name it visits, so a full pass shows the table's current
				// layout in the log.
				GlobalFunction.showLog("i", "CheckTableStudentColumn", "cursor looper"+tableCursor.getString(1));
				if(tableCursor.getString(1).equals("WebSAMSRegNo")){
					GlobalFunction.showLog("i", "CheckTableStudentColumn", "WebSAMSRegNo");
					// Once the column is found, the scan stops; nothing after this needs the
					// remaining names.
					alterColumnWebSAMSRegNo = false;
					break;
				}
			}while(tableCursor.moveToPrevious());

			if(alterColumnWebSAMSRegNo){
				GlobalFunction.showLog("i", "CheckTableStudentColumn", "alter column WebSAMSRegNo");
				// Example: a student_info table built with the first ten columns has no
				// WebSAMSRegNo row, so the flag stays true and this adds it as the eleventh
				// column. The next run finds it and skips the statement.
				db.execSQL("ALTER TABLE student_info Add Column WebSAMSRegNo varchar(128) DEFAULT ''");
			}
		}
		tableCursor.close();

        Cursor digitalChannelCursor = db.rawQuery("PRAGMA table_info(digital_channel_album)", null);
        Boolean alterColumnIsUserReadable = true;
        if (digitalChannelCursor.moveToLast()) {
            do {
                GlobalFunction.showLog("i", "CheckTableStudentColumn", "isUserReadable looper" + digitalChannelCursor.getString(1));
                if (digitalChannelCursor.getString(1).equals("IsUserReadable")) {
                    GlobalFunction.showLog("i", "CheckTableStudentColumn", "IsUserReadable");
                    alterColumnIsUserReadable = false;
                    break;
                }
            } while (digitalChannelCursor.moveToPrevious());

            if (alterColumnIsUserReadable) {
                GlobalFunction.showLog("i", "CheckTableStudentColumn", "alter column IsUserReadable");
                // No DEFAULT is given, so album rows that already exist hold NULL in
                // IsUserReadable.
                db.execSQL("ALTER TABLE digital_channel_album Add Column IsUserReadable integer");
            }
        }
        digitalChannelCursor.close();

		// Add FromModule & ModuleRecordID
		Cursor pushMessageCursor = db.rawQuery("PRAGMA table_info(push_message)", null);
		Boolean addFromModule = true;
		Boolean addModuleRecordID = true;
		// There is no break in this loop because two names are checked; every column row is
		// visited so that both flags are settled.
		if (pushMessageCursor.moveToLast()) {
			do {
				if (pushMessageCursor.getString(1).equals("FromModule")) {
					addFromModule = false;
				}
				if (pushMessageCursor.getString(1).equals("ModuleRecordID")) {
					addModuleRecordID = false;
				}
			} while (pushMessageCursor.moveToPrevious());
			if (addFromModule) {
				// The two columns are added in separate statements because SQLite's ALTER TABLE
				// adds one column per statement.
				db.execSQL("ALTER TABLE push_message Add Column FromModule varchar(255) DEFAULT ''");
			}
			if (addModuleRecordID) {
				db.execSQL("ALTER TABLE push_message Add Column ModuleRecordID varchar(255) DEFAULT ''");
			}
		}
		pushMessageCursor.close();

		// Add Workload
		Cursor eHWCursor = db.rawQuery("PRAGMA table_info(student_homework)", null);
		Boolean addWorkload = true;
		if (eHWCursor.moveToLast()) {
			do {
				if (eHWCursor.getString(1).equals("FromModule")) {
					addWorkload = false;
				}
			} while (eHWCursor.moveToPrevious());
			if (addWorkload) {
				// DEFAULT 0 gives rows already in the table a zero workload rather than NULL.
				db.execSQL("ALTER TABLE student_homework Add Column Workload float DEFAULT 0");
			}
		}
		eHWCursor.close();
	}
	
}
