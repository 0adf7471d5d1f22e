package app.core;

import android.content.Context;
import android.database.Cursor;

import app.service.ServiceRegistrarInitializer;


import java.util.Date;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteOpenHelper;

/**
 * Final subclass of SQLCipher's SQLiteOpenHelper. All schema knowledge lives in the two callbacks,
 * and the helper decides which one runs by comparing the version stored in the file with the
 * version passed to super.
 */
public final class EClassDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Kept only so onUpgrade can reach SharedPreferences. The helper itself also receives the same
     * context through super.
     */
    public final Context context;

    /**
     * Builds the helper without touching the file. SQLiteOpenHelper opens or creates the database
     * lazily, on the first getWritableDatabase or getReadableDatabase call, and that call is the
     * one that triggers onCreate or onUpgrade.
     */
    public EClassDatabaseHelper(Context context) {
        // In order, the arguments are the file name, the passphrase, no cursor factory, schema
        // version 151, a minimum supported version of 0, no error handler, a
        // ServiceRegistrarInitializer built from the context, 7 and false in the hook slot, and
        // write-ahead logging off. Raising 151 is what makes onUpgrade run on existing installs,
        // so any new column or table must be reflected both in onCreate and in the upgrade checks.
        super(context, "demotest.db", "AESKEY", null, 151, 0, null, new ServiceRegistrarInitializer(context, 7, false), false);
        // Assigned after super returns. That is enough because the callbacks that read it only run
        // later, when a database is first opened.
        this.context = context;
    }

    /**
     * Runs inside the helper's transaction for a file whose stored version is 0, and is also
     * called directly by onUpgrade. Every statement is CREATE TABLE IF NOT EXISTS, so calling it
     * on a populated file creates only the tables that are absent and never alters an existing
     * one. Column types are declarations only: SQLite applies type affinity and does not enforce
     * varchar lengths, so varchar(20) still stores longer text.
     */
    @Override
    public final void onCreate(SQLiteDatabase database) {
        // Login accounts. AUTOINCREMENT makes AppAccountID strictly increasing and never reused
        // after a delete. Other tables hold this id in a plain AppAccountID integer column without
        // a foreign key, so deleting an account does not cascade.
        database.execSQL("CREATE TABLE IF NOT EXISTS account_info(AppAccountID integer primary key autoincrement,UserLogin varchar(20),EncryptedPassword VARCHAR(20),AccountType varchar(10),SchoolCode varchar(255),AccountStatus integer)");
        // The eBookCentralSiteSecretKey column has a DEFAULT here and also in its upgrade ALTER,
        // so rows inserted without it get the same default on fresh and migrated installs.
        database.execSQL("CREATE TABLE IF NOT EXISTS parent_info(AppParentID integer primary key autoincrement,UserID integer,ParentChineseName varchar(100),ParentEnglishName varchar(255),AppAccountID integer,UserEmail varchar(255),SchoolCode varchar(255),eBookCentralSiteSecretKey varchar(255) DEFAULT '')");
        // Per-student rows. Most feature tables below carry an AppStudentID integer that refers to
        // this table's key by value only. WebSAMSRegNo, IdentityCh, IdentityEng and
        // ClassAttendanceType are also checked and added in onUpgrade for older files.
        database.execSQL("CREATE TABLE IF NOT EXISTS student_info(AppStudentID integer primary key autoincrement,UserID integer,StudentChineseName varchar(100),StudentEnglishName varchar(255),ClassNumber integer,ClassNameEn varchar(255),ClassNameCh varchar(255),AppAccountID integer,SchoolCode varchar(255),OfficalPhotoPath varchar(255) ,WebSAMSRegNo varchar(128), IdentityCh varchar(255), IdentityEng varchar(255), ClassAttendanceType integer)");
        // AppSchoolID is INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases the rowid. An
        // insert without an id gets one above the current maximum, and ids can be reused after the
        // highest row is deleted, unlike the AUTOINCREMENT tables.
        database.execSQL("CREATE TABLE IF NOT EXISTS school_info (AppSchoolID integer primary key,SchoolCode varchar(255),SchoolChineseName varchar(20),SchoolEnglishName varchar(20),SchoolType varchar(20),Region varchar(20),IntranetDomain varchar(100),IntranetURL varchar(100))");
        // Column order here must match what onUpgrade produces only by name, not by position.
        // Upgraded files get the later columns appended in the order of the ALTERs, so readers
        // should look columns up by name rather than by index.
        database.execSQL("CREATE TABLE IF NOT EXISTS push_message (MessageID integer primary key autoincrement,SchoolCode varchar(255),AppAccountID integer,AppStudentID integer,IntranetReferenceID integer,Title varchar(50),Content varchar(255),TimeStamp datetime,isRead int,isReadStatusSent int,isDeleted int,FromModule varchar(255),ModuleRecordID varchar(255),HKUSPHRecordEntered int,AttachmentUrl varchar(255),FileAttachmentUrl varchar(255),FileName varchar(255),ResponseNoted int,ResponseNotedTime datetime,IsImportant int,IsPinned int,IsStarred int,MeetingUrl varchar(255),CategoryID integer)");
        // Composite primary key: the same CategoryID may appear once per appStudentID. A plain
        // INSERT of an existing pair fails with a constraint error unless the caller uses a
        // conflict strategy such as replace.
        database.execSQL("CREATE TABLE IF NOT EXISTS push_message_category (CategoryID integer, CategoryChi varchar(255), CategoryEn varchar(255), appStudentID integer, PRIMARY KEY (CategoryID, appStudentID))");
        // IsHighlighted, IsExpired and ShowDot are the columns onUpgrade appends to older copies
        // of this table, where they start as NULL because those ALTERs declare no default.
        database.execSQL("CREATE TABLE IF NOT EXISTS enotice (AppNoticeID integer primary key autoincrement,IntranetNoticeID integer,AppStudentID integer,Title varchar(255),NoticeNumber varchar(255),SignURL varchar(255),Module varchar(255),DateStart datetime,DateEnd datetime,IsSigned integer,AllowLateSigning integer, TargetType varchar(1), IsHighlighted integer, IsExpired integer, ShowDot integer)");
        // No primary key and no uniqueness, so the same MessageID and UserID pair can be stored
        // more than once. Callers that need one row per pair have to delete before inserting.
        database.execSQL("CREATE TABLE IF NOT EXISTS pm_related_user (MessageID integer,UserID integer,UserType char(1))");
        // No key columns at all. Each insert adds a row, so a repeated registration for the same
        // account and device creates duplicates unless the caller clears old rows.
        database.execSQL("CREATE TABLE IF NOT EXISTS device_register_status (AppAccountID integer,IntranetLoginID varchar(30),SchoolCode varchar(255),DeviceID varchar(255),IsRegistered integer)");
        // Dropped and recreated on every upgrade except the 96 to 97 path, so its rows are not
        // preserved across app updates and are expected to be refetched.
        database.execSQL("CREATE TABLE IF NOT EXISTS student_attendance (StudentAttendanceID integer primary key autoincrement,RecordDate varchar(20),AttendanceStatus VARCHAR(20),ArrivalTime VARCHAR(20),LeaveTime VARCHAR(20),LunchOutTime VARCHAR(20),LunchBackTime VARCHAR(20),showLunchTimeInOutAtHomepage integer,AppStudentID integer)");
        database.execSQL("CREATE TABLE IF NOT EXISTS school_annoucement (AppAnnouncementID integer primary key autoincrement,IntranetAnnouncementID integer,AppStudentID integer,Title varchar(255),ContentURL varchar(255),PosterName varchar(100),TargetGroup varchar(4),PostDate datetime,isRead integer,OnTop integer)");
        database.execSQL("CREATE TABLE IF NOT EXISTS teacher_comment_messages(CommentMessageAppID  integer primary key autoincrement,Content VARCHAR(255),DateModified VARCHAR(255),PostUserDisplayName VARCHAR(255),AppStudentID integer,isRead integer,OnTop integer)");
        // Dropped and rebuilt during upgrades. SQLite has no datetime storage class, so StartDate,
        // DueDate and startDateTs get NUMERIC affinity and keep whatever text or number is
        // written.
        database.execSQL("CREATE TABLE IF NOT EXISTS student_homework(AppHomeworkID integer primary key autoincrement,HomeworkID integer,Title VARCHAR(255),FromModule varchar(255),Description varchar(255),HandinStatus varchar(100),StartDate datetime,DueDate datetime,ViewURL varchar(255),AppStudentID integer,isRead int,SubjectNameCh varchar(100),SubjectNameEn varchar(100),startDateTs datetime,Workload float,SubjectSequence integer)");
        database.execSQL("CREATE TABLE IF NOT EXISTS date_event (AppEventID integer primary key autoincrement,IntranetEventID integer,AppStudentID integer,EventType varchar(4),Date datetime,Title varchar(255),Description varchar(255),Venue varchar(100),Nature varchar(100))");
        database.execSQL("CREATE TABLE IF NOT EXISTS transaction_record (AppTransactionID integer primary key autoincrement,AppStudentID integer,LogID varchar(100),Amount varchar(255),Fee float,Time datetime,Type integer,Balance varchar(255),ItemName varchar(255), ServiceProvider varchar(255), Remark varchar(255))");
        database.execSQL("CREATE TABLE IF NOT EXISTS outstanding_payment (AppOutstandingPaymentID integer primary key autoincrement,AppStudentID integer,PaymentID varchar(100),Amount varchar(255),PaymentDeadline datetime,ItemName varchar(255),PaymentGateways varchar(255))");
        // Generic key and value pairs scoped by SchoolCode. Nothing prevents the same Key
        // appearing twice for one school, so readers decide which row wins.
        database.execSQL("CREATE TABLE IF NOT EXISTS school_flags (AppSchoolFlagID integer primary key autoincrement,SchoolCode varchar(255),Key varchar(255),Value varchar(255))");
        // Dropped and rebuilt during upgrades, so PresentCount is always present after onCreate on
        // those paths.
        database.execSQL("CREATE TABLE IF NOT EXISTS galmevo (AppGalmeVoID integer primary key autoincrement,AppStudentID integer,Year integer,Month integer,Day integer,AMStatus integer,PMStatus integer,LeaveStatus integer,AMTimeString varchar(255),PMTimeString varchar(255), AMLateMinutes integer,PMLateMinutes integer,LateCount float,OutingCount float,EarlyLeaveCount float,AbsentCount float,PresentCount float)");
        // Dropped and rebuilt during upgrades. Dates here are varchar rather than datetime, so
        // comparisons are textual and only sort correctly if the stored format is sortable text.
        database.execSQL("CREATE TABLE IF NOT EXISTS leave_record(AppLeaveRecordID integer primary key autoincrement,AppStudentID integer, RecordID integer,ApplicationDate varchar(255),AttendanceType integer,StartDate varchar(255),StartDateType varchar(255),EndDate varchar(255),EndDateType varchar(255),StartSession integer,EndSession integer,Duration float,LeaveTypeID integer,LeaveTypeName varchar(255),Reason varchar(255),RejectReason varchar(255),ApprovalStatus integer,DocumentStatus integer,MethodID integer,Method varchar(255),RecordModifyTime varchar(255),RecordModifyUser varchar(255))");
        // The only table the 96 to 97 upgrade recreates. Its columns are the ones also checked in
        // the leave_setting block of onUpgrade.
        database.execSQL("CREATE TABLE IF NOT EXISTS leave_setting(AppApplyLeaveSettingID integer primary key autoincrement,AppStudentID integer,IsRequireDocument integer,DocumentSubmitWithinDay integer,DocumentSubmitRemarks varchar(255),IsRequirePassword integer,hideAddAttachmentButton integer,EnableLeaveType integer,ApplyLeaveCutOffTimingAM varchar(20),ApplyLeaveCutOffTimingPM varchar(20),DaysBeforeApplyLeave integer,EnableApplyLeaveCutOffTiming integer,HideAMPM integer,MaxApplyLeaveDay integer,EnableApplyLeaveHomeworkPassSetting integer,EnableApplyLeaveReasonSetting integer,AllowPastDateApplyLeave integer)");
        database.execSQL("CREATE TABLE IF NOT EXISTS temperature_record(AppTemperatureRecordID integer primary key autoincrement,AppStudentID integer, RecordID integer, Date varchar(255), Time varchar(255), TemperatureValue varchar(255), CanEdit integer,  HealthCodeRecordID integer, HealthCodeCanEdit integer, RapidStatus integer)");
        database.execSQL("CREATE TABLE IF NOT EXISTS class_hw_image_path(AppHwImageID integer primary key autoincrement,AppStudentID integer,ClassHwImagePath varchar(255),ClassHwImageDate datetime)");
        database.execSQL("CREATE TABLE IF NOT EXISTS leave_homework_deliver_method(AppMethodID integer primary key autoincrement,AppStudentID integer,MethodID integer,Method varchar(255),MethodEng varchar(255))");
        database.execSQL("CREATE TABLE IF NOT EXISTS leave_reason(AppMethodID integer primary key autoincrement,AppStudentID integer,MethodID integer,Method varchar(255),MethodEng varchar(255))");
        database.execSQL("CREATE TABLE IF NOT EXISTS leave_type(AppLeaveTypeID integer primary key autoincrement,AppStudentID integer,LeaveTypeID integer,LeaveTypeName varchar(255))");
        // Dropped during upgrades. It has no key, so one date can carry several rows for the same
        // student.
        database.execSQL("CREATE TABLE IF NOT EXISTS date_cycleday (Date datetime,CycleDay varchar(100),AppStudentID integer)");
        // No key. Access for a module is looked up by ModuleName and AppStudentID, and duplicate
        // pairs are possible if inserted twice.
        database.execSQL("CREATE TABLE IF NOT EXISTS module_access_right (ModuleName varchar(255), RecordStatus integer, AppStudentID integer)");
        database.execSQL("CREATE TABLE IF NOT EXISTS general (AESKey varchar(255))");
        // The columns from CommunicationMode onward are the ones onUpgrade adds with explicit
        // defaults, so on upgraded files existing groups read those defaults while fresh files
        // leave them NULL unless set on insert.
        database.execSQL("CREATE TABLE IF NOT EXISTS message_group (AppMessageGroupID integer primary key autoincrement, GroupChineseName varchar(255), GroupEnglishName varchar(255), GroupID integer, LatestMessageDate datetime, AppUserInfoID integer, SchoolCode varchar(255), CommunicationMode integer, GroupType integer, GroupApiVersion integer, GroupUserType integer, IsAllowMemberReply integer, IsArchive integer, AllowReplyTime integer)");
        database.execSQL("CREATE TABLE IF NOT EXISTS group_member (AppGroupMemberID integer primary key autoincrement, MemberType varchar(255), AppUserInfoID integer, AppMessageGroupID integer)");
        database.execSQL("CREATE TABLE IF NOT EXISTS group_target_user (AppGroupTargetUserID integer primary key autoincrement, AppUserInfoID integer, IntranetUserID integer, SchoolCode varchar(255), UserNameEn varchar(255), UserNameCh varchar(255), ClassNameAndNumberEn varchar(255), ClassNameAndNumberCh varchar(255), RelationEn varchar(255), RelationCh varchar(255), UserType integer, TargetType integer)");
        // DeleteStatus, ForwardStatus and ReplyMessageID are appended by onUpgrade with no
        // default, so old messages read NULL in them.
        database.execSQL("CREATE TABLE IF NOT EXISTS group_message (AppGroupMessageID integer primary key autoincrement, MessageID integer, MessageContent text, ReadStatus integer, RecordType varchar(100), dateInput datetime, AppMessageGroupID integer, SenderAppMemberID integer, DeleteStatus integer, ForwardStatus integer, ReplyMessageID integer)");
        database.execSQL("CREATE TABLE IF NOT EXISTS group_message_user_info (AppUserInfoID integer primary key autoincrement, ChineseName varchar(255), EnglishName varchar(255), IntranetUserID integer, RecordType varchar(100), AppParentID integer, SchoolCode varchar(255))");
        database.execSQL("CREATE TABLE IF NOT EXISTS group_message_attachment (AppMessageAttachmentID integer primary key autoincrement, FilePath text, AppGroupMessageID integer)");
        database.execSQL("CREATE TABLE IF NOT EXISTS digital_channel_category (AppDigitalChannelCategoryID integer primary key autoincrement, CategoryID varchar(255), DescriptionChi varchar(255),DescriptionEn varchar(255),NumOfAlbum integer, AppStudentID integer)");
        // IsUserReadable is the column onUpgrade adds to older copies of this table, without a
        // default.
        database.execSQL("CREATE TABLE IF NOT EXISTS digital_channel_album (AppDigitalChannelAlbumID integer primary key autoincrement, AlbumID integer, CategoryID varchar(255),CoverPhotoPath varchar(255),DateInput varchar(255),Description varchar(255),NumOfPhoto integer,Title varchar(255), AppStudentID integer,IsUserReadable integer)");
        // DownloadLink is checked and added in onUpgrade for older copies of this table.
        database.execSQL("CREATE TABLE IF NOT EXISTS digital_channel_photo (AppDigitalChannelPhotoID integer primary key autoincrement, AlbumID integer, CommentTotal integer,FavoriteTotal integer,FilePath varchar(255),OriginalFilePath varchar(255), DownloadLink varchar(255),Description varchar(255),PhotoID integer,Type varchar(255),Title varchar(255),ViewTotal integer, AppStudentID integer)");
        database.execSQL("CREATE TABLE IF NOT EXISTS digital_channel_photo_type (AppDigitalChannelPhotoTypeID integer primary key autoincrement, PhotoID integer, photoType varchar(255), AppStudentID integer)");
        // Dropped and rebuilt during upgrades, which also brings MealSection back with the full
        // layout.
        database.execSQL("CREATE TABLE IF NOT EXISTS medical_caring(AppValriVoID integer primary key autoincrement,RecordID integer,RecordDate datetime,RecordTime datetime,StatusName varchar(255),Charactor varchar(100),Color varchar(100),BehaviourOne varchar(255),BehaviourTwo varchar(255),MealSection varchar(255),Duration varchar(255),url varchar(255),AppStudentID integer)");
        database.execSQL("CREATE TABLE IF NOT EXISTS rensatec_agreement(AppAgreementID integer primary key autoincrement,AgreementID integer,IsAgreed integer,SignDate datetime,AppStudentID integer)");
        database.execSQL("CREATE TABLE IF NOT EXISTS rensatec_sick_leave(AppSickLeaveID integer primary key autoincrement,SickLeaveID integer,LeaveDate datetime,SickDate datetime,Year integer,eClassLeaveID integer,AppStudentID integer)");
        // Each row points to its sick-leave record through AppSickLeaveID by value. There is no
        // foreign key, so deleting a sick leave leaves its disease rows unless the caller removes
        // them too.
        database.execSQL("CREATE TABLE IF NOT EXISTS rensatec_disease(AppDiseaseID integer primary key autoincrement,DiseaseCode varchar(255),Other text,AppSickLeaveID integer)");
        database.execSQL("CREATE TABLE IF NOT EXISTS rensatec_symptom(AppSymptomID integer primary key autoincrement,SymptomCode varchar(255),Other text,AppSickLeaveID integer)");
        database.execSQL("CREATE TABLE IF NOT EXISTS dc2_category(AppCategoryID integer primary key autoincrement,CategoryID text,DescriptionCh text,DescriptionEn text,IsGeneralCategory integer,OrderIndex integer,AppStudentID integer)");
        database.execSQL("CREATE TABLE IF NOT EXISTS dc2_album(AppAlbumID integer primary key autoincrement,AlbumID integer,CoverPhotoPath text,DateInput datetime,IsFavoriteAlbum integer,IsRecommendedAlbum integer,IsUserReadable integer,OrderIndex integer,Title text,AppCategoryID integer,AppStudentID integer)");
        // Only DownloadLink of this table is checked in onUpgrade, so any other column added here
        // later needs its own check to reach existing installs.
        database.execSQL("CREATE TABLE IF NOT EXISTS dc2_photo(AppPhotoID integer primary key autoincrement,CanComment integer,CanFavorite integer,CommentTotal integer,DateInput datetime,FavoriteTotal integer,FilePath text,HideInAlbum integer,OrderIndex integer,OriginalFilePath text,DownloadLink text,PhotoDescription text,PhotoID Integer,Title text,Type text,ViewTotal integer,AppAlbumID integer,AppStudentID integer)");
        database.execSQL("CREATE TABLE IF NOT EXISTS school_bus_record(AppSchoolBusRecordID integer primary key autoincrement,Date datetime,AttendArriveTime datetime,AttendTakeTime datetime,LeaveArriveTime datetime,LeaveTakeTime datetime,AttendReason varchar(255),AttendRidingLocation varchar(255),AttendSchoolBusLine varchar(255),LeaveReason varchar(255),LeaveRidingLocation varchar(255),LeaveSchoolBusLine varchar(255),AttendStatus integer,LeaveStatus integer,RecordStatus integer,AppStudentID integer)");
        database.execSQL("CREATE TABLE IF NOT EXISTS school_bus_apply_leave(AppSchoolBusApplyLeaveID integer primary key autoincrement,Date datetime,Reason varchar(255),Shift integer,BusApplyLeaveID integer,AppStudentID integer)");
        database.execSQL("CREATE TABLE IF NOT EXISTS school_bus_babysitter(AppBabySitterRecordID integer primary key autoincrement,NameCh varchar(255),NameEn varchar(255),Duty varchar(255),Tel varchar(255),BusStatus integer,BabySitterID integer,AppStudentID integer)");
        database.execSQL("CREATE TABLE IF NOT EXISTS lesson_attendance(AppRalroVioRecordID integer primary key autoincrement,AppStudentID integer,LessonNum integer,SubjectNameEng varchar(255),SubjectNameCh varchar(255),LessonDate datetime,LessonTime varchar(255),LocationCh varchar(255),LocationEng varchar(255),DutyStatus integer,StatusName varchar(255),Reason varchar(255))");
        database.execSQL("CREATE TABLE IF NOT EXISTS elibrary_plus_checked_out_info(AppCheckedOutInfoID integer primary key autoincrement,CheckedOutDate datetime,DueDate datetime,RenewCount integer,Status varchar(255),BookItemID integer,BookID integer,BookTitle varchar(255),CoverImagePath text,AppStudentID integer)");
        database.execSQL("CREATE TABLE IF NOT EXISTS elibrary_plus_reserved_info(AppReservedInfoID integer primary key autoincrement,RequestedDate datetime,Status varchar(255),BookID integer,BookTitle varchar(255),CoverImagePath text,AppStudentID integer)");
        database.execSQL("CREATE TABLE IF NOT EXISTS elibrary_plus_outstanding_penalty_info(AppOutstandingPenaltyInfoID integer primary key autoincrement,DueDate datetime,ReturnDate datetime,Reason text,OutstandingPenalty float,TotalPenalty float,BookID integer,BookTitle varchar(255),CoverImagePath text,AppStudentID integer)");
        // Scoped by SchoolCode and UserID rather than AppStudentID. UserID, SchoolCode, Language
        // and PageLimit are all appended by onUpgrade when absent.
        database.execSQL("CREATE TABLE IF NOT EXISTS ebook_download_record(AppEBookDownloadRecordID integer primary key autoincrement,BookId integer,Title varchar(255),CoverImageUrl varchar(255),FileName varchar(255),FilePath text,FileSize integer,CreateDate datetime,LastAccessDate datetime,SchoolCode varchar(255),UserID integer,Language varchar(255) DEFAULT '',PageLimit varchar(255) DEFAULT '')");
        // The last table created. It has no counterpart in onUpgrade's column checks, so existing
        // installs only get it through the onCreate call made during an upgrade.
        database.execSQL("CREATE TABLE IF NOT EXISTS esurvey(AppESurveyRecordID integer primary key autoincrement, AppStudentID integer, IntranetESurveyID integer, NotificationTitle varchar(255), SurveyURL varchar(255), RecordStatus integer, IsExpired integer,IsAllowLateSigning integer, IsAllowReSign integer, IsAnonymous integer, DateStart datetime, DateEnd datetime)");
    }

    /**
     * Called by the helper, inside its transaction, whenever the file's stored version is below
     * 151, with newVersion being 151. If any statement throws, the transaction is rolled back and
     * the stored version is left unchanged, so the whole method runs again on the next open.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Fires once, for any upgrade that crosses version 141. For example, 140 to 151 passes
        // both tests, while 141 to 151 fails the first test and skips the write.
        if (oldVersion < 141 && newVersion >= 141) {
            // Stores the current time in milliseconds since the epoch under a key in a private
            // preferences file. apply() updates the in-memory preferences at once and writes to
            // disk in the background, so a crash right afterwards can lose the stored value.
            context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putLong("AppForceUpdatePushMessageDate", new Date().getTime()).apply();
        }



        // Chooses between two paths. Only an upgrade from exactly 96 to exactly 97 takes the else
        // branch. Every other pair, such as 96 to 151 or 140 to 151, takes this branch, which
        // drops the listed tables and repairs columns of the rest.
        if (oldVersion != 96 || newVersion != 97) {
            // The dropped tables lose all their rows. They hold data that is rebuilt with
            // onCreate's current layout just below, which is why they need no column checks of
            // their own to be complete.
            database.execSQL("DROP TABLE IF EXISTS student_attendance");
            database.execSQL("DROP TABLE IF EXISTS teacher_comment_messages");
            database.execSQL("DROP TABLE IF EXISTS student_homework");
            database.execSQL("DROP TABLE IF EXISTS date_event");
            database.execSQL("DROP TABLE IF EXISTS transaction_record");
            database.execSQL("DROP TABLE IF EXISTS outstanding_payment");
            database.execSQL("DROP TABLE IF EXISTS galmevo");
            database.execSQL("DROP TABLE IF EXISTS leave_record");
            database.execSQL("DROP TABLE IF EXISTS leave_setting");
            database.execSQL("DROP TABLE IF EXISTS temperature_record");
            database.execSQL("DROP TABLE IF EXISTS class_hw_image_path");
            database.execSQL("DROP TABLE IF EXISTS date_cycleday");
            database.execSQL("DROP TABLE IF EXISTS date_cycleday");
            database.execSQL("DROP TABLE IF EXISTS medical_caring");
            onCreate(database);
            // Add any columns that tables kept from an older schema are still missing
            Cursor parentInfoColumns = database.rawQuery("PRAGMA table_info(parent_info)", null);
            if (parentInfoColumns.moveToLast()) {
                // Each flag starts true and is cleared when its column name is seen. After the
                // scan, a flag still true means that column must be added.
                boolean missingUserEmail = true;
                boolean missingSecretKey = true;
                // do-while processes the row moveToLast positioned on before asking for the
                // previous one. Because moveToPrevious returns false on the first row, every
                // column name is examined exactly once.
                do {
                    // Comparison is exact and case-sensitive in Java. SQLite matches column names
                    // case-insensitively, so a column that differed only in case would not be seen
                    // here and the ALTER below would fail with a duplicate column error.
                    if (parentInfoColumns.getString(1).equals("UserEmail")) {
                        missingUserEmail = false;
                    }
                    if (parentInfoColumns.getString(1).equals("eBookCentralSiteSecretKey")) {
                        missingSecretKey = false;
                    }
                } while (parentInfoColumns.moveToPrevious());
                // ALTER TABLE ADD COLUMN with a DEFAULT gives every existing row that default
                // value. Without a DEFAULT, existing rows read NULL in the new column.
                if (missingUserEmail) {
                    database.execSQL("ALTER TABLE parent_info Add Column UserEmail varchar(255) DEFAULT ''");
                }
                if (missingSecretKey) {
                    database.execSQL("ALTER TABLE parent_info Add Column eBookCentralSiteSecretKey varchar(255) DEFAULT ''");
                }
            }
            parentInfoColumns.close();
            // student_info is never dropped, so this block is what brings student rows from older
            // files up to the current layout while keeping their data.
            Cursor studentInfoColumns = database.rawQuery("PRAGMA table_info(student_info)", null);
            // Five flags for five possible columns. If the table already has all of them, the scan
            // clears every flag and no ALTER runs, so running the block twice has no further
            // effect.
            if (studentInfoColumns.moveToLast()) {
                boolean missingWebSamsRegNo = true;
                boolean missingClassAttendanceType = true;
                boolean missingIdentityCh = true;
                boolean missingIdentityEng = true;
                boolean missingSecretKey = true;
                do {
                    studentInfoColumns.getString(1);
                    if (studentInfoColumns.getString(1).equals("WebSAMSRegNo")) {
                        missingWebSamsRegNo = false;
                    }
                    if (studentInfoColumns.getString(1).equals("ClassAttendanceType")) {
                        missingClassAttendanceType = false;
                    }
                    if (studentInfoColumns.getString(1).equals("IdentityCh")) {
                        missingIdentityCh = false;
                    }
                    if (studentInfoColumns.getString(1).equals("IdentityEng")) {
                        missingIdentityEng = false;
                    }
                    if (studentInfoColumns.getString(1).equals("eBookCentralSiteSecretKey")) {
                        missingSecretKey = false;
                    }
                } while (studentInfoColumns.moveToPrevious());
                // WebSAMSRegNo is added as varchar(128), the same declared type onCreate uses.
                if (missingWebSamsRegNo) {
                    database.execSQL("ALTER TABLE student_info Add Column WebSAMSRegNo varchar(128) DEFAULT ''");
                }
                if (missingClassAttendanceType) {
                    // SQLite's ALTER TABLE accepts ADD with or without the COLUMN keyword, and a
                    // trailing semicolon is allowed in execSQL, so this form behaves like the Add
                    // Column statements above. With no default, existing students read NULL here.
                    database.execSQL("ALTER TABLE student_info ADD ClassAttendanceType integer;");
                }
                if (missingIdentityCh) {
                    database.execSQL("ALTER TABLE student_info Add Column IdentityCh varchar(255) DEFAULT ''");
                }
                if (missingIdentityEng) {
                    database.execSQL("ALTER TABLE student_info Add Column IdentityEng varchar(255) DEFAULT ''");
                }
                // This ALTER adds a column that onCreate does not declare for student_info. On
                // fresh installs the column is absent, so readers cannot rely on it being present
                // in this table.
                if (missingSecretKey) {
                    database.execSQL("ALTER TABLE student_info Add Column eBookCentralSiteSecretKey varchar(255) DEFAULT ''");
                }
            }
            // Cursor closed before the push_message scan starts.
            studentInfoColumns.close();
            // push_message is never dropped, so stored messages survive upgrades and gain new
            // columns here.
            Cursor pushMessageColumns = database.rawQuery("PRAGMA table_info(push_message)", null);
            // Fourteen flags, one per column appended since older layouts. New columns are
            // appended in the order of the ALTERs below, which may differ from the column order in
            // onCreate.
            if (pushMessageColumns.moveToLast()) {
                boolean missingFromModule = true;
                boolean missingModuleRecordId = true;
                boolean missingAttachmentUrl = true;
                boolean missingIsDeleted = true;
                boolean missingHkusphRecordEntered = true;
                boolean missingResponseNoted = true;
                boolean missingResponseNotedTime = true;
                boolean missingIsImportant = true;
                boolean missingIsPinned = true;
                boolean missingIsStarred = true;
                boolean missingMeetingUrl = true;
                boolean missingFileAttachmentUrl = true;
                boolean missingFileName = true;
                boolean missingCategoryId = true;
                do {
                    if (pushMessageColumns.getString(1).equals("FromModule")) {
                        missingFromModule = false;
                    }
                    if (pushMessageColumns.getString(1).equals("ModuleRecordID")) {
                        missingModuleRecordId = false;
                    }
                    if (pushMessageColumns.getString(1).equals("AttachmentUrl")) {
                        missingAttachmentUrl = false;
                    }
                    // The name checked is isDeleted with a lower-case i, matching onCreate. A
                    // differently cased spelling would not clear the flag.
                    if (pushMessageColumns.getString(1).equals("isDeleted")) {
                        missingIsDeleted = false;
                    }
                    if (pushMessageColumns.getString(1).equals("HKUSPHRecordEntered")) {
                        missingHkusphRecordEntered = false;
                    }
                    if (pushMessageColumns.getString(1).equals("ResponseNoted")) {
                        missingResponseNoted = false;
                    }
                    if (pushMessageColumns.getString(1).equals("ResponseNotedTime")) {
                        missingResponseNotedTime = false;
                    }
                    if (pushMessageColumns.getString(1).equals("IsImportant")) {
                        missingIsImportant = false;
                    }
                    if (pushMessageColumns.getString(1).equals("IsPinned")) {
                        missingIsPinned = false;
                    }
                    if (pushMessageColumns.getString(1).equals("IsStarred")) {
                        missingIsStarred = false;
                    }
                    if (pushMessageColumns.getString(1).equals("MeetingUrl")) {
                        missingMeetingUrl = false;
                    }
                    if (pushMessageColumns.getString(1).equals("FileAttachmentUrl")) {
                        missingFileAttachmentUrl = false;
                    }
                    if (pushMessageColumns.getString(1).equals("FileName")) {
                        missingFileName = false;
                    }
                    if (pushMessageColumns.getString(1).equals("CategoryID")) {
                        missingCategoryId = false;
                    }
                } while (pushMessageColumns.moveToPrevious());
                // From here each still-true flag adds one column. Each ALTER is its own statement,
                // so any subset can be added in a single upgrade.
                if (missingFromModule) {
                    database.execSQL("ALTER TABLE push_message Add Column FromModule varchar(255) DEFAULT ''");
                }
                if (missingModuleRecordId) {
                    database.execSQL("ALTER TABLE push_message Add Column ModuleRecordID varchar(255) DEFAULT ''");
                }
                if (missingAttachmentUrl) {
                    database.execSQL("ALTER TABLE push_message Add Column AttachmentUrl varchar(255) DEFAULT ''");
                }
                // Existing messages get 0 in isDeleted, HKUSPHRecordEntered, ResponseNoted,
                // IsImportant, IsPinned and IsStarred through their DEFAULT 0 clauses, so none of
                // them read NULL after the upgrade.
                if (missingIsDeleted) {
                    database.execSQL("ALTER TABLE push_message Add Column isDeleted int DEFAULT 0");
                }
                if (missingHkusphRecordEntered) {
                    database.execSQL("ALTER TABLE push_message Add Column HKUSPHRecordEntered int DEFAULT 0");
                }
                if (missingResponseNoted) {
                    database.execSQL("ALTER TABLE push_message Add Column ResponseNoted int DEFAULT 0");
                }
                // ResponseNotedTime has no default, so old messages read NULL here while
                // ResponseNoted reads 0.
                if (missingResponseNotedTime) {
                    database.execSQL("ALTER TABLE push_message Add Column ResponseNotedTime datetime");
                }
                if (missingIsImportant) {
                    database.execSQL("ALTER TABLE push_message Add Column IsImportant int DEFAULT 0");
                }
                if (missingIsPinned) {
                    database.execSQL("ALTER TABLE push_message Add Column IsPinned int DEFAULT 0");
                }
                if (missingIsStarred) {
                    database.execSQL("ALTER TABLE push_message Add Column IsStarred int DEFAULT 0");
                }
                if (missingMeetingUrl) {
                    database.execSQL("ALTER TABLE push_message Add Column MeetingUrl varchar(255) DEFAULT ''");
                }
                if (missingFileAttachmentUrl) {
                    database.execSQL("ALTER TABLE push_message Add Column FileAttachmentUrl varchar(255) DEFAULT ''");
                }
                if (missingFileName) {
                    database.execSQL("ALTER TABLE push_message Add Column FileName varchar(255) DEFAULT ''");
                }
                // Existing messages get CategoryID -1. For example, a message stored before this
                // column existed reads -1, and a lookup on push_message_category for that id would
                // find no matching category unless such a category row exists.
                if (missingCategoryId) {
                    database.execSQL("ALTER TABLE push_message Add Column CategoryID int DEFAULT -1");
                }
            }
            pushMessageColumns.close();
            // leave_record was dropped and recreated above on this branch, so this scan reads the
            // layout onCreate just built.
            Cursor leaveRecordColumns = database.rawQuery("PRAGMA table_info (leave_record)", null);
            // Ten flags, one for each column this block can add to leave_record.
            if (leaveRecordColumns.moveToLast()) {
                boolean missingAttendanceType = true;
                boolean missingStartSession = true;
                boolean missingEndSession = true;
                boolean missingLeaveTypeId = true;
                boolean missingLeaveTypeName = true;
                boolean missingRejectReason = true;
                boolean missingMethod = true;
                boolean missingMethodId = true;
                boolean missingRecordModifyTime = true;
                boolean missingRecordModifyUser = true;
                do {
                    if (leaveRecordColumns.getString(1).equals("AttendanceType")) {
                        missingAttendanceType = false;
                    }
                    if (leaveRecordColumns.getString(1).equals("StartSession")) {
                        missingStartSession = false;
                    }
                    if (leaveRecordColumns.getString(1).equals("EndSession")) {
                        missingEndSession = false;
                    }
                    if (leaveRecordColumns.getString(1).equals("LeaveTypeID")) {
                        missingLeaveTypeId = false;
                    }
                    if (leaveRecordColumns.getString(1).equals("LeaveTypeName")) {
                        missingLeaveTypeName = false;
                    }
                    if (leaveRecordColumns.getString(1).equals("RejectReason")) {
                        missingRejectReason = false;
                    }
                    if (leaveRecordColumns.getString(1).equals("Method")) {
                        missingMethod = false;
                    }
                    if (leaveRecordColumns.getString(1).equals("MethodID")) {
                        missingMethodId = false;
                    }
                    if (leaveRecordColumns.getString(1).equals("RecordModifyTime")) {
                        missingRecordModifyTime = false;
                    }
                    if (leaveRecordColumns.getString(1).equals("RecordModifyUser")) {
                        missingRecordModifyUser = false;
                    }
                } while (leaveRecordColumns.moveToPrevious());
                // These ALTERs use ADD without COLUMN and declare no defaults, so any row present
                // at that point would read NULL in the added columns.
                if (missingAttendanceType) {
                    database.execSQL("ALTER TABLE leave_record ADD AttendanceType integer;");
                }
                if (missingStartSession) {
                    database.execSQL("ALTER TABLE leave_record ADD StartSession integer;");
                }
                if (missingEndSession) {
                    database.execSQL("ALTER TABLE leave_record ADD EndSession integer;");
                }
                if (missingLeaveTypeId) {
                    database.execSQL("ALTER TABLE leave_record ADD LeaveTypeID integer;");
                }
                if (missingLeaveTypeName) {
                    database.execSQL("ALTER TABLE leave_record ADD LeaveTypeName varchar(255);");
                }
                if (missingRejectReason) {
                    database.execSQL("ALTER TABLE leave_record ADD RejectReason varchar(255);");
                }
                if (missingMethod) {
                    database.execSQL("ALTER TABLE leave_record ADD Method varchar(255);");
                }
                if (missingMethodId) {
                    database.execSQL("ALTER TABLE leave_record ADD MethodID integer;");
                }
                if (missingRecordModifyTime) {
                    database.execSQL("ALTER TABLE leave_record ADD RecordModifyTime varchar(255);");
                }
                if (missingRecordModifyUser) {
                    database.execSQL("ALTER TABLE leave_record ADD RecordModifyUser varchar(255);");
                }
            }
            leaveRecordColumns.close();
            // leave_setting is also among the dropped tables on this branch, so the scan sees
            // onCreate's layout.
            Cursor leaveSettingColumns = database.rawQuery("PRAGMA table_info (leave_setting)", null);
            // Ten flags track the cut-off, day-limit and enable columns checked in this block.
            if (leaveSettingColumns.moveToLast()) {
                boolean missingCutOffTimingAm = true;
                boolean missingCutOffTimingPm = true;
                boolean missingDaysBeforeApplyLeave = true;
                boolean missingEnableCutOffTiming = true;
                boolean missingHideAmPm = true;
                boolean missingMaxApplyLeaveDay = true;
                boolean missingEnableHomeworkPassSetting = true;
                boolean missingEnableReasonSetting = true;
                boolean missingEnableLeaveType = true;
                boolean missingAllowPastDateApplyLeave = true;
                do {
                    if (leaveSettingColumns.getString(1).equals("ApplyLeaveCutOffTimingAM")) {
                        missingCutOffTimingAm = false;
                    }
                    if (leaveSettingColumns.getString(1).equals("ApplyLeaveCutOffTimingPM")) {
                        missingCutOffTimingPm = false;
                    }
                    if (leaveSettingColumns.getString(1).equals("DaysBeforeApplyLeave")) {
                        missingDaysBeforeApplyLeave = false;
                    }
                    if (leaveSettingColumns.getString(1).equals("EnableApplyLeaveCutOffTiming")) {
                        missingEnableCutOffTiming = false;
                    }
                    if (leaveSettingColumns.getString(1).equals("HideAMPM")) {
                        missingHideAmPm = false;
                    }
                    if (leaveSettingColumns.getString(1).equals("MaxApplyLeaveDay")) {
                        missingMaxApplyLeaveDay = false;
                    }
                    if (leaveSettingColumns.getString(1).equals("EnableApplyLeaveHomeworkPassSetting")) {
                        missingEnableHomeworkPassSetting = false;
                    }
                    if (leaveSettingColumns.getString(1).equals("EnableApplyLeaveReasonSetting")) {
                        missingEnableReasonSetting = false;
                    }
                    if (leaveSettingColumns.getString(1).equals("EnableLeaveType")) {
                        missingEnableLeaveType = false;
                    }
                    if (leaveSettingColumns.getString(1).equals("AllowPastDateApplyLeave")) {
                        missingAllowPastDateApplyLeave = false;
                    }
                } while (leaveSettingColumns.moveToPrevious());
                // Each still-true flag runs one ALTER. The cut-off timings are varchar(20),
                // matching their declared type in onCreate.
                if (missingCutOffTimingAm) {
                    database.execSQL("ALTER TABLE leave_setting ADD ApplyLeaveCutOffTimingAM varchar(20);");
                }
                if (missingCutOffTimingPm) {
                    database.execSQL("ALTER TABLE leave_setting ADD ApplyLeaveCutOffTimingPM varchar(20);");
                }
                if (missingDaysBeforeApplyLeave) {
                    database.execSQL("ALTER TABLE leave_setting ADD DaysBeforeApplyLeave integer;");
                }
                if (missingEnableCutOffTiming) {
                    database.execSQL("ALTER TABLE leave_setting ADD EnableApplyLeaveCutOffTiming integer;");
                }
                if (missingHideAmPm) {
                    database.execSQL("ALTER TABLE leave_setting ADD HideAMPM integer;");
                }
                if (missingMaxApplyLeaveDay) {
                    database.execSQL("ALTER TABLE leave_setting ADD MaxApplyLeaveDay integer;");
                }
                if (missingEnableHomeworkPassSetting) {
                    database.execSQL("ALTER TABLE leave_setting ADD EnableApplyLeaveHomeworkPassSetting integer;");
                }
                if (missingEnableReasonSetting) {
                    database.execSQL("ALTER TABLE leave_setting ADD EnableApplyLeaveReasonSetting integer;");
                }
                if (missingEnableLeaveType) {
                    database.execSQL("ALTER TABLE leave_setting ADD EnableLeaveType integer;");
                }
                if (missingAllowPastDateApplyLeave) {
                    database.execSQL("ALTER TABLE leave_record ADD AllowPastDateApplyLeave integer;");
                }
            }
            leaveSettingColumns.close();
            // digital_channel_album is not dropped, so albums saved before IsUserReadable existed
            // gain the column here and keep their rows.
            Cursor albumColumns = database.rawQuery("PRAGMA table_info(digital_channel_album)", null);
            if (albumColumns.moveToLast()) {
                boolean missingIsUserReadable = true;
                do {
                    albumColumns.getString(1);
                    if (albumColumns.getString(1).equals("IsUserReadable")) {
                        missingIsUserReadable = false;
                    }
                } while (missingIsUserReadable && albumColumns.moveToPrevious());
                if (missingIsUserReadable) {
                    // No default, so existing albums read NULL in IsUserReadable and callers must
                    // treat NULL separately from 0 or 1.
                    database.execSQL("ALTER TABLE digital_channel_album Add Column IsUserReadable integer");
                }
            }
            albumColumns.close();
            // galmevo is among the dropped tables on this branch, so the scan runs against the
            // recreated layout.
            Cursor galmeVoColumns = database.rawQuery("PRAGMA table_info (galmevo)", null);
            if (galmeVoColumns.moveToLast()) {
                boolean missingPresentCount = true;
                do {
                    if (galmeVoColumns.getString(1).equals("PresentCount")) {
                        missingPresentCount = false;
                    }
                } while (galmeVoColumns.moveToPrevious());
                if (missingPresentCount) {
                    // When it runs, DEFAULT -1 gives existing rows -1 in PresentCount, which a
                    // reader can tell apart from a real count of 0.
                    database.execSQL("ALTER TABLE galmevo ADD PresentCount float DEFAULT -1;");
                }
            }
            galmeVoColumns.close();
            // Scans the recreated student_homework for Workload and SubjectSequence.
            Cursor homeworkColumns = database.rawQuery("PRAGMA table_info(student_homework)", null);
            if (homeworkColumns.moveToLast()) {
                boolean missingWorkload = true;
                boolean missingSubjectSequence = true;
                do {
                    if (homeworkColumns.getString(1).equals("Workload")) {
                        missingWorkload = false;
                    }
                    if (homeworkColumns.getString(1).equals("SubjectSequence")) {
                        missingSubjectSequence = false;
                    }
                } while (homeworkColumns.moveToPrevious());
                if (missingWorkload) {
                    // Both homework columns default to 0, so when they are added every existing
                    // row reads 0 in them.
                    database.execSQL("ALTER TABLE student_homework Add Column Workload float DEFAULT 0");
                }
                if (missingSubjectSequence) {
                    database.execSQL("ALTER TABLE student_homework Add Column SubjectSequence Integer DEFAULT 0");
                }
            }
            homeworkColumns.close();
            // Scans the recreated temperature_record for the four columns added over time.
            Cursor temperatureColumns = database.rawQuery("PRAGMA table_info (temperature_record)", null);
            if (temperatureColumns.moveToLast()) {
                boolean missingCanEdit = true;
                boolean missingHealthCodeRecordId = true;
                boolean missingHealthCodeCanEdit = true;
                boolean missingRapidStatus = true;
                do {
                    if (temperatureColumns.getString(1).equals("CanEdit")) {
                        missingCanEdit = false;
                    }
                    if (temperatureColumns.getString(1).equals("HealthCodeRecordID")) {
                        missingHealthCodeRecordId = false;
                    }
                    if (temperatureColumns.getString(1).equals("HealthCodeCanEdit")) {
                        missingHealthCodeCanEdit = false;
                    }
                    if (temperatureColumns.getString(1).equals("RapidStatus")) {
                        missingRapidStatus = false;
                    }
                } while (temperatureColumns.moveToPrevious());
                // Four independent checks. Each missing column is added as integer with no
                // default.
                if (missingCanEdit) {
                    database.execSQL("ALTER TABLE temperature_record ADD CanEdit integer;");
                }
                if (missingHealthCodeRecordId) {
                    database.execSQL("ALTER TABLE temperature_record ADD HealthCodeRecordID integer;");
                }
                if (missingHealthCodeCanEdit) {
                    database.execSQL("ALTER TABLE temperature_record ADD HealthCodeCanEdit integer;");
                }
                if (missingRapidStatus) {
                    database.execSQL("ALTER TABLE temperature_record ADD RapidStatus integer;");
                }
            }
            temperatureColumns.close();
            // One-column check on outstanding_payment. The table is dropped and recreated earlier
            // on this branch.
            Cursor outstandingPaymentColumns = database.rawQuery("PRAGMA table_info (outstanding_payment)", null);
            if (outstandingPaymentColumns.moveToLast()) {
                boolean missingPaymentGateways = true;
                do {
                    if (outstandingPaymentColumns.getString(1).equals("PaymentGateways")) {
                        missingPaymentGateways = false;
                    }
                } while (outstandingPaymentColumns.moveToPrevious());
                if (missingPaymentGateways) {
                    database.execSQL("ALTER TABLE outstanding_payment ADD PaymentGateways varchar(255);");
                }
            }
            outstandingPaymentColumns.close();
            // Three independent checks on transaction_record. Fee is declared float, which SQLite
            // stores with REAL affinity.
            Cursor transactionColumns = database.rawQuery("PRAGMA table_info (transaction_record)", null);
            if (transactionColumns.moveToLast()) {
                boolean missingFee = true;
                boolean missingServiceProvider = true;
                boolean missingRemark = true;
                do {
                    if (transactionColumns.getString(1).equals("Fee")) {
                        missingFee = false;
                    }
                    if (transactionColumns.getString(1).equals("ServiceProvider")) {
                        missingServiceProvider = false;
                    }
                    if (transactionColumns.getString(1).equals("Remark")) {
                        missingRemark = false;
                    }
                } while (transactionColumns.moveToPrevious());
                if (missingFee) {
                    database.execSQL("ALTER TABLE transaction_record ADD Fee float;");
                }
                if (missingServiceProvider) {
                    database.execSQL("ALTER TABLE transaction_record ADD ServiceProvider varchar(255);");
                }
                if (missingRemark) {
                    database.execSQL("ALTER TABLE transaction_record ADD Remark varchar(255);");
                }
            }
            transactionColumns.close();

            // digital_channel_photo is kept across upgrades, so older photo rows gain DownloadLink
            // here.
            Cursor photoColumns = database.rawQuery("PRAGMA table_info (digital_channel_photo)", null);
            if (photoColumns.moveToLast()) {
                boolean missingDownloadLink = true;
                do {
                    if (photoColumns.getString(1).equals("DownloadLink")) {
                        missingDownloadLink = false;
                    }
                } while (photoColumns.moveToPrevious());
                if (missingDownloadLink) {
                    // Added as varchar(255) with no default, matching onCreate's declaration. Old
                    // photos read NULL.
                    database.execSQL("ALTER TABLE digital_channel_photo ADD DownloadLink varchar(255);");
                }
            }
            photoColumns.close();

            // Same check for the newer dc2_photo table, where DownloadLink is declared text. Since
            // SQLite ignores varchar lengths, both tables store it as TEXT.
            Cursor dc2PhotoColumns = database.rawQuery("PRAGMA table_info (dc2_photo)", null);
            if (dc2PhotoColumns.moveToLast()) {
                boolean missingDownloadLink = true;
                do {
                    if (dc2PhotoColumns.getString(1).equals("DownloadLink")) {
                        missingDownloadLink = false;
                    }
                } while (dc2PhotoColumns.moveToPrevious());
                if (missingDownloadLink) {
                    database.execSQL("ALTER TABLE dc2_photo ADD DownloadLink text;");
                }
            }
            dc2PhotoColumns.close();

            // message_group is kept across upgrades, and its seven newer columns are patched here
            // with explicit defaults.
            Cursor messageGroupColumns = database.rawQuery("PRAGMA table_info (message_group)", null);
            if (messageGroupColumns.moveToLast()) {
                boolean missingCommunicationMode = true;
                boolean missingGroupType = true;
                boolean missingGroupApiVersion = true;
                boolean missingGroupUserType = true;
                boolean missingIsAllowMemberReply = true;
                boolean missingIsArchive = true;
                boolean missingAllowReplyTime = true;
                do {
                    if (messageGroupColumns.getString(1).equals("CommunicationMode")) {
                        missingCommunicationMode = false;
                    }
                    if (messageGroupColumns.getString(1).equals("GroupType")) {
                        missingGroupType = false;
                    }
                    if (messageGroupColumns.getString(1).equals("GroupApiVersion")) {
                        missingGroupApiVersion = false;
                    }
                    if (messageGroupColumns.getString(1).equals("GroupUserType")) {
                        missingGroupUserType = false;
                    }
                    if (messageGroupColumns.getString(1).equals("IsAllowMemberReply")) {
                        missingIsAllowMemberReply = false;
                    }
                    if (messageGroupColumns.getString(1).equals("IsArchive")) {
                        missingIsArchive = false;
                    }
                    if (messageGroupColumns.getString(1).equals("AllowReplyTime")) {
                        missingAllowReplyTime = false;
                    }
                } while (messageGroupColumns.moveToPrevious());
                // Defaults fill existing groups. For example, an old group reads 0 for
                // CommunicationMode, GroupType, GroupUserType, IsArchive and AllowReplyTime.
                if (missingCommunicationMode) {
                    database.execSQL("ALTER TABLE message_group ADD CommunicationMode integer default 0;");
                }
                if (missingGroupType) {
                    database.execSQL("ALTER TABLE message_group ADD GroupType integer default 0;");
                }
                if (missingGroupApiVersion) {
                    // GroupApiVersion defaults to 1 rather than 0, so pre-existing groups are
                    // marked with version 1.
                    database.execSQL("ALTER TABLE message_group ADD GroupApiVersion integer default 1;");
                }
                if (missingGroupUserType) {
                    database.execSQL("ALTER TABLE message_group ADD GroupUserType integer default 0;");
                }
                if (missingIsAllowMemberReply) {
                    // IsAllowMemberReply defaults to 1, so replies stay allowed for groups that
                    // existed before the column was added.
                    database.execSQL("ALTER TABLE message_group ADD IsAllowMemberReply integer default 1;");
                }
                if (missingIsArchive) {
                    database.execSQL("ALTER TABLE message_group ADD IsArchive integer default 0;");
                }
                if (missingAllowReplyTime) {
                    database.execSQL("ALTER TABLE message_group ADD AllowReplyTime integer default 0;");
                }
            }
            messageGroupColumns.close();

            // Three checks on group_message. Its messages are kept, and the new status columns
            // start as NULL for them.
            Cursor groupMessageColumns = database.rawQuery("PRAGMA table_info (group_message)", null);
            if (groupMessageColumns.moveToLast()) {
                boolean missingDeleteStatus = true;
                boolean missingForwardStatus = true;
                boolean missingReplyMessageId = true;
                do {
                    if (groupMessageColumns.getString(1).equals("DeleteStatus")) {
                        missingDeleteStatus = false;
                    }
                    if (groupMessageColumns.getString(1).equals("ForwardStatus")) {
                        missingForwardStatus = false;
                    }
                    if (groupMessageColumns.getString(1).equals("ReplyMessageID")) {
                        missingReplyMessageId = false;
                    }
                } while (groupMessageColumns.moveToPrevious());
                if (missingDeleteStatus) {
                    database.execSQL("ALTER TABLE group_message ADD DeleteStatus integer;");
                }
                if (missingForwardStatus) {
                    database.execSQL("ALTER TABLE group_message ADD ForwardStatus integer;");
                }
                if (missingReplyMessageId) {
                    database.execSQL("ALTER TABLE group_message ADD ReplyMessageID integer;");
                }
            }
            groupMessageColumns.close();

            // enotice is kept across upgrades. Its three display columns are added without
            // defaults, so old notices read NULL.
            Cursor eNoticeColumns = database.rawQuery("PRAGMA table_info (enotice)", null);
            if (eNoticeColumns.moveToLast()) {
                boolean missingIsHighlighted = true;
                boolean missingIsExpired = true;
                boolean missingShowDot = true;
                do {
                    if (eNoticeColumns.getString(1).equals("IsHighlighted")) {
                        missingIsHighlighted = false;
                    }
                    if (eNoticeColumns.getString(1).equals("IsExpired")) {
                        missingIsExpired = false;
                    }
                    if (eNoticeColumns.getString(1).equals("ShowDot")) {
                        missingShowDot = false;
                    }
                } while (eNoticeColumns.moveToPrevious());
                if (missingIsHighlighted) {
                    database.execSQL("ALTER TABLE enotice ADD IsHighlighted integer;");
                }
                if (missingIsExpired) {
                    database.execSQL("ALTER TABLE enotice ADD IsExpired integer;");
                }
                if (missingShowDot) {
                    database.execSQL("ALTER TABLE enotice ADD ShowDot integer;");
                }
            }
            eNoticeColumns.close();

            Cursor announcementColumns = database.rawQuery("PRAGMA table_info (school_annoucement)", null);
            if (announcementColumns.moveToLast()) {
                boolean missingOnTop = true;
                do {
                    if (announcementColumns.getString(1).equals("OnTop")) {
                        missingOnTop = false;
                    }
                } while (announcementColumns.moveToPrevious());
                if (missingOnTop) {
                    // OnTop defaults to 0 here, so existing announcements are added as not pinned.
                    database.execSQL("ALTER TABLE school_annoucement ADD OnTop integer default 0;");
                }
            }
            announcementColumns.close();

            // Same OnTop check for teacher_comment_messages, which is dropped and recreated
            // earlier on this branch.
            Cursor teacherCommentColumns = database.rawQuery("PRAGMA table_info (teacher_comment_messages)", null);
            if (teacherCommentColumns.moveToLast()) {
                boolean missingOnTop = true;
                do {
                    if (teacherCommentColumns.getString(1).equals("OnTop")) {
                        missingOnTop = false;
                    }
                } while (teacherCommentColumns.moveToPrevious());
                if (missingOnTop) {
                    database.execSQL("ALTER TABLE teacher_comment_messages ADD OnTop integer default 0;");
                }
            }
            teacherCommentColumns.close();

            // medical_caring is among the dropped tables on this branch, so the MealSection check
            // runs against the rebuilt layout.
            Cursor valriVoColumns = database.rawQuery("PRAGMA table_info (medical_caring)", null);
            if (valriVoColumns.moveToLast()) {
                boolean missingMealSection = true;
                do {
                    if (valriVoColumns.getString(1).equals("MealSection")) {
                        missingMealSection = false;
                    }
                } while (valriVoColumns.moveToPrevious());
                if (missingMealSection) {
                    // default '' is written in lower case. SQLite keywords are case-insensitive,
                    // so this matches the DEFAULT clauses used elsewhere.
                    database.execSQL("ALTER TABLE medical_caring ADD MealSection varchar(255) default '';");
                }
            }
            valriVoColumns.close();

            // ebook_download_record is kept across upgrades, so downloaded-book rows survive and
            // gain the user, school, language and page-limit columns here.
            Cursor ebookDownloadColumns = database.rawQuery("PRAGMA table_info(ebook_download_record)", null);
            if (ebookDownloadColumns.moveToLast()) {
                boolean missingUserId = true;
                boolean missingSchoolCode = true;
                boolean missingLanguage = true;
                boolean missingPageLimit = true;
                do {
                    // The literal is the receiver of equals, so a NULL name from getString would
                    // give false instead of throwing.
                    if ("UserID".equals(ebookDownloadColumns.getString(1))) {
                        missingUserId = false;
                    }
                    if ("SchoolCode".equals(ebookDownloadColumns.getString(1))) {
                        missingSchoolCode = false;
                    }
                    if ("Language".equals(ebookDownloadColumns.getString(1))) {
                        missingLanguage = false;
                    }
                    if ("PageLimit".equals(ebookDownloadColumns.getString(1))) {
                        missingPageLimit = false;
                    }
                } while (ebookDownloadColumns.moveToPrevious());
                if (missingUserId) {
                    // Existing download rows get UserID -1 and the declared default SchoolCode. A
                    // filter on a real user id or school code will therefore not match rows
                    // created before these columns existed.
                    database.execSQL("ALTER TABLE ebook_download_record ADD COLUMN UserID integer DEFAULT -1");
                }
                if (missingSchoolCode) {
                    database.execSQL("ALTER TABLE ebook_download_record ADD COLUMN SchoolCode varchar(255) DEFAULT ''");
                }
                if (missingLanguage) {
                    // Declared varchar(10) and varchar(50) here but varchar(255) in onCreate.
                    // SQLite ignores the length, so upgraded and fresh files store the same TEXT
                    // values.
                    database.execSQL("ALTER TABLE ebook_download_record ADD COLUMN Language varchar(10) DEFAULT ''");
                }
                if (missingPageLimit) {
                    database.execSQL("ALTER TABLE ebook_download_record ADD COLUMN PageLimit varchar(50) DEFAULT ''");
                }
            }
            // Last cursor of the column-repair path. After this, the helper commits the
            // transaction and records version 151 in the file.
            ebookDownloadColumns.close();
        } else {
            /* Version update from 96 to 97: updated leave_setting table */
            database.execSQL("DROP TABLE IF EXISTS leave_setting");
            // Recreates only leave_setting, because every other table already exists and is
            // skipped by IF NOT EXISTS. This branch runs no column checks and no preference write,
            // since 97 is below 141.
            onCreate(database);
        }
    }
}
