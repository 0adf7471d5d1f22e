/*
 * Reads and writes a student's locally stored attendance, leave and lesson data through the
 * database connection handed out by TaskHolder. The constructors that take a context install a new
 * EClassDatabaseHelper in TaskHolder. Each data method opens the connection into the database
 * field, runs its SQL and closes the connection before returning, so no connection stays open
 * between calls. Writes replace one student's month of day-by-day attendance with a delete
 * followed by one multi-row INSERT. Reads walk a cursor over one table and map each row onto a
 * model object, or return a single value, a single object or null.
 */
package app.core;

import app.background.ViewUtils;
import app.media.TextBuilder;
import app.model.AttendanceRecord;
import app.model.LeaveApply;
import app.model.LeaveRecord;
import app.model.RalroVio;
import app.model.Option;
import app.model2.AppUtils;
import app.net.ToolbarHelper;
import app.util.StringUtils;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;

import com.google.android.gms.internal.measurement.OutlinedHelpers;

import java.util.ArrayList;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

public final class LeaveAttendanceDao {

	/**
	 * Each data method overwrites this with the connection it opens, and the field still refers to
	 * that connection after closeDatabase has been called.
	 */
	public SQLiteDatabase database;

	/**
	 * Fixed by the constructor: 1 for the ContextWrapper one, 3 for the no-argument one, and the
	 * caller's value otherwise. The shown methods do the same work whatever its value.
	 */
	public final int mode;

	/**
	 * Set by the constructors that take a context; the no-argument constructor leaves it null.
	 */
	public String aesKey;

	/**
	 * Mode 2 and every other mode take the same path: set aesKey and install a helper built from
	 * context into TaskHolder.
	 */
	public LeaveAttendanceDao(Context context, int mode) {
		this.mode = mode;
		switch (mode) {
			default:
				this.aesKey = "AESKEY";
				TaskHolder.initializeInstance2(new EClassDatabaseHelper(context));
				break;
			case 2:
				this.aesKey = "AESKEY";
				TaskHolder.initializeInstance2(new EClassDatabaseHelper(context));
				break;
		}
	}

	/**
	 * Whatever the mode, stores the connection from TaskHolder in database, and each call here is
	 * paired with releaseDatabase before the caller returns.
	 */
	public void openDatabase() {
		switch (this.mode) {
			case 0:
				this.database = TaskHolder.getInstance().openDatabase();
				return;
			default:
				this.database = TaskHolder.getInstance().openDatabase();
				return;
		}
	}

	/**
	 * Static, so it acts on the TaskHolder instance rather than on this object; releaseConnection
	 * does exactly the same.
	 */
	public static void releaseDatabase() {
		TaskHolder.getInstance().closeDatabase();
	}

	/**
	 * Sets mode 3, leaves aesKey null and does not touch TaskHolder, so methods on this object use
	 * whatever helper TaskHolder.getInstance() already serves.
	 */
	public LeaveAttendanceDao() {
		this.mode = 3;
	}

	public static void releaseConnection() {
		TaskHolder.getInstance().closeDatabase();
	}

	/**
	 * Same setup as the Context constructor, with mode fixed at 1.
	 */
	public LeaveAttendanceDao(ContextWrapper wrapper) {
		this.mode = 1;
		this.aesKey = "AESKEY";
		TaskHolder.initializeInstance2(new EClassDatabaseHelper(wrapper));
	}

