/*
 * Stores and reads a student's survey list and per-school key/value flags in the local database
 * reached through TaskHolder. The constructor installs a new EClassDatabaseHelper in TaskHolder.
 * Each method opens the connection into the database field, runs its SQL and closes the connection
 * before returning. Surveys are replaced per student by a delete followed by one multi-row INSERT.
 * School flags are written by insert only, so removing a school's earlier flags needs a separate
 * deleteSchoolFlags call.
 */
package app.core;

import app.media.TextBuilder;
import app.model.Contact;
import app.model.Survey;
import app.model2.AppUtils;
import app.net.ToolbarHelper;
import app.util.StringUtils;

import android.content.Context;
import android.database.Cursor;

import com.google.android.gms.internal.measurement.OutlinedHelpers;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

public final class SurveyDao {

	/**
	 * Holds the connection opened by the most recent method call and is not cleared after
	 * closeDatabase.
	 */
	public SQLiteDatabase database;

	/**
	 * Both branches do the same thing, so every mode value installs a helper built from context.
	 */
	public SurveyDao(Context context, int mode) {
		switch (mode) {
			case 1:
				TaskHolder.initializeInstance2(new EClassDatabaseHelper(context));
				return;
			default:
				TaskHolder.initializeInstance2(new EClassDatabaseHelper(context));
				return;
		}
	}

	/**
	 * Deletes every esurvey row for the student and inserts the given surveys in one statement.
	 * AppStudentID comes from the studentId argument rather than from any Survey field, and an
	 * empty list only deletes.
	 */
	public final void replaceSurveys(ArrayList records, int studentId) {
		this.database = TaskHolder.getInstance().openDatabase();
		String strJ = OutlinedHelpers.prefixed(studentId, "DELETE FROM esurvey WHERE appStudentID = ");
		this.database.execSQL(strJ);
		Iterator it = records.iterator();
		int size = records.size();
		// Eleven columns, and the values appended below must follow this order; survey.state is
		// the value written into IsExpired.
		String appENoticeRecordID = "INSERT INTO esurvey (AppStudentID, IntranetESurveyID, NotificationTitle, RecordStatus, IsExpired, IsAllowLateSigning, IsAllowReSign, IsAnonymous, DateStart, DateEnd, SurveyURL) values ";
		int i = 0;
		while (it.hasNext()) {
			i++;
			Survey survey = (Survey) it.next();
			StringBuilder sb = new StringBuilder();
			sb.append(appENoticeRecordID);
			sb.append("(");
			sb.append(studentId);
			sb.append(", ");
			sb.append(survey.surveyId);
			sb.append(", '");
			sb.append(AppUtils.escapeSqlString(survey.name));
			sb.append("', ");
			sb.append(survey.recordStatus);
			sb.append(", ");
			sb.append(survey.state);
			sb.append(", ");
			sb.append(survey.allowLateSigning);
			sb.append(", ");
			sb.append(survey.allowReSign);
			sb.append(", ");
			sb.append(survey.isAnonymous);
			// dateStart and dateEnd are quoted but not escaped. getSurveys later parses them with
			// Timestamp.valueOf, so their text must be in the yyyy-mm-dd hh:mm:ss form it accepts.
			sb.append(", '");
			sb.append(survey.dateStart);
			sb.append("', '");
			sb.append(survey.dateEnd);
			sb.append("', '");
			sb.append(AppUtils.escapeSqlString(survey.surveyUrl));
			sb.append("')");
			appENoticeRecordID = sb.toString();
			// The separator follows every tuple but the last. With size 2, i is 1 after the first
			// tuple, so a comma is added, and 2 after the second, so none is added.
			if (i < size) {
				appENoticeRecordID = StringUtils.concat(appENoticeRecordID, ", ");
			}
		}
		if (size > 0) {
			this.database.execSQL(appENoticeRecordID);
		}
		TaskHolder.getInstance().closeDatabase();
	}

	/**
	 * Appends one school_flags row per Contact, mapping code, label and note to SchoolCode, Key
	 * and Value, all quoted and escaped; nothing is deleted first.
	 */
	public final void replaceSchoolFlags(ArrayList records) {
		this.database = TaskHolder.getInstance().openDatabase();
		Iterator it = records.iterator();
		long size = records.size();
		String sb = "Insert  into school_flags (SchoolCode,Key,Value) values";
		int i = 0;
		while (it.hasNext()) {
			Contact contact = (Contact) it.next();
			i++;
			StringBuilder sbTextBuilder = TextBuilder.builderOf(sb, "('");
			sbTextBuilder.append(AppUtils.escapeSqlString(contact.code));
			sbTextBuilder.append("','");
			sbTextBuilder.append(AppUtils.escapeSqlString(contact.label));
			sbTextBuilder.append("','");
			sbTextBuilder.append(AppUtils.escapeSqlString(contact.note));
			sbTextBuilder.append("')");
			String strSubstring = sbTextBuilder.toString();
			// i counts the tuples written so far, so three contacts give two commas and none after
			// the third; an empty list runs no statement.
			if (i < size) {
				sb = StringUtils.concat(strSubstring, ",");
			} else {
				sb = strSubstring;
			}
		}
		if (size > 0) {
			this.database.execSQL(sb);
		}
		TaskHolder.getInstance().closeDatabase();
	}

