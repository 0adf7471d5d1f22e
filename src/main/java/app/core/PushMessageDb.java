/*
 * Stores and reads push messages, their categories, notices, sick-leave records with their
 * diseases and symptoms, agreements and some per-student flags in an SQLCipher database reached
 * through TaskHolder. Each data method calls openDatabase to put the current handle in the
 * database field, runs its SQL, then ends with one of the static release methods, which all close
 * through the TaskHolder instance; markDeleted skips both steps when given an empty list. The
 * constructors register a new EClassDatabaseHelper with TaskHolder, so an instance has to exist
 * before any method reaches TaskHolder.getInstance(). Dates are written as text in the yyyy-MM-dd
 * HH:mm:ss pattern and parsed back with the same pattern.
 */
package app.core;

import app.background.ViewUtils;

import app.media.TextBuilder;

import app.model.AgreementRecord;
import app.model.DiseaseType;
import app.model.NoticeDetail;
import app.model.PushMessage;
import app.model.ReportSummary;
import app.model.SymptomType;
import app.model.SummaryItem;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;

import app.model2.AppUtils;

import app.net.ToolbarHelper;

import app.util.StringUtils;

import com.google.android.gms.internal.measurement.OutlinedHelpers;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PushMessageDb {
    /**
     * Fixed at construction and read only by openDatabase, where every branch does the same thing,
     * so in this class it does not change which handle is used.
     */
    public final int mode;
    public final String aesKey;
    /**
     * Reassigned by every openDatabase call and shared by all methods of the instance; each method
     * reads it only after its own openDatabase call.
     */
    public SQLiteDatabase database;

    /**
     * Fixes mode at 1 and registers a helper built from the given wrapper with TaskHolder,
     * replacing whatever helper an earlier construction registered.
     */
    public PushMessageDb(ContextWrapper contextWrapper) {
        this.mode = 1;
        this.aesKey = "AESKEY";
        TaskHolder.initializeInstance2(new EClassDatabaseHelper(contextWrapper));
    }

    /**
     * The three branches differ only in the mode value kept; any integer is accepted, and values
     * other than 2 or 3 take the default branch, which still registers a helper.
     */
    public PushMessageDb(Context context, int mode) {
        this.mode = mode;
        switch (mode) {
            case 2: {
                this.aesKey = "AESKEY";
                TaskHolder.initializeInstance2(new EClassDatabaseHelper(context));
                return;
            }
            case 3: {
                this.aesKey = "AESKEY";
                TaskHolder.initializeInstance2(new EClassDatabaseHelper(context));
                return;
            }
            default: {
                this.aesKey = "AESKEY";
                TaskHolder.initializeInstance2(new EClassDatabaseHelper(context));
                return;
            }
        }
    }

    /**
     * The four release methods have identical bodies, each closing through the TaskHolder
     * instance; callers choose one to match the kind of work they just finished, and each opened
     * handle is paired with one such call.
     */
    public static void releaseAfterDelete() {
        TaskHolder.getInstance().closeDatabase();
    }

    public static void releaseAfterWrite() {
        TaskHolder.getInstance().closeDatabase();
    }

    public static void releaseAfterInsert() {
        TaskHolder.getInstance().closeDatabase();
    }

    public static void releaseAfterBatch() {
        TaskHolder.getInstance().closeDatabase();
    }

    /**
     * Returns null, after printing the stack trace, when the text does not match the pattern, for
     * example an empty string. A null argument is not handled here: DateFormat.parse throws
     * NullPointerException for null, and only ParseException is caught.
     */
    public static Date parseDate(String originalStringDate) {
        SimpleDateFormat formatter;
        Date newDate;
        // A new formatter is made on each call, so no formatter state is shared between callers.
        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        newDate = null;
        try {
            newDate = formatter.parse(originalStringDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDate;
    }

    /**
     * Null and the literal text "null" skip parsing and yield null. An empty string does reach
     * parse; the ParseException that follows returns null without a printed trace because of the
     * isEmpty check. Any other text that does not match prints the trace and also yields null.
     */
    public static Date parseNullableDate(String originalStringDate) {
        SimpleDateFormat formatter;
        Date newDate;
        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        newDate = null;
        try {
            if (originalStringDate != null && !originalStringDate.equals("null")) {
                newDate = formatter.parse(originalStringDate);
            }
        } catch (ParseException pe) {
            if (!originalStringDate.isEmpty()) {
                pe.printStackTrace();
            }

        }
        return newDate;
    }

    /**
     * Copies ReportSummary fields into the sick-leave columns in the order coded: total to
     * SickLeaveID, startDate to LeaveDate, endDate to SickDate, sickCount to Year, absentCount to
     * eClassLeaveID, otherCount to AppStudentID. A null date is stored as an empty string, not as
     * SQL NULL. The result is the new row id.
     */
    public int insertSickLeave(ReportSummary reportSummary) {
        openDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("SickLeaveID", Integer.valueOf(reportSummary.total));
        String str = reportSummary.startDate != null ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(reportSummary.startDate) : "";
        contentValues.put("LeaveDate", str);
        contentValues.put("SickDate", reportSummary.endDate != null ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(reportSummary.endDate) : "");
        contentValues.put("Year", Integer.valueOf(reportSummary.sickCount));
        contentValues.put("eClassLeaveID", Integer.valueOf(reportSummary.absentCount));
        contentValues.put("AppStudentID", Integer.valueOf(reportSummary.otherCount));
        // insertOrThrow returns a long row id and throws if the insert fails. The cast keeps only
        // the low 32 bits, so the returned value matches the id only while ids fit in an int.
        int intValue = (int) this.database.insertOrThrow("rensatec_sick_leave", null, contentValues);
        releaseAfterInsert();
        return intValue;
    }

    /**
     * Replaces every disease row of one sick leave: the delete always runs, and the insert runs
     * only for a non-empty list, as one multi-row statement. Two items with sickLeaveId 7 give
     * VALUES ('k1', 'l1', 7), ('k2', 'l2', 7), with each label passed through escapeSqlString
     * before it is quoted.
     */
    public void replaceDiseases(ArrayList arrayList, int sickLeaveId) {
        openDatabase();

        this.database.execSQL("DELETE FROM rensatec_disease WHERE AppSickLeaveID = " + sickLeaveId);
        if (arrayList.size() > 0) {
            String insertSql = "INSERT INTO rensatec_disease (DiseaseCode, Other, AppSickLeaveID) VALUES ";
            for (int i = 0; i < arrayList.size(); i++) {
                DiseaseType diseaseType = (DiseaseType) arrayList.get(i);
                // The separator goes before every group except the first, so the statement has no
                // trailing comma.
                if (i != 0) {
                    insertSql = StringUtils.concat(insertSql, ", ");
                }
                insertSql = TextBuilder.builderOf(insertSql, "('").append(diseaseType.key).append("', '").append(AppUtils.escapeSqlString(diseaseType.label)).append("', ").append(sickLeaveId).append(")").toString();
            }
            this.database.execSQL(insertSql);
        }
        releaseAfterInsert();
    }

    /**
     * Follows the same delete-then-insert pattern as replaceDiseases, using the symptom table and
     * SymptomType items. An empty list leaves the sick leave with no symptom rows at all.
     */
    public void replaceSymptoms(ArrayList arrayList, int sickLeaveId) {
        openDatabase();
        this.database.execSQL("DELETE FROM rensatec_symptom WHERE AppSickLeaveID = " + sickLeaveId);

        if (arrayList.size() > 0) {
            String insertSql = "INSERT INTO rensatec_symptom (SymptomCode, Other, AppSickLeaveID) VALUES ";
            for (int i = 0; i < arrayList.size(); i++) {
                SymptomType symptomType = (SymptomType) arrayList.get(i);
                if (i != 0) {
                    insertSql = StringUtils.concat(insertSql, ", ");
                }
                insertSql = TextBuilder.builderOf(insertSql, "('").append(symptomType.key).append("', '").append(AppUtils.escapeSqlString(symptomType.label)).append("', ").append(sickLeaveId).append(")").toString();
            }

            this.database.execSQL(insertSql);
        }
        releaseAfterInsert();
    }

    /**
     * Replaces every notice of student i. The insert uses placeholders: each notice adds one group
     * of fourteen question marks and fourteen bind values in column order, so n notices give 14*n
     * placeholders and 14*n values. Both must stay aligned if a column is added or removed.
     */
    public void replaceNotices(ArrayList arrayList, int i) {
        openDatabase();
        this.database.execSQL("DELETE FROM enotice WHERE AppStudentID = " + i);
        if (arrayList.size() > 0) {
            String str = "INSERT INTO enotice (Title, NoticeNumber, AppStudentID, IntranetNoticeID, Module, DateStart, DateEnd, SignURL, IsSigned, AllowLateSigning, TargetType, IsHighlighted, IsExpired, ShowDot) VALUES ";
            ArrayList<Object> bindArgs = new ArrayList<>();
            for (int i2 = 0; i2 < arrayList.size(); i2++) {
                NoticeDetail noticeDetail = (NoticeDetail) arrayList.get(i2);
                if (i2 != 0) {
                    str = StringUtils.concat(str, ", ");
                }
                str = StringUtils.concat(str, "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                // String.valueOf turns a null field into the text "null", not SQL NULL, so readers
                // see that four-letter string for this and the other wrapped fields.
                bindArgs.add(String.valueOf(noticeDetail.name));
                bindArgs.add(String.valueOf(noticeDetail.noticeNumber));
                // Values are bound by position, so sourceType fills AppStudentID and noticeId
                // fills IntranetNoticeID, following the column list above.
                bindArgs.add(noticeDetail.sourceType);
                bindArgs.add(noticeDetail.noticeId);
                bindArgs.add(String.valueOf(noticeDetail.module));
                bindArgs.add(String.valueOf(noticeDetail.dateStart));
                bindArgs.add(String.valueOf(noticeDetail.dateEnd));
                bindArgs.add(String.valueOf(noticeDetail.signUrl));
                bindArgs.add(noticeDetail.count);
                bindArgs.add(noticeDetail.allowLateSigning);
                bindArgs.add(String.valueOf(noticeDetail.targetType));
                bindArgs.add(noticeDetail.starred);
                bindArgs.add(noticeDetail.expired);
                bindArgs.add(noticeDetail.needsSigning);
            }
            this.database.execSQL(str, bindArgs.toArray());
        }
        releaseAfterWrite();
    }

    /**
     * Adds one category row per JSON object for the student and does not delete existing rows
     * first, so repeated calls accumulate rows. A missing CategoryID is stored as -1. A missing
     * CategoryChi or CategoryEn makes getString throw; the catch sits outside the loop, so rows
     * already inserted stay and the remaining elements are skipped.
     */
    public void insertCategories(int studentId, JSONArray categories) {
        openDatabase();

        try {
            new ArrayList<>();
            for (int i = 0; i < categories.length(); i++) {
                JSONObject jSONObject = categories.getJSONObject(i);
                ContentValues contentValues = new ContentValues();
                contentValues.put("CategoryID", Integer.valueOf(jSONObject.optInt("CategoryID", -1)));
                contentValues.put("CategoryChi", jSONObject.getString("CategoryChi"));
                contentValues.put("CategoryEn", jSONObject.getString("CategoryEn"));
                contentValues.put("AppStudentID", Integer.valueOf(studentId));
                this.database.insertOrThrow("push_message_category", null, contentValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        releaseAfterBatch();
    }

    /**
     * Inserts push messages with multi-row statements of at most 50 rows. Each row holds 19
     * placeholders plus the literal 0 for AppAccountID, isDeleted and isReadStatusSent, so every
     * new message starts undeleted with its read status unsent. An empty list runs no statement.
     */
    public void insertMessages(ArrayList arrayList) {
        openDatabase();
        String str = "";
        ArrayList<Object> bindArgs = new ArrayList<>();
        int i = 0;
        int size = arrayList.size();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            PushMessage pushMessage = (PushMessage) it.next();
            i++;
            // Kept as the text from toString; getMessages later passes this column to
            // Timestamp.valueOf, so the stored form has to stay one that method accepts.
            String timeStampString = pushMessage.timestamp.toString();

            str = StringUtils.concat(str, "(?,0,?,?,?,?,?,?,0,0,?,?,?,?,?,?,?,?,?,?,?,?)");
            bindArgs.add(String.valueOf(pushMessage.schoolCode));
            bindArgs.add(pushMessage.appStudentId);
            bindArgs.add(pushMessage.intranetReferenceId);
            bindArgs.add(String.valueOf(pushMessage.name));
            bindArgs.add(String.valueOf(pushMessage.remark));
            bindArgs.add(timeStampString);
            bindArgs.add(pushMessage.isRead);
            bindArgs.add(String.valueOf(pushMessage.fromModule));
            bindArgs.add(String.valueOf(pushMessage.moduleRecordId));
            bindArgs.add(String.valueOf(pushMessage.attachmentUrl));
            bindArgs.add(pushMessage.responseNoted);
            Date responseNotedTime = pushMessage.responseNotedTime;
            // A missing response time is stored as an empty string, which parseNullableDate later
            // reads back as null.
            bindArgs.add(responseNotedTime != null ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(responseNotedTime) : "");
            bindArgs.add(pushMessage.isImportant);
            bindArgs.add(pushMessage.isStarred);
            bindArgs.add(pushMessage.isPinned);
            bindArgs.add(String.valueOf(pushMessage.meetingUrl));
            bindArgs.add(String.valueOf(pushMessage.fileAttachmentUrl));
            bindArgs.add(String.valueOf(pushMessage.fileName));
            bindArgs.add(pushMessage.categoryId);

            // Rows are written in batches of 50 per INSERT statement
            if (i < size && i % 50 != 0) {
                // The comma is left out after the last row and after every 50th row, because those
                // rows close a statement.
                str = StringUtils.concat(str, ",");
            }
            // With 120 messages, statements run at i = 50 (rows 1 to 50), i = 100 (rows 51 to 100)
            // and i = 120 (rows 101 to 120). With exactly 50 messages the two conditions meet at i
            // = 50 and a single statement runs.
            if (i == size || ((i > 0 && i % 50 == 0))) {
                String insertSql = ViewUtils.concatTwo("INSERT INTO push_message(SchoolCode,AppAccountID,AppStudentID,IntranetReferenceID,Title,Content,TimeStamp,isRead, isDeleted, isReadStatusSent,FromModule,ModuleRecordID,AttachmentUrl, ResponseNoted, ResponseNotedTime, IsImportant, IsStarred, IsPinned, MeetingUrl, FileAttachmentUrl, FileName, CategoryID) values ", str);
                this.database.execSQL(insertSql, bindArgs.toArray());
                // Clearing both the text and the arguments keeps the next batch's placeholders and
                // values aligned; if either were kept, the counts would no longer match.
                str = "";
                bindArgs.clear();
            }
        }
        releaseAfterBatch();
    }

    /**
     * Updates each message in place, matching on SchoolCode, AppAccountID 0, AppStudentID and
     * IntranetReferenceID instead of MessageID. A message with no matching row changes nothing and
     * is not inserted. isRead and isDeleted are not in the values, so local read and delete state
     * survives the update.
     */
    public void updateMessages(ArrayList arrayList) {
        openDatabase();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            PushMessage pushMessage = (PushMessage) it.next();
            ContentValues contentValues = new ContentValues();

            contentValues.put("SchoolCode", pushMessage.schoolCode);
            contentValues.put("AppAccountID", Integer.valueOf(0));
            contentValues.put("AppStudentID", Integer.valueOf(pushMessage.appStudentId));
            contentValues.put("IntranetReferenceID", Integer.valueOf(pushMessage.intranetReferenceId));
            contentValues.put("Title", pushMessage.name);
            contentValues.put("Content", pushMessage.remark);
            // Written without fractional seconds; Timestamp.valueOf in the readers accepts text
            // with or without the fraction, so rows from this path and from insertMessages can
            // both be read.
            contentValues.put("TimeStamp", pushMessage.timestamp != null ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(pushMessage.timestamp) : "");
            contentValues.put("isReadStatusSent", Integer.valueOf(pushMessage.isReadStatusSent));
            contentValues.put("FromModule", pushMessage.fromModule);
            contentValues.put("ModuleRecordID", pushMessage.moduleRecordId);
            contentValues.put("AttachmentUrl", pushMessage.attachmentUrl);
            contentValues.put("ResponseNoted", Integer.valueOf(pushMessage.responseNoted));
            contentValues.put("ResponseNotedTime", pushMessage.responseNotedTime != null ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(pushMessage.responseNotedTime) : "");
            contentValues.put("IsImportant", Integer.valueOf(pushMessage.isImportant));
            contentValues.put("IsStarred", Integer.valueOf(pushMessage.isStarred));
            contentValues.put("IsPinned", Integer.valueOf(pushMessage.isPinned));
            contentValues.put("MeetingUrl", pushMessage.meetingUrl);
            contentValues.put("FileAttachmentUrl", pushMessage.fileAttachmentUrl);
            contentValues.put("FileName", pushMessage.fileName);
            contentValues.put("CategoryID", Integer.valueOf(pushMessage.categoryId));

            // Selection arguments must be strings, so the two integer ids go through
            // appendIntAndString with an empty suffix, and the account id is the literal "0",
            // matching what insertMessages stores.
            this.database.update("push_message", contentValues, "SchoolCode = ? AND AppAccountID = ? AND AppStudentID = ? AND IntranetReferenceID = ?", new String[]{pushMessage.schoolCode, "0", ViewUtils.appendIntAndString(new StringBuilder(), pushMessage.appStudentId, ""), ViewUtils.appendIntAndString(new StringBuilder(), pushMessage.intranetReferenceId, "")});
        }
        releaseAfterBatch();
    }

    /**
     * Updates one row by its local MessageID. It writes HKUSPHRecordEntered, which updateMessages
     * does not, and it leaves ResponseNoted, ResponseNotedTime, IsImportant, IsStarred, IsPinned
     * and MeetingUrl as stored. TimeStamp uses toString, as insertMessages does, so the message
     * needs a non-null timestamp.
     */
    public void updateMessage(PushMessage pushMessage) {
        openDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("SchoolCode", pushMessage.schoolCode);
        contentValues.put("AppAccountID", Integer.valueOf(0));
        contentValues.put("AppStudentID", Integer.valueOf(pushMessage.appStudentId));
        contentValues.put("IntranetReferenceID", Integer.valueOf(pushMessage.intranetReferenceId));
        contentValues.put("Title", pushMessage.name);
        contentValues.put("Content", pushMessage.remark);
        contentValues.put("TimeStamp", pushMessage.timestamp.toString());
        contentValues.put("isReadStatusSent", Integer.valueOf(pushMessage.isReadStatusSent));
        contentValues.put("FromModule", pushMessage.fromModule);
        contentValues.put("ModuleRecordID", pushMessage.moduleRecordId);
        contentValues.put("HKUSPHRecordEntered", Integer.valueOf(pushMessage.hkusphRecordEntered));
        contentValues.put("AttachmentUrl", pushMessage.attachmentUrl);
        contentValues.put("FileAttachmentUrl", pushMessage.fileAttachmentUrl);
        contentValues.put("FileName", pushMessage.fileName);
        contentValues.put("CategoryID", Integer.valueOf(pushMessage.categoryId));
        this.database.update("push_message", contentValues, "MessageID = " + pushMessage.messageId, null);
        releaseAfterBatch();
    }

    /**
     * Reads the student's categories, ordered by CategoryID, into SummaryItems: order holds
     * CategoryID, key holds CategoryChi and value holds CategoryEn. Returns an empty list when the
     * student has no rows.
     */
    public ArrayList getCategories(int i) {
        String[] strArr;

        openDatabase();
        ArrayList arrayList = new ArrayList();
        SQLiteDatabase db = this.database;
        String query = OutlinedHelpers.surrounded(i, "SELECT * FROM push_message_category WHERE AppStudentID = ", " order by CategoryID ASC");
        strArr = null;
        Cursor rawQuery = db.rawQuery(query, strArr);
        if (rawQuery.moveToFirst()) {
            do {
                int i2 = rawQuery.getInt(rawQuery.getColumnIndex("CategoryID"));
                String string = rawQuery.getString(rawQuery.getColumnIndex("CategoryChi"));
                String string2 = rawQuery.getString(rawQuery.getColumnIndex("CategoryEn"));
                SummaryItem summaryItem = new SummaryItem();
                summaryItem.order = i2;
                summaryItem.key = string;
                summaryItem.value = string2;
                arrayList.add(summaryItem);
            } while (rawQuery.moveToNext());
        }
        rawQuery.close();
        releaseAfterBatch();
        return arrayList;
    }

    /**
     * Lists one student's messages, pinned first and then newest first. A negative second argument
     * means all categories; zero or more filters on CategoryID, so (5, 3) adds " AND CategoryID =
     * 3" and (5, -1) adds nothing. Title and Content come back converted from HTML to plain text
     * with breaks, not as stored.
     */
    public ArrayList getMessages(int i, int i2) {
        openDatabase();
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ArrayList arrayList = new ArrayList();
        SQLiteDatabase db = this.database;
        String query = OutlinedHelpers.prefixed(i, "SELECT * FROM push_message WHERE AppStudentID = ");
        if (i2 >= 0) {
            query = query + " AND CategoryID = " + i2;
        }
        // IsPinned DESC puts 1 before 0. TimeStamp DESC sorts text, which follows time order
        // because the stored form begins with year, month and day at fixed widths.
        String orderedQuery = StringUtils.concat(query, " order by IsPinned DESC, TimeStamp DESC ");
        Cursor rawQuery = db.rawQuery(orderedQuery, null);
        if (rawQuery.moveToFirst()) {
            do {
                int i3 = rawQuery.getInt(rawQuery.getColumnIndex("MessageID"));
                String string = rawQuery.getString(rawQuery.getColumnIndex("SchoolCode"));
                rawQuery.getInt(rawQuery.getColumnIndex("AppAccountID"));
                String htmlToText = AppUtils.htmlToPlainTextWithBreaks(rawQuery.getString(rawQuery.getColumnIndex("Title")));
                String htmlToText2 = AppUtils.htmlToPlainTextWithBreaks(rawQuery.getString(rawQuery.getColumnIndex("Content")));
                // The stored text must be in the yyyy-mm-dd hh:mm:ss[.f] form that
                // Timestamp.valueOf accepts; any other text makes it throw
                // IllegalArgumentException and ends the read before the cursor is closed.
                Timestamp timeStamp = Timestamp.valueOf(rawQuery.getString(rawQuery.getColumnIndex("TimeStamp")));
                int i4 = rawQuery.getInt(rawQuery.getColumnIndex("isRead"));
                int i5 = rawQuery.getInt(rawQuery.getColumnIndex("isReadStatusSent"));
                int i6 = rawQuery.getInt(rawQuery.getColumnIndex("isDeleted"));
                int i7 = rawQuery.getInt(rawQuery.getColumnIndex("IntranetReferenceID"));
                String string2 = rawQuery.getString(rawQuery.getColumnIndex("FromModule"));
                int i8 = rawQuery.getInt(rawQuery.getColumnIndex("CategoryID"));
                String string3 = rawQuery.getString(rawQuery.getColumnIndex("ModuleRecordID"));
                int i9 = rawQuery.getInt(rawQuery.getColumnIndex("HKUSPHRecordEntered"));
                String attachmentUrl = ToolbarHelper.getColumnString(rawQuery, "AttachmentUrl");
                int i10 = rawQuery.getInt(rawQuery.getColumnIndex("ResponseNoted"));
                String string4 = rawQuery.getString(rawQuery.getColumnIndex("ResponseNotedTime"));
                // Writers store an empty string when there is no response time; parseNullableDate
                // turns that, as well as null or "null", into a null date.
                Date responseNotedTime = parseNullableDate(string4);
                int i11 = rawQuery.getInt(rawQuery.getColumnIndex("IsImportant"));
                int i12 = rawQuery.getInt(rawQuery.getColumnIndex("IsStarred"));
                int i13 = rawQuery.getInt(rawQuery.getColumnIndex("IsPinned"));
                String string5 = rawQuery.getString(rawQuery.getColumnIndex("MeetingUrl"));
                String fileAttachmentUrl = ToolbarHelper.getColumnString(rawQuery, "FileAttachmentUrl");
                arrayList.add(new PushMessage(i3, i, string, i7, htmlToText, htmlToText2, timeStamp, i4, i5, i6, string2, string3, i9, attachmentUrl, i10, responseNotedTime, i11, i12, i13, string5, fileAttachmentUrl, ToolbarHelper.getColumnString(rawQuery, "FileName"), i8));
            } while (rawQuery.moveToNext());
        }
        rawQuery.close();
        releaseAfterBatch();
        arrayList.size();
        return arrayList;
    }

    /**
     * Counts the rows with this intranet reference for the student. The result is 0 when the
     * message is not stored yet and can be above 1 when insertMessages has stored the same
     * reference more than once.
     */
    public long countByReference(int i, int i2) {
        openDatabase();
        String str = "SELECT COUNT(IntranetReferenceID) FROM push_message WHERE IntranetReferenceID = " + i + " AND AppStudentID = " + i2;
        // simpleQueryForLong returns the first column of the first row, here the count.
        long simpleQueryForLong = this.database.compileStatement(str).simpleQueryForLong();
        releaseAfterBatch();
        return simpleQueryForLong;
    }

    /**
     * Uses the same column mapping as getMessages, but keeps only rows with isRead = 0, orders
     * them by time alone with no pinned-first step, does not read isDeleted, and builds each
     * PushMessage with the constructor that has no deleted flag.
     */
    public ArrayList getUnreadMessages(int i) {
        openDatabase();
        ArrayList arrayList = new ArrayList();

        String query = OutlinedHelpers.surrounded(i, "SELECT * FROM push_message WHERE isRead=0 AND AppStudentID = ", " ORDER BY TimeStamp DESC");
        Cursor rawQuery = this.database.rawQuery(query, null);
        if (rawQuery.moveToFirst()) {
            do {
                int i2 = rawQuery.getInt(rawQuery.getColumnIndex("MessageID"));
                String string = rawQuery.getString(rawQuery.getColumnIndex("SchoolCode"));
                rawQuery.getInt(rawQuery.getColumnIndex("AppAccountID"));
                int i3 = rawQuery.getInt(rawQuery.getColumnIndex("CategoryID"));
                int i4 = rawQuery.getInt(rawQuery.getColumnIndex("IntranetReferenceID"));
                String htmlToText = AppUtils.htmlToPlainTextWithBreaks(rawQuery.getString(rawQuery.getColumnIndex("Title")));
                String htmlToText2 = AppUtils.htmlToPlainTextWithBreaks(rawQuery.getString(rawQuery.getColumnIndex("Content")));
                Timestamp timeStamp = Timestamp.valueOf(rawQuery.getString(rawQuery.getColumnIndex("TimeStamp")));
                int i5 = rawQuery.getInt(rawQuery.getColumnIndex("isRead"));
                int i6 = rawQuery.getInt(rawQuery.getColumnIndex("isReadStatusSent"));
                String string2 = rawQuery.getString(rawQuery.getColumnIndex("FromModule"));
                String string3 = rawQuery.getString(rawQuery.getColumnIndex("ModuleRecordID"));
                int i7 = rawQuery.getInt(rawQuery.getColumnIndex("HKUSPHRecordEntered"));
                String attachmentUrl = ToolbarHelper.getColumnString(rawQuery, "AttachmentUrl");
                int i8 = rawQuery.getInt(rawQuery.getColumnIndex("ResponseNoted"));
                String string4 = rawQuery.getString(rawQuery.getColumnIndex("ResponseNotedTime"));
                Date responseNotedTime = parseNullableDate(string4);
                int i9 = rawQuery.getInt(rawQuery.getColumnIndex("IsImportant"));
                int i10 = rawQuery.getInt(rawQuery.getColumnIndex("IsStarred"));
                int i11 = rawQuery.getInt(rawQuery.getColumnIndex("IsPinned"));
                String string5 = rawQuery.getString(rawQuery.getColumnIndex("MeetingUrl"));
                String fileAttachmentUrl = ToolbarHelper.getColumnString(rawQuery, "FileAttachmentUrl");
                arrayList.add(new PushMessage(i2, i, string, i4, htmlToText, htmlToText2, timeStamp, i5, i6, string2, string3, i7, attachmentUrl, i8, responseNotedTime, i9, i10, i11, string5, fileAttachmentUrl, ToolbarHelper.getColumnString(rawQuery, "FileName"), i3));
            } while (rawQuery.moveToNext());
        }
        rawQuery.close();
        releaseAfterBatch();
        if (arrayList.equals(null)) {
            arrayList.add(new PushMessage(0, null, 0, null, null, null, "", "", "", 0, null, 0, 0, 0, "", "", "", -1));
        }
        return arrayList;
    }

    /**
     * Returns the newest agreement of the student by SignDate, or null when none is stored. LIMIT
     * 1 means the loop body runs at most once. An empty SignDate sorts below any date text, so it
     * is picked only when nothing else exists, and parseDate then returns null after printing the
     * trace.
     */
    public AgreementRecord getAgreement(int i) {
        openDatabase();
        String str = "SELECT * FROM rensatec_agreement WHERE AppStudentID = " + i + " ORDER BY SignDate Desc LIMIT 1";
        SQLiteDatabase db = this.database;
        AgreementRecord agreementRecord = null;
        Cursor rawQuery = db.rawQuery(str, null);
        if (rawQuery.moveToFirst()) {

            do {
                rawQuery.getInt(rawQuery.getColumnIndex("AppAgreementID"));
                int i2 = rawQuery.getInt(rawQuery.getColumnIndex("AgreementID"));
                int i3 = rawQuery.getInt(rawQuery.getColumnIndex("IsAgreed"));
                Date signDate = parseDate(rawQuery.getString(rawQuery.getColumnIndex("SignDate")));
                int i4 = rawQuery.getInt(rawQuery.getColumnIndex("AppStudentID"));
                AgreementRecord record = new AgreementRecord();
                record.agreementId = i2;
                record.isAgreed = i3;
                record.signDate = signDate;
                record.appStudentId = i4;

                agreementRecord = record;
            } while (rawQuery.moveToNext());
        }
        rawQuery.close();
        releaseAfterInsert();
        return agreementRecord;
    }

    /**
     * Deletes the student's agreements and, for a non-empty list, inserts them in one statement
     * built from literal values: two records give VALUES (3, 1, 'formatted date', 9), (4, 0, '',
     * 9). A null signDate becomes ''. The delete uses the studentId argument, while each row
     * carries its own appStudentId.
     */
    public void replaceAgreements(ArrayList arrayList, int studentId) {
        openDatabase();
        String str = "";
        this.database.execSQL("DELETE FROM rensatec_agreement WHERE AppStudentID = " + studentId);

        if (arrayList.size() > 0) {
            str = "INSERT INTO rensatec_agreement (AgreementID, IsAgreed, SignDate, AppStudentID) VALUES ";
            for (int i = 0; i < arrayList.size(); i++) {
                AgreementRecord agreementRecord = (AgreementRecord) arrayList.get(i);
                if (i != 0) {
                    str = StringUtils.concat(str, ", ");
                }

                StringBuilder builder = TextBuilder.builderOf(str, "(").append(agreementRecord.agreementId).append(", ").append(agreementRecord.isAgreed).append(", '");
                String formatted = agreementRecord.signDate != null ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(agreementRecord.signDate) : "";
                str = ViewUtils.appendIntAndString(builder.append(formatted).append("', "), agreementRecord.appStudentId, ")");

            }

            this.database.execSQL(str);
        }
        releaseAfterInsert();
    }

    /**
     * Marks messages deleted by setting isDeleted = 1 for the listed intranet references; the rows
     * stay in the table. An empty list returns before any database work, so no release call is
     * needed. Elements are appended through StringBuilder.append, so their string form ends up in
     * the SQL.
     */
    public void markDeleted(ArrayList arrayList, int appStudentId) {
        if (arrayList.size() == 0) {
            return;
        }

        openDatabase();

        String str = "UPDATE push_message SET isDeleted = 1 WHERE AppStudentID = " + appStudentId + " AND IntranetReferenceID IN (";
        String str2 = "";
        int i = 0;
        // IDs are sent in chunks of at most 300 per statement
        for (int i2 = 0; i2 < arrayList.size(); i2++) {
            str2 = new StringBuilder(str2).append(arrayList.get(i2)).toString();
            i++;
            // With 650 ids, statements run at the 300th id, at the 600th id and at the last id,
            // carrying 300, 300 and 50 ids; resetting i after each run restarts the count for the
            // next chunk.
            if (i2 == arrayList.size() - 1 || (i > 0 && i % 300 == 0)) {
                String str3 = str + " " + str2 + " ) ";
                this.database.execSQL(str3);
                str2 = "";
                i = 0;
            } else {
                str2 = StringUtils.concat(str2, ",");
            }
        }
        releaseAfterBatch();
    }

    /**
     * Only the response time is bound as a parameter. Readers parse this column with the
     * yyyy-MM-dd HH:mm:ss pattern, so text in any other form is read back as a null date.
     */
    public void markResponded(int i, int i2, String str) {
        openDatabase();
        String str2 = "UPDATE push_message SET ResponseNoted = 1, ResponseNotedTime = ? WHERE IntranetReferenceID = " + i + " AND AppStudentID = " + i2;
        this.database.execSQL(str2, new Object[]{str});
        releaseAfterBatch();
    }

    /**
     * Deletes all date_event rows of the student. The id is written as a quoted literal; if the
     * column has numeric affinity, SQLite converts the text before comparing, so integer values
     * still match.
     */
    public void deleteDateEvents(int i) {
        openDatabase();
        String str = "DELETE FROM date_event WHERE AppStudentID = '" + i + "';";
        this.database.execSQL(str);
        releaseAfterDelete();
    }

    /**
     * Same as deleteDateEvents, for the date_cycleday table.
     */
    public void deleteCycleDays(int i) {
        openDatabase();
        String str = "DELETE FROM date_cycleday WHERE AppStudentID = '" + i + "';";
        this.database.execSQL(str);
        releaseAfterDelete();
    }

    /**
     * Syncs IsPinned with the given list in two passes. The first pass clears the flag on pinned
     * rows of the student whose reference is not listed, or on all of them when the array is
     * empty; the second sets it on each listed reference. For [12, 15], rows 12 and 15 end up
     * pinned and every other row of that student ends up unpinned.
     */
    public void updatePinned(int i, JSONArray jSONArray) {
        openDatabase();
        if (jSONArray.length() > 0) {
            StringBuilder builder = StringUtils.builderWithInt(i, "Update push_message SET IsPinned = 0 WHERE IsPinned = 1 AND AppStudentID = ", " AND IntranetReferenceID NOT IN (");
            for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                try {
                    // An element that does not parse as an integer is skipped with a printed stack
                    // trace and leaves nothing in the NOT IN list.
                    int parseInt = Integer.parseInt(jSONArray.getString(i2));
                    if (i2 == jSONArray.length() - 1) {
                        builder.append(parseInt);
                        builder.append(")");
                    } else {
                        builder.append(parseInt);
                        builder.append(", ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.database.execSQL(builder.toString());
        } else {
            String query = OutlinedHelpers.prefixed(i, "UPDATE push_message SET IsPinned = 0 WHERE IsPinned = 1 AND AppStudentID = ");
            this.database.execSQL(query);
        }
        // Pinning runs after the clear, so a listed id that was already pinned is not cleared
        // first and stays pinned; each id gets its own statement.
        for (int i3 = 0; i3 < jSONArray.length(); i3++) {
            try {
                String str2 = "UPDATE push_message SET IsPinned = 1  WHERE IntranetReferenceID = " + Integer.parseInt(jSONArray.getString(i3)) + " AND AppStudentID = " + i;
                this.database.execSQL(str2);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        releaseAfterBatch();
    }

    /**
     * Same two-pass sync as updatePinned, applied to IsStarred: the first pass clears stars on
     * unlisted rows of the student, or on all of them for an empty array, and the second stars
     * each listed reference.
     */
    public void updateStarred(int i, JSONArray jSONArray) {
        openDatabase();
        if (jSONArray.length() > 0) {

            StringBuilder builder = StringUtils.builderWithInt(i, "Update push_message SET IsStarred = 0 WHERE IsStarred = 1 AND AppStudentID = ", " AND IntranetReferenceID NOT IN (");

            for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                try {
                    int parseInt = Integer.parseInt(jSONArray.getString(i2));
                    if (i2 == jSONArray.length() - 1) {
                        builder.append(parseInt);
                        builder.append(")");
                    } else {
                        builder.append(parseInt);
                        builder.append(", ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            this.database.execSQL(builder.toString());
        } else {
            String query = OutlinedHelpers.prefixed(i, "UPDATE push_message SET IsStarred = 0 WHERE IsStarred = 1 AND AppStudentID = ");
            this.database.execSQL(query);
        }
        // Each listed reference is starred with its own statement; an element that fails to parse
        // is skipped with a printed trace.
        for (int i3 = 0; i3 < jSONArray.length(); i3++) {
            try {
                String str = "UPDATE push_message SET IsStarred =  1  WHERE IntranetReferenceID = " + Integer.parseInt(jSONArray.getString(i3)) + " AND AppStudentID = " + i;
                this.database.execSQL(str);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        releaseAfterBatch();
    }

    /**
     * Sets isRegistered to 0 for the given account and school. schoolCode passes through
     * escapeSqlString before it is quoted. When no row matches, nothing changes and no row is
     * created.
     */
    public void unregisterDevice(int appAccountId, String schoolCode) {
        openDatabase();
        String str = "UPDATE device_register_status SET isRegistered = 0 WHERE AppAccountID = "
                + appAccountId + " AND SchoolCode = '" + AppUtils.escapeSqlString(schoolCode) + "'";
        this.database.execSQL(str);
        releaseAfterBatch();
    }

    /**
     * Every mode value takes the same path, so the handle does not depend on mode. It must run
     * before the database field is used, and the methods pair each call with one release call.
     */
    public final void openDatabase() {
        switch (this.mode) {
            case 0:
                this.database = TaskHolder.getInstance().openDatabase();
                return;
            case 1:
                this.database = TaskHolder.getInstance().openDatabase();
                return;
            case 2:
                this.database = TaskHolder.getInstance().openDatabase();
                return;
            default:
                this.database = TaskHolder.getInstance().openDatabase();
                return;
        }
    }
}