	/**
	 * Replaces the attendance rows for one student, year and month with the given records. The
	 * delete keys on the studentId argument, but each inserted row takes AppStudentID, Year and
	 * Month from its own AttendanceRecord. Records for another student or month are therefore
	 * written as given and are not covered by this delete.
	 */
	public final void replaceAttendance(ArrayList arrayList, int year, int month, int studentId) {
		this.database = TaskHolder.getInstance().openDatabase();
		this.database.execSQL(ToolbarHelper.joinToBuilder(studentId, year, "DELETE FROM galmevo WHERE AppStudentID = ", " AND Year = ", " AND Month = ").append(month).toString());
		// An empty list leaves the month's rows deleted and runs no INSERT, since a VALUES clause
		// with no tuples would not be valid SQL.
		if (arrayList.size() > 0) {
			// All rows go into one statement, and the sixteen columns named here must stay in the
			// same order as the sixteen values appended below.
			String appENoticeRecordID = "INSERT INTO galmevo (AppStudentID, Year, Month, Day, AMStatus, PMStatus, LeaveStatus, AMTimeString, PMTimeString, AMLateMinutes, PMLateMinutes,  LateCount, OutingCount, EarlyLeaveCount, AbsentCount, PresentCount) VALUES ";
			for (int i = 0; i < arrayList.size(); i++) {
				AttendanceRecord attendanceRecord = (AttendanceRecord) arrayList.get(i);
				// A comma goes before every tuple but the first, so two records give VALUES
				// (first), (second).
				if (i != 0) {
					appENoticeRecordID = StringUtils.concat(appENoticeRecordID, ", ");
				}
				StringBuilder sbTextBuilder = TextBuilder.builderOf(appENoticeRecordID, "(");
				sbTextBuilder.append(attendanceRecord.appStudentId);
				sbTextBuilder.append(", ");
				sbTextBuilder.append(attendanceRecord.year);
				sbTextBuilder.append(", ");
				sbTextBuilder.append(attendanceRecord.month);
				sbTextBuilder.append(", ");
				sbTextBuilder.append(attendanceRecord.day);
				sbTextBuilder.append(", ");
				sbTextBuilder.append(attendanceRecord.amStatus);
				sbTextBuilder.append(", ");
				sbTextBuilder.append(attendanceRecord.pmStatus);
				sbTextBuilder.append(", ");
				sbTextBuilder.append(attendanceRecord.leaveStatus);
				// Only the two time strings are quoted and passed through
				// AppUtils.escapeSqlString; every other value is appended unquoted.
				sbTextBuilder.append(", '");
				sbTextBuilder.append(AppUtils.escapeSqlString(attendanceRecord.amTimeString));
				sbTextBuilder.append("', '");
				sbTextBuilder.append(AppUtils.escapeSqlString(attendanceRecord.pmTimeString));
				sbTextBuilder.append("', ");
				sbTextBuilder.append(attendanceRecord.amLateMinutes);
				sbTextBuilder.append(", ");
				sbTextBuilder.append(attendanceRecord.pmLateMinutes);
				sbTextBuilder.append(", ");
				sbTextBuilder.append(attendanceRecord.lateCount);
				sbTextBuilder.append(", ");
				sbTextBuilder.append(attendanceRecord.outingCount);
				sbTextBuilder.append(", ");
				sbTextBuilder.append(attendanceRecord.earlyLeaveCount);
				sbTextBuilder.append(", ");
				sbTextBuilder.append(attendanceRecord.absentCount);
				sbTextBuilder.append(", ");
				sbTextBuilder.append(attendanceRecord.presentCount);
				sbTextBuilder.append(")");
				appENoticeRecordID = sbTextBuilder.toString();
			}
			// The delete and this insert are separate statements with no transaction here. If the
			// insert throws, the month stays deleted and closeDatabase below is not reached.
			this.database.execSQL(appENoticeRecordID);
		}
		TaskHolder.getInstance().closeDatabase();
	}