	/**
	 * Removes every flag of one school with the code bound as a parameter; String.valueOf turns a
	 * null schoolCode into the text null.
	 */
	public final void deleteSchoolFlags(String schoolCode) {
		this.database = TaskHolder.getInstance().openDatabase();
		this.database.execSQL("DELETE FROM school_flags WHERE SchoolCode =?", new Object[]{String.valueOf(schoolCode)});
		TaskHolder.getInstance().closeDatabase();
	}

	/**
	 * Returns a student's surveys, newest DateStart first and by title within the same start.
	 * Timestamp.valueOf throws IllegalArgumentException if a stored date is null or not in
	 * yyyy-mm-dd hh:mm:ss form.
	 */
	public final ArrayList getSurveys(int studentId) {
		this.database = TaskHolder.getInstance().openDatabase();
		ArrayList arrayList = new ArrayList();
		Cursor cursorRawQuery = this.database.rawQuery(OutlinedHelpers.surrounded(studentId, "SELECT * FROM esurvey WHERE AppStudentID = ", " ORDER BY DateStart DESC, NotificationTitle ASC"), null);
		if (cursorRawQuery.moveToFirst()) {
			do {
				int i = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("AppESurveyRecordID"));
				int i2 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("IntranetESurveyID"));
				String strN = ToolbarHelper.getStringColumn(cursorRawQuery, "NotificationTitle");
				int i3 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("RecordStatus"));
				int i4 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("IsExpired"));
				int i5 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("IsAllowLateSigning"));
				int i6 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("IsAllowReSign"));
				int i7 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("IsAnonymous"));
				Timestamp tsValueOf = Timestamp.valueOf(cursorRawQuery.getString(cursorRawQuery.getColumnIndex("DateStart")));
				Timestamp tsValueOf2 = Timestamp.valueOf(cursorRawQuery.getString(cursorRawQuery.getColumnIndex("DateEnd")));
				String strN2 = ToolbarHelper.getStringColumn(cursorRawQuery, "SurveyURL");
				arrayList.add(new Survey(i, i2, strN, i3, i4, i5, i6, i7, tsValueOf, tsValueOf2, strN2));
			} while (cursorRawQuery.moveToNext());
		}
		cursorRawQuery.close();
		TaskHolder.getInstance().closeDatabase();
		return arrayList;
	}

	/**
	 * Same row mapping and order as getSurveys, limited to rows whose RecordStatus equals status.
	 */
	public final ArrayList getSurveysByStatus(int studentId, int status) {
		this.database = TaskHolder.getInstance().openDatabase();
		ArrayList arrayList = new ArrayList();
		Cursor cursorRawQuery = this.database.rawQuery(ToolbarHelper.joinToString(studentId, status, "SELECT * FROM esurvey WHERE AppStudentID = ", " AND RecordStatus = ", " ORDER BY DateStart DESC, NotificationTitle ASC"), null);
		if (cursorRawQuery.moveToFirst()) {
			do {
				int i2 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("AppESurveyRecordID"));
				int i3 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("IntranetESurveyID"));
				String strN = ToolbarHelper.getStringColumn(cursorRawQuery, "NotificationTitle");
				int i4 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("RecordStatus"));
				int i5 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("IsExpired"));
				int i6 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("IsAllowLateSigning"));
				int i7 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("IsAllowReSign"));
				int i8 = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("IsAnonymous"));
				Timestamp tsValueOf = Timestamp.valueOf(cursorRawQuery.getString(cursorRawQuery.getColumnIndex("DateStart")));
				Timestamp tsValueOf2 = Timestamp.valueOf(cursorRawQuery.getString(cursorRawQuery.getColumnIndex("DateEnd")));
				String strN2 = ToolbarHelper.getStringColumn(cursorRawQuery, "SurveyURL");
				arrayList.add(new Survey(i2, i3, strN, i4, i5, i6, i7, i8, tsValueOf, tsValueOf2, strN2));
			} while (cursorRawQuery.moveToNext());
		}
		cursorRawQuery.close();
		TaskHolder.getInstance().closeDatabase();
		return arrayList;
	}

	/**
	 * Returns the Value stored for the given SchoolCode and Key, or null when no row matches. When
	 * several rows match, the last one the cursor visits is returned.
	 */
	public final String getSchoolFlag(String str, String str2) {
		this.database = TaskHolder.getInstance().openDatabase();
		String strJ = "select * from school_flags WHERE  SchoolCode= ? AND Key=?";
		String strN = null;
		Cursor cursorRawQuery = this.database.rawQuery(strJ, new String[]{String.valueOf(str), String.valueOf(str2)});
		if (cursorRawQuery.moveToFirst()) {
			do {
				strN = ToolbarHelper.getStringColumn(cursorRawQuery, "Value");
			} while (cursorRawQuery.moveToNext());
		}
		TaskHolder.getInstance().closeDatabase();
		cursorRawQuery.close();
		return strN;
	}
}