	/**
	 * Returns the rows for one student, year and month with the latest day first; no matching rows
	 * gives an empty list, not null.
	 */
	public final ArrayList getAttendanceRecords(int studentId, int year, int month) {
		this.database = TaskHolder.getInstance().openDatabase();
		ArrayList arrayList = new ArrayList();
		Cursor cursorRawQuery = this.database.rawQuery(ViewUtils.appendIntAndString(ToolbarHelper.joinToBuilder(studentId, year, "SELECT * FROM galmevo WHERE AppStudentID = ", " AND Year = ", " AND Month = "), month, " ORDER BY Day DESC"), null);
		if (cursorRawQuery.moveToFirst()) {
			do {
				cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("AppGalmeVoID"));
				int i2 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("AppStudentID"));
				int i3 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("Year"));
				int i4 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("Month"));
				int i5 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("Day"));
				int i6 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("AMStatus"));
				int i7 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("PMStatus"));
				int i8 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("LeaveStatus"));
				String strN = ToolbarHelper.getStringColumn(cursorRawQuery, "AMTimeString");
				String strN2 = ToolbarHelper.getStringColumn(cursorRawQuery, "PMTimeString");
				int i9 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("AMLateMinutes"));
				int i10 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("PMLateMinutes"));
				// The five count columns are read with getFloat to match the float fields of
				// AttendanceRecord they are assigned to.
				float f = cursorRawQuery.getFloat(cursorRawQuery.getColumnIndex("LateCount"));
				float f2 = cursorRawQuery.getFloat(cursorRawQuery.getColumnIndex("OutingCount"));
				float f3 = cursorRawQuery.getFloat(cursorRawQuery.getColumnIndex("EarlyLeaveCount"));
				float f4 = cursorRawQuery.getFloat(cursorRawQuery.getColumnIndex("AbsentCount"));
				float f5 = cursorRawQuery.getFloat(cursorRawQuery.getColumnIndex("PresentCount"));

				AttendanceRecord attendanceRecord = new AttendanceRecord();
				attendanceRecord.appStudentId = i2;
				attendanceRecord.year = i3;
				attendanceRecord.month = i4;
				attendanceRecord.day = i5;
				attendanceRecord.amStatus = i6;
				attendanceRecord.pmStatus = i7;
				attendanceRecord.leaveStatus = i8;
				attendanceRecord.amTimeString = strN;
				attendanceRecord.pmTimeString = strN2;
				attendanceRecord.amLateMinutes = i9;
				attendanceRecord.pmLateMinutes = i10;
				attendanceRecord.lateCount = f;
				attendanceRecord.outingCount = f2;
				attendanceRecord.earlyLeaveCount = f3;
				attendanceRecord.absentCount = f4;
				attendanceRecord.presentCount = f5;
				arrayList.add(attendanceRecord);
			} while (cursorRawQuery.moveToNext());
		}
		cursorRawQuery.close();
		TaskHolder.getInstance().closeDatabase();
		return arrayList;
	}

	/**
	 * Returns PresentCount from one of the student's rows where it is at least zero, or -1.0f when
	 * there is none. For example, rows holding -1 and 12.5 give 12.5, and rows holding only -1
	 * give -1.0f. The query has no ORDER BY, so when several rows qualify, this code does not fix
	 * which one is used.
	 */
	public final float getPresentCount(int studentId) {
		this.database = TaskHolder.getInstance().openDatabase();
		Cursor cursorRawQuery = this.database.rawQuery(OutlinedHelpers.surrounded(studentId, "SELECT * FROM galmevo WHERE AppStudentID = ", " AND PresentCount >= 0 LIMIT 1"), null);
		float f = -1.0f;
		if (cursorRawQuery.moveToFirst()) {
			f = cursorRawQuery.getFloat(cursorRawQuery.getColumnIndex("PresentCount"));
		}
		cursorRawQuery.close();
		TaskHolder.getInstance().closeDatabase();
		return f;
	}

	/**
	 * Loads a student's leave records, latest StartDate first and ordered by Reason within the
	 * same date. The studentId argument is passed to LeaveRecord instead of the row's
	 * AppStudentID.
	 */
	public final ArrayList getLeaveRecords(int studentId) {
		openDatabase();
		ArrayList arrayList = new ArrayList();
		Cursor cursorRawQuery = this.database.rawQuery(OutlinedHelpers.surrounded(studentId, "select * from leave_record WHERE AppStudentID=", " ORDER BY StartDate DESC, Reason ASC;"), null);
		if (cursorRawQuery.moveToFirst()) {
			do {
				int i = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("AppLeaveRecordID"));
				int i2 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("RecordID"));
				String strN = ToolbarHelper.getStringColumn(cursorRawQuery, "ApplicationDate");
				int i3 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("AttendanceType"));
				String strN2 = ToolbarHelper.getStringColumn(cursorRawQuery, "StartDate");
				String strN3 = ToolbarHelper.getStringColumn(cursorRawQuery, "StartDateType");
				String strN4 = ToolbarHelper.getStringColumn(cursorRawQuery, "EndDate");
				String strN5 = ToolbarHelper.getStringColumn(cursorRawQuery, "EndDateType");
				int i4 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("StartSession"));
				int i5 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("EndSession"));
				float f = cursorRawQuery.getFloat(cursorRawQuery.getColumnIndex("Duration"));
				int i6 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("LeaveTypeID"));
				String strN6 = ToolbarHelper.getStringColumn(cursorRawQuery, "LeaveTypeName");
				// Reason is unescaped with AppUtils.unescapeSqlString, while RejectReason only has
				// literal backslash-n pairs turned into real newlines. A NULL RejectReason stays
				// null.
				String strReplace = AppUtils.unescapeSqlString(cursorRawQuery.getString(cursorRawQuery.getColumnIndex("Reason")));
				String string = cursorRawQuery.getString(cursorRawQuery.getColumnIndex("RejectReason"));
				String strReplace2 = string != null ? string.replace("\\n", "\n") : string;
				int i7 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("ApprovalStatus"));
				int i8 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("DocumentStatus"));
				int i9 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("MethodID"));
				String strN7 = ToolbarHelper.getStringColumn(cursorRawQuery, "Method");

				// Modify time and user are read only when their columns exist
				int columnIndexRecordModifyTime = cursorRawQuery.getColumnIndex("RecordModifyTime");
				int columnIndexRecordModifyUser = cursorRawQuery.getColumnIndex("RecordModifyUser");
				// A table without these columns yields an empty string for both values rather than
				// an exception from getString(-1).
				String strRecordModifyTime = "";
				if (columnIndexRecordModifyTime != -1) {
					strRecordModifyTime = cursorRawQuery.getString(columnIndexRecordModifyTime);
				}
				String strRecordModifyUser  = "";
				if (columnIndexRecordModifyUser != -1) {
					strRecordModifyUser = cursorRawQuery.getString(columnIndexRecordModifyUser);
				}

				arrayList.add(new LeaveRecord(i, studentId, i2, strN, i3, strN2, strN3, strN4, strN5, i4, i5, f, i6, strN6, strReplace, strReplace2, i7, i8, i9, strN7, strRecordModifyTime, strRecordModifyUser));
			} while (cursorRawQuery.moveToNext());
		}
		cursorRawQuery.close();
		// releaseDatabase does the same as the direct closeDatabase calls in the other methods.
		releaseDatabase();
		return arrayList;
	}

	/**
	 * Returns the student's leave_setting row as a LeaveApply, or null when there is none. Each
	 * row builds a fresh object that replaces the previous one, so with several rows the last row
	 * the cursor visits wins.
	 */
	public final LeaveApply getLeaveSetting(int studentId) {
		openDatabase();
		String str = "select * from leave_setting WHERE AppStudentID=" + studentId;
		LeaveApply leaveApply = null;
		Cursor cursorRawQuery = this.database.rawQuery(str, null);
		if (cursorRawQuery.moveToFirst()) {
			do {
				cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("AppApplyLeaveSettingID"));
				int i = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("IsRequireDocument"));
				int i2 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("DocumentSubmitWithinDay"));
				String strN = ToolbarHelper.getStringColumn(cursorRawQuery, "DocumentSubmitRemarks");
				int i3 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("IsRequirePassword"));
				int i4 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("hideAddAttachmentButton"));
				String string = cursorRawQuery.getString(cursorRawQuery.getColumnIndex("ApplyLeaveCutOffTimingAM"));
				String string2 = cursorRawQuery.getString(cursorRawQuery.getColumnIndex("ApplyLeaveCutOffTimingPM"));
				int i5 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("DaysBeforeApplyLeave"));
				int i6 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("EnableApplyLeaveCutOffTiming"));
				int i7 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("HideAMPM"));
				int i8 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("MaxApplyLeaveDay"));
				int i9 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("EnableApplyLeaveHomeworkPassSetting"));
				int i10 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("EnableApplyLeaveReasonSetting"));
				int i11 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("EnableLeaveType"));
				int i12 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("AllowPastDateApplyLeave"));

				leaveApply = new LeaveApply();
				leaveApply.appStudentId = studentId;
				leaveApply.isRequireDocument = i;
				leaveApply.documentSubmitWithinDay = i2;
				leaveApply.documentSubmitRemarks = strN;
				leaveApply.isRequirePassword = i3;
				leaveApply.hideAddAttachmentButton = i4;
				leaveApply.applyLeaveCutOffTimingAm = string;
				leaveApply.applyLeaveCutOffTimingPm = string2;
				leaveApply.daysBeforeApplyLeave = i5;
				leaveApply.enableApplyLeaveCutOffTiming = i6;
				leaveApply.hideAmPm = i7;
				leaveApply.maxApplyLeaveDay = i8;
				leaveApply.enableApplyLeaveHomeworkPassSetting = i9;
				leaveApply.enableApplyLeaveReasonSetting = i10;
				leaveApply.enableLeaveType = i11;
				leaveApply.allowPastDateApplyLeave = i12;
			} while (cursorRawQuery.moveToNext());
		}
		cursorRawQuery.close();
		releaseDatabase();
		return leaveApply;
	}

	/**
	 * Looks up one homework delivery method by student and MethodID and wraps it in an Option
	 * built from studentId, Method, MethodID and MethodEng. Returns null when nothing matches and
	 * the last row visited if several rows match.
	 */
	public final Option getDeliverMethod(int studentId, int id) {
		openDatabase();
		String str = "select * from leave_homework_deliver_method WHERE AppStudentID=" + studentId + " AND MethodID=" + id + " ORDER BY MethodID ASC;";
		Option option = null;
		Cursor cursorRawQuery = this.database.rawQuery(str, null);
		if (cursorRawQuery.moveToFirst()) {
			do {
				int i = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("MethodID"));
				String strN = ToolbarHelper.getStringColumn(cursorRawQuery, "Method");
				String methodEng = ToolbarHelper.getStringColumn(cursorRawQuery, "MethodEng");
				option = new Option(studentId, strN, i, methodEng);
			} while (cursorRawQuery.moveToNext());
		}
		cursorRawQuery.close();
		releaseDatabase();
		return option;
	}

	/**
	 * Returns the lesson_attendance rows for a student on the date in str2, in ascending LessonNum
	 * order. The date is bound as a parameter and compared as text, so it must be written exactly
	 * as LessonDate stores it. String.valueOf turns a null str2 into the text null.
	 */
	public final ArrayList getRalroVio(int studentId, String str2) {
		this.database = TaskHolder.getInstance().openDatabase();
		ArrayList arrayList = new ArrayList();
		String str = "SELECT * FROM lesson_attendance WHERE AppStudentID = " + studentId + " AND LessonDate = ? ORDER BY LessonNum ASC";
		Cursor cursorRawQuery = this.database.rawQuery(str, new String[]{String.valueOf(str2)});
		if (cursorRawQuery.moveToFirst()) {
			do {
				int i = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("LessonNum"));
				String string = cursorRawQuery.getString(cursorRawQuery.getColumnIndex("SubjectNameEng"));
				String string2 = cursorRawQuery.getString(cursorRawQuery.getColumnIndex("SubjectNameCh"));
				String string3 = cursorRawQuery.getString(cursorRawQuery.getColumnIndex("LessonDate"));
				String string4 = cursorRawQuery.getString(cursorRawQuery.getColumnIndex("LessonTime"));
				String string5 = cursorRawQuery.getString(cursorRawQuery.getColumnIndex("LocationCh"));
				String string6 = cursorRawQuery.getString(cursorRawQuery.getColumnIndex("LocationEng"));
				int i2 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("DutyStatus"));
				String string7 = cursorRawQuery.getString(cursorRawQuery.getColumnIndex("StatusName"));
				String string8 = cursorRawQuery.getString(cursorRawQuery.getColumnIndex("Reason"));
				// The RalroVio arguments run LessonNum, DutyStatus, StatusName, then the two
				// subject names, date, time, the two locations, and Reason last.
				arrayList.add(new RalroVio(i, i2, string7, string, string2, string3, string4, string5, string6, string8));
			} while (cursorRawQuery.moveToNext());
		}
		cursorRawQuery.close();
		TaskHolder.getInstance().closeDatabase();
		return arrayList;
	}
}
