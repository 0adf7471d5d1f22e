/*
 * Runs twenty-one separate background jobs of the app through one AsyncTask subclass. The integer
 * taskType, fixed at construction, picks the job, and target holds the object that job reads and
 * updates; its runtime class differs per job. doInBackground switches on taskType and either works
 * inline or calls a private helper. The jobs rebuild local SQLite tables from data held by the
 * target or from JSON, load rows for list screens, sync push-message read flags, drain a
 * job-service queue, or download an e-book in parts and pass the joined file to
 * ReaderUtils.encryptFile. onPreExecute, onProgressUpdate, onPostExecute and onCancelled switch on
 * the same number to hand each result back to the target's lists, adapters and views. Most
 * branches cast target at once, so the caller must pair each taskType with a target of the
 * matching class or a ClassCastException follows.
 */
package app.background;

import app.model.AccountInfo;
import app.model.Announcement;
import app.model.BaseRecord;
import app.model.BilingualItem;
import app.model.DatabaseOpenHelper;
import app.model.DiseaseType;
import app.model.Event;
import app.model.GroupUserInfo;
import app.model.LeaveApply;
import app.model.Notification2;
import app.model.NoticeDetail;
import app.model.NoticeEntry;
import app.model.Option;
import app.model.PushMessage;
import app.model.ReasonItem;
import app.model.Report;
import app.model.ReportRecord;
import app.model.ReportSummary;
import app.model.SchoolInfo;
import app.model.Schedule;
import app.model.SymptomType;

import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import androidx.core.app.JobIntentService;
import androidx.fragment.app.Fragment;

import app.callback.ImageSelectCallback;
import app.compat.JobEngine;
import app.compat.JobIntentServiceState;
import app.compat.JobWorkItemWrapper;
import app.compat.WorkItem;
import app.core.GroupMessageDao;
import app.core.LeaveAttendanceDao;
import app.core.LocalDataStore;
import app.core.PushMessageDb;
import app.core.TaskHolder;
import app.data.AppDataHelper;
import app.dispatch3.SwitchDispatcher;
import app.dispatch4.JsonModelParser;
import app.download.DownloadRunnable;
import app.ebook.DownloadFile;
import app.ebook.EbookDownloadFragment;
import app.ebook.EbookDownloadTask;
import app.ebook.EbookLauncher;
import app.ebook.ProgressRunnable;
import app.ebook.ResultRunnable;
import app.ebook.SizeRunnable;
import app.callback.FragmentCallback;
import app.groupmessage.ChatItemInfo;
import app.groupmessage.EndPaymentConfirmDialogFragment;
import app.groupmessage.MessagingFragment;
import app.groupmessage.GroupMessageListFragment;
import app.rensatec.AgreementErrorHandler;
import app.rensatec.AddRecordDialogFragment;
import com.ralravik.eclass.rensatec.RensaTecSickRecordFragment;
import app.valrivo.ValriVoFragment;
import app.model2.AppUtils;
import app.net.ToolbarHelper;
import app.notification.PushMessageFragment;
import app.notification.ResponseNotedClickListener;
import app.listener.ValriVoResponseListener;
import app.request.EClassRequestBuilder;
import app.shared.TaggedHandler;
import app.sickleave.SickLeaveController;
import app.store.CompositeHandler;
import app.store.SqliteStore;
import app.task.ConnectionTask;
import download.EbookDownloadStore;
import app.media.TextBuilder;
import app.util.StringUtils;
import app.util5.ReaderUtils;
import reprint.card.ReprintCardLoader;

import com.ralravik.eclass.R;
import com.ralravik.eclass.calendar.DateEventService;
import com.ralravik.eclass.eSurvey.SurveyListFragment;
import com.ralravik.eclass.elibraryplus.BorrowedBooksFragment;
import com.ralravik.eclass.elibraryplus.OutstandingPenaltyFragment;
import com.ralravik.eclass.elibraryplus.ReservedBooksFragment;
import com.ralravik.eclass.enotice.NoticeListFragment;
import com.ralravik.eclass.epos.EPOSTaskRunnable;
import com.ralravik.eclass.groupmessage.GroupMessageReceiveActivity;
import com.ralravik.eclass.homework.HomeworkFragment;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.login.LoginActivity;
import com.google.android.gms.internal.measurement.OutlinedHelpers;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The raw AsyncTask type lets one doInBackground return a list, a File, a Boolean or null. Each
 * callback below casts the result back to the kind its taskType produces, so a new job needs
 * matching cases in every switch that must see it.
 */
public final class BackgroundTask extends AsyncTask {

    /**
     * Job selector read by every switch in the class. Values 0 to 19 have their own doInBackground
     * case, and any other value runs the sick-leave default branch. onPostExecute handles that
     * result only for 20; larger values go to its default, which just calls super.
     */
    public final int taskType;
    /**
     * Object the selected job reads from and writes back to, cast on each use to the class its
     * taskType expects. It stays referenced as long as the task object does, so the UI callbacks
     * can still reach it after the background work ends.
     */
    public final Object target;

    /**
     * Only stores the pair. No work starts until the task is executed, and both fields stay fixed
     * for the life of the task.
     */
    public BackgroundTask(Object target, int taskType) {
        super();
        this.taskType = taskType;
        this.target = target;
    }

    /**
     * Task 10: reads every outstanding-penalty row of the student from the e-library table, due
     * date first and book title second, and turns each row into a Schedule for
     * OutstandingPenaltyFragment. The Schedule fields are reused for penalty data: startDate holds
     * DueDate, endDate ReturnDate, location Reason, latitude and longitude the outstanding and
     * total penalty, capacity BookID, owner BookTitle, notes CoverImagePath and priority
     * AppStudentID. onPostExecute case 10 copies the returned list into the fragment.
     */
    private final Object loadOutstandingPenalties(Object[] params) {
        String[] selectionArgs = new String[1];
        OutstandingPenaltyFragment penaltyFragment = (OutstandingPenaltyFragment) target;
        SqliteStore store = penaltyFragment.settings;
        int studentId = penaltyFragment.studentInfo.typeCode;
        // Has no effect beyond throwing NullPointerException when settings is null, which happens
        // before the database is opened.
        store.getClass();
        ArrayList schedulealertlist = new ArrayList();
        // Must come before the read of store.database on the next line, which this code then uses
        // as its open handle. The static flushDatabase call at the end comes only after the cursor
        // is closed.
        store.openDatabase();
        SQLiteDatabase database = store.database;
        selectionArgs[0] = String.valueOf(studentId);
        // A null column list selects all columns, and the student id goes in as a bound argument.
        // An empty result skips the loop and returns an empty list, which makes the fragment show
        // its empty header.
        Cursor cursor = database.query("elibrary_plus_outstanding_penalty_info", null, "AppStudentID = ?", selectionArgs, null, null, "DueDate asc, BookTitle asc", null);
        if (cursor.moveToFirst()) {
            do {
                // A formatter is built for each row with the default locale. In this pattern kk is
                // the hour of day counted 1 to 24.
                SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
                cursor.getInt(cursor.getColumnIndex("AppOutstandingPenaltyInfoID"));
                Date returnDate = null;
                Date dueDate;
                // Each date is parsed in its own try, so one bad value does not affect the other.
                // Any exception from reading, cleaning or parsing is printed and leaves that date
                // null, and the row is still added.
                try {
                    dueDate = simpledateformat.parse(AppUtils.htmlToPlainText(cursor.getString(cursor.getColumnIndex("DueDate"))));
                } catch (Exception exception) {
                    exception.printStackTrace();
                    dueDate = null;
                }
                try {
                    returnDate = simpledateformat.parse(AppUtils.htmlToPlainText(cursor.getString(cursor.getColumnIndex("ReturnDate"))));
                } catch (Exception exception1) {
                    exception1.printStackTrace();
                }
                String s = ToolbarHelper.getString(cursor, "Reason");
                float f = cursor.getFloat(cursor.getColumnIndex("OutstandingPenalty"));
                float f1 = cursor.getFloat(cursor.getColumnIndex("TotalPenalty"));
                int i1 = cursor.getInt(cursor.getColumnIndex("BookID"));
                String s1 = ToolbarHelper.getString(cursor, "BookTitle");
                String s2 = ToolbarHelper.getString(cursor, "CoverImagePath");
                int j1 = cursor.getInt(cursor.getColumnIndex("AppStudentID"));
                Schedule alertscheduleinfo = new Schedule();
                alertscheduleinfo.startDate = dueDate;
                alertscheduleinfo.endDate = returnDate;
                alertscheduleinfo.location = s;
                alertscheduleinfo.latitude = f;
                alertscheduleinfo.longitude = f1;
                alertscheduleinfo.capacity = i1;
                alertscheduleinfo.owner = s1;
                alertscheduleinfo.notes = s2;
                alertscheduleinfo.priority = j1;
                String label = store.context.getString(R.string.outstanding_penalty);
                // The name reads as the localized label followed by ': $' and the outstanding
                // amount to one decimal place; for example, an outstanding penalty of 2.5 gives
                // the label plus ': $2.5'. String.format uses the default locale, so the decimal
                // mark follows the device settings.
                alertscheduleinfo.name = StringUtils.concat(label, ": $", String.format("%.1f", f));
                // Set to the moment the row is loaded, not taken from the table.
                alertscheduleinfo.timestamp = new Timestamp((new Date()).getTime());
                schedulealertlist.add(alertscheduleinfo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        SqliteStore.flushDatabase();
        return schedulealertlist;
    }

    /**
     * Task 12: loads the student's e-notices for the page chosen by pageStatus. Page 0 lists all,
     * 1 lists notices still to be signed, 2 lists highlighted ones, and any other value gives an
     * empty list without touching the database. The three branches differ only in the WHERE
     * clause: each opens dbSecondary, builds a NoticeDetail from every row and calls
     * PushMessageDb.releaseAfterWrite after closing the cursor. onPostExecute case 12 puts the
     * list into the fragment and its adapter.
     */
    private final Object loadENotices(Object[] params) {
        ArrayList noticedetaillist;
        NoticeListFragment noticeFragment = (NoticeListFragment) target;
        int i = noticeFragment.pageStatus;
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    noticedetaillist = new ArrayList();
                } else {
                    PushMessageDb enoticedb = noticeFragment.dbSecondary;
                    int k = noticeFragment.studentId;
                    enoticedb.openDatabase();
                    noticedetaillist = new ArrayList();
                    // Highlighted page: the student id is placed between the fixed prefix and
                    // suffix to form the query, which sorts newest start date first, then by
                    // title.
                    String query = OutlinedHelpers.surrounded(k, "SELECT * FROM enotice WHERE AppStudentID = ", " AND IsHighlighted = 1 ORDER BY DateStart DESC, Title ASC");
                    Cursor cursor = enoticedb.database.rawQuery(query, null);
                    if (cursor.moveToFirst()) {
                        do {
                            int l = cursor.getInt(cursor.getColumnIndex("AppNoticeID"));
                            int i1 = cursor.getInt(cursor.getColumnIndex("IntranetNoticeID"));
                            int j1 = cursor.getInt(cursor.getColumnIndex("AppStudentID"));
                            String s1 = ToolbarHelper.getString(cursor, "Title");
                            String s2 = ToolbarHelper.getString(cursor, "NoticeNumber");
                            String s3 = ToolbarHelper.getString(cursor, "SignURL");
                            String s4 = ToolbarHelper.getString(cursor, "Module");
                            // Timestamp.valueOf accepts only the yyyy-mm-dd hh:mm:ss[.f] form and
                            // throws IllegalArgumentException otherwise. Nothing in this method
                            // catches it, so one malformed DateStart or DateEnd ends the whole
                            // load with that exception.
                            Timestamp timestamp = Timestamp.valueOf(AppUtils.htmlToPlainText(cursor.getString(cursor.getColumnIndex("DateStart"))));
                            Timestamp timestamp1 = Timestamp.valueOf(AppUtils.htmlToPlainText(cursor.getString(cursor.getColumnIndex("DateEnd"))));
                            int k1 = cursor.getInt(cursor.getColumnIndex("IsSigned"));
                            int allowLateSigning = cursor.getInt(cursor.getColumnIndex("AllowLateSigning"));
                            String s5 = ToolbarHelper.getString(cursor, "TargetType");
                            int l1 = cursor.getInt(cursor.getColumnIndex("IsHighlighted"));
                            int i2 = cursor.getInt(cursor.getColumnIndex("IsExpired"));
                            int showDot = cursor.getInt(cursor.getColumnIndex("ShowDot"));
                            // The constructor order differs from the read order: id, title, notice
                            // number, student id, intranet notice id, module, start, end, sign
                            // URL, then the signed, late-signing, target type, highlighted,
                            // expired and dot values.
                            noticedetaillist.add(new NoticeDetail(l, s1, s2, j1, i1, s4, timestamp, timestamp1, s3, k1, allowLateSigning, s5, l1, i2, showDot));
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    PushMessageDb.releaseAfterWrite();
                }
            } else {
                PushMessageDb enoticedb1 = noticeFragment.dbSecondary;
                int k2 = noticeFragment.studentId;
                enoticedb1.openDatabase();
                noticedetaillist = new ArrayList();
                // To-sign page: keeps unsigned notices whose TargetType is not 'S' and that can
                // still be signed. For example, a notice with AllowLateSigning 0 and a DateEnd
                // earlier than local now is dropped, while the same notice with AllowLateSigning 1
                // is kept. In SQL a NULL TargetType fails the != test, so such rows are dropped
                // too. DateEnd is compared as text against the yyyy-MM-dd HH:MM:SS output of
                // datetime.
                String query1 = OutlinedHelpers.surrounded(k2, "SELECT * FROM enotice WHERE AppStudentID = ", " AND IsSigned = 0 AND (TargetType != 'S') AND (AllowLateSigning = 1 OR DateEnd >= datetime('now', 'localtime')) ORDER BY DateStart DESC, Title ASC");
                Cursor cursor1 = enoticedb1.database.rawQuery(query1, null);
                if (cursor1.moveToFirst()) {
                    do {
                        int l2 = cursor1.getInt(cursor1.getColumnIndex("AppNoticeID"));
                        int i3 = cursor1.getInt(cursor1.getColumnIndex("IntranetNoticeID"));
                        int j3 = cursor1.getInt(cursor1.getColumnIndex("AppStudentID"));
                        String s7 = ToolbarHelper.getString(cursor1, "Title");
                        String s8 = ToolbarHelper.getString(cursor1, "NoticeNumber");
                        String s9 = ToolbarHelper.getString(cursor1, "SignURL");
                        String s10 = ToolbarHelper.getString(cursor1, "Module");
                        Timestamp timestamp2 = Timestamp.valueOf(AppUtils.htmlToPlainText(cursor1.getString(cursor1.getColumnIndex("DateStart"))));
                        Timestamp timestamp3 = Timestamp.valueOf(AppUtils.htmlToPlainText(cursor1.getString(cursor1.getColumnIndex("DateEnd"))));
                        int k3 = cursor1.getInt(cursor1.getColumnIndex("IsSigned"));
                        int j4 = cursor1.getInt(cursor1.getColumnIndex("AllowLateSigning"));
                        String s11 = ToolbarHelper.getString(cursor1, "TargetType");
                        int l3 = cursor1.getInt(cursor1.getColumnIndex("IsHighlighted"));
                        int i4 = cursor1.getInt(cursor1.getColumnIndex("IsExpired"));
                        int k4 = cursor1.getInt(cursor1.getColumnIndex("ShowDot"));
                        noticedetaillist.add(new NoticeDetail(l2, s7, s8, j3, i3, s10, timestamp2, timestamp3, s9, k3, j4, s11, l3, i4, k4));
                    } while (cursor1.moveToNext());
                }
                cursor1.close();
                PushMessageDb.releaseAfterWrite();
            }
        } else {
            PushMessageDb enoticedb2 = noticeFragment.dbSecondary;
            int l4 = noticeFragment.studentId;
            enoticedb2.openDatabase();
            noticedetaillist = new ArrayList();
            // All-notices page: no filter beyond the student, with the same ordering as the other
            // two pages.
            String query2 = OutlinedHelpers.surrounded(l4, "SELECT * FROM enotice WHERE AppStudentID = ", " ORDER BY DateStart DESC, Title ASC");
            Cursor cursor2 = enoticedb2.database.rawQuery(query2, null);
            if (cursor2.moveToFirst()) {
                do {
                    int i5 = cursor2.getInt(cursor2.getColumnIndex("AppNoticeID"));
                    int j5 = cursor2.getInt(cursor2.getColumnIndex("IntranetNoticeID"));
                    int k5 = cursor2.getInt(cursor2.getColumnIndex("AppStudentID"));
                    String s13 = ToolbarHelper.getString(cursor2, "Title");
                    String s14 = ToolbarHelper.getString(cursor2, "NoticeNumber");
                    String s15 = ToolbarHelper.getString(cursor2, "SignURL");
                    String s16 = ToolbarHelper.getString(cursor2, "Module");
                    Timestamp timestamp4 = Timestamp.valueOf(AppUtils.htmlToPlainText(cursor2.getString(cursor2.getColumnIndex("DateStart"))));
                    Timestamp timestamp5 = Timestamp.valueOf(AppUtils.htmlToPlainText(cursor2.getString(cursor2.getColumnIndex("DateEnd"))));
                    int l5 = cursor2.getInt(cursor2.getColumnIndex("IsSigned"));
                    int k6 = cursor2.getInt(cursor2.getColumnIndex("AllowLateSigning"));
                    String s17 = ToolbarHelper.getString(cursor2, "TargetType");
                    int k7 = cursor2.getInt(cursor2.getColumnIndex("IsHighlighted"));
                    int i8 = cursor2.getInt(cursor2.getColumnIndex("IsExpired"));
                    int j8 = cursor2.getInt(cursor2.getColumnIndex("ShowDot"));
                    noticedetaillist.add(new NoticeDetail(i5, s13, s14, k5, j5, s16, timestamp4, timestamp5, s15, l5, k6, s17, k7, i8, j8));
                } while (cursor2.moveToNext());
            }
            cursor2.close();
            PushMessageDb.releaseAfterWrite();
        }
        return noticedetaillist;
    }

    /**
     * Task 13: turns the homework JSON array in the handler's payload into entries for the student
     * and replaces that student's rows in student_homework. Parsing runs before the delete, so an
     * exception thrown by the parser leaves the stored rows as they were. An empty parse result
     * still deletes, leaving the student with no homework rows. Returns null; onPostExecute case
     * 13 then refreshes the HomeworkFragment found through the same RequestHelper.
     */
    private final Object saveStudentHomework(Object[] params) {
        TaggedHandler handler = (TaggedHandler) target;
        RequestHelper albumFragment = (RequestHelper) handler.extra;
        JsonModelParser eclassAPIjsonparser = (JsonModelParser) albumFragment.wrapper;
        // The student id used for parsing and the one used for the delete both come from typeCode
        // of the RequestHelper's student, so the rows written and the rows removed belong to the
        // same student.
        int i = ((BilingualItem) albumFragment.student).typeCode;
        JSONArray jsonarray = (JSONArray) handler.payload;
        eclassAPIjsonparser.getClass();
        ArrayList noticeentrylist = JsonModelParser.parseHomework(i, jsonarray);
        RequestHelper albumFragment1 = (RequestHelper) handler.extra;
        LocalDataStore datastore = (LocalDataStore) albumFragment1.dataStore;
        int j = ((BilingualItem) albumFragment1.student).typeCode;
        datastore.initDatabase();
        // Removes every row of this student before the insert, so the table ends up holding
        // exactly the freshly parsed list.
        datastore.database.execSQL("DELETE FROM student_homework where AppStudentID=" + j);
        LocalDataStore.notifyDataChanged();
        noticeentrylist.size();
        if (!noticeentrylist.isEmpty()) {
            ((LocalDataStore) albumFragment1.dataStore).replaceHomeworks(noticeentrylist);
        }
        return null;
    }

    /**
     * Task 14: builds the list for HomeworkFragment according to pageStatus. Page 0 is today's
     * homework, 1 is the recent or full list in the chosen sort, 2 is a date range, and any other
     * value leaves the list empty. Pages 0 and 2 query student_homework here, while page 1 uses
     * the repository's own queries. Each page appends class_hw_image_path entries after the
     * homework, so the result mixes NoticeEntry and image-path objects. onPostExecute case 14 puts
     * it into the fragment and the adapter's unfiltered copy.
     */
    private final Object loadHomeworkList(Object[] params) {
        ArrayList arraylist = new ArrayList();
        HomeworkFragment homeworkFragment = (HomeworkFragment) target;
        int day = homeworkFragment.pageStatus;
        if (day != 0) {
            if (day != 1) {
                if (day == 2) {
                    LocalDataStore datastore = homeworkFragment.repository;
                    int j1 = homeworkFragment.studentId;
                    String fromDate = homeworkFragment.fromDate;
                    String toDate_0 = homeworkFragment.toDate;
                    datastore.initDatabase();
                    ArrayList noticeentrylist_1 = new ArrayList();
                    // Date-range page: StartDate is compared as text against fromDate and toDate,
                    // inclusive at both ends, so the bounds and the stored dates must share one
                    // text format for the comparison to follow date order. Results come newest
                    // first, then by subject sequence, then by the subject name column of the app
                    // language (SubjectNameCh for zh, otherwise SubjectNameEn), then by title.
                    String s7 = "select * from student_homework WHERE AppStudentID=" + j1 + " AND StartDate >= '" + fromDate + "' AND StartDate <= '" + toDate_0 + "' ORDER BY StartDate DESC, SubjectSequence ASC," + (AppUtils.getAppLanguage().equals("zh") ? "SubjectNameCh" : "SubjectNameEn") + " ASC, Title ASC";
                    Cursor cursor = datastore.database.rawQuery(s7, null);
                    if (cursor.moveToFirst()) {
                        do {
                            int i = cursor.getInt(cursor.getColumnIndex("AppHomeworkID"));
                            int j = cursor.getInt(cursor.getColumnIndex("HomeworkID"));
                            String s8 = cursor.getString(cursor.getColumnIndex("HandinStatus"));
                            String s9 = AppUtils.unescapeNewlines(cursor.getString(cursor.getColumnIndex("Description")));
                            String s10 = cursor.getString(cursor.getColumnIndex("StartDate"));
                            String s11 = cursor.getString(cursor.getColumnIndex("DueDate"));
                            String s12 = AppUtils.htmlToPlainTextWithBreaks(cursor.getString(cursor.getColumnIndex("Title")));
                            String s13 = cursor.getString(cursor.getColumnIndex("ViewURL"));
                            String s14 = cursor.getString(cursor.getColumnIndex("FromModule"));
                            String s15 = cursor.getString(cursor.getColumnIndex("SubjectNameCh"));
                            String s16 = cursor.getString(cursor.getColumnIndex("SubjectNameEn"));
                            int k = cursor.getInt(cursor.getColumnIndex("isRead"));
                            // startDateTs must be in JDBC timestamp form. Timestamp.valueOf throws
                            // IllegalArgumentException on anything else, and nothing here catches
                            // it.
                            Timestamp timestamp = Timestamp.valueOf(cursor.getString(cursor.getColumnIndex("startDateTs")));
                            float f1 = cursor.getFloat(cursor.getColumnIndex("Workload"));
                            int l = cursor.getInt(cursor.getColumnIndex("SubjectSequence"));
                            // The student id passed in is the queried one, not a column value.
                            // Description has its escaped newlines restored, and Title has its
                            // HTML turned into plain text with line breaks, before both are stored
                            // in the entry.
                            noticeentrylist_1.add(new NoticeEntry(i, s8, s9, s10, s11, s13, j, s12, s14, j1, k, timestamp, s15, s16, f1, l));
                        } while (cursor.moveToNext());
                    }
                    noticeentrylist_1.size();
                    cursor.close();
                    LocalDataStore.notifyDataChanged();
                    arraylist.addAll(noticeentrylist_1);
                    // Images for the same range are appended after all homework entries, so the
                    // adapter sees homework first.
                    arraylist.addAll(homeworkFragment.repository.getClassHwImagePaths(homeworkFragment.studentId, homeworkFragment.fromDate, homeworkFragment.toDate));
                }
            } else {
                // Schools of type "P" see only homework from the last seven days. Other schools
                // pass null as the lower bound.
                if (homeworkFragment.account.schoolType.equals("P")) {
                    // Lower bound for P schools. Calendar.add rolls back across month and year
                    // ends, so on the 3rd of a month the bound falls in the previous month. This
                    // formatter and the one for today both use the default locale and time zone.
                    Date date = new Date();
                    SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    calendar.add(Calendar.DAY_OF_YEAR, -7);
                    String weekAgo = simpledateformat.format(calendar.getTime());
                    // sortId 0 and 2 call getHomeworks with false and true, and sortId 1 calls
                    // getHomeworksByStartDate. Any other sortId adds no homework, though the image
                    // paths below are still appended.
                    int sortId = homeworkFragment.sortId;
                    if (sortId == 0) {
                        arraylist.addAll(homeworkFragment.repository.getHomeworks(weekAgo, homeworkFragment.studentId, false));
                    } else if (sortId == 1) {
                        arraylist.addAll(homeworkFragment.repository.getHomeworksByStartDate(homeworkFragment.studentId, weekAgo));
                    } else if (sortId == 2) {
                        arraylist.addAll(homeworkFragment.repository.getHomeworks(weekAgo, homeworkFragment.studentId, true));
                    }
                } else {
                    int sortId = homeworkFragment.sortId;
                    if (sortId == 0) {
                        arraylist.addAll(homeworkFragment.repository.getHomeworks(null, homeworkFragment.studentId, false));
                    } else if (sortId == 1) {
                        arraylist.addAll(homeworkFragment.repository.getHomeworksByStartDate(homeworkFragment.studentId, null));
                    } else if (sortId == 2) {
                        arraylist.addAll(homeworkFragment.repository.getHomeworks(null, homeworkFragment.studentId, true));
                    }
                }
                // For page 1, images run from the fragment's defaultFromDate to today, whichever
                // school type applies.
                String s2 = (new SimpleDateFormat("yyyy-MM-dd")).format(new Date());
                arraylist.addAll(homeworkFragment.repository.getClassHwImagePaths(homeworkFragment.studentId, homeworkFragment.defaultFromDate, s2));
            }
        } else {
            // Today page: StartDate must equal SQLite's date('now'), which SQLite computes in UTC,
            // so the day boundary follows UTC rather than local time.
            LocalDataStore datastore = homeworkFragment.repository;
            int i1 = homeworkFragment.studentId;
            datastore.initDatabase();
            ArrayList noticeentrylist = new ArrayList();
            // Every row shares today's StartDate, so the StartDate DESC term cannot change the
            // order. Rows come out by SubjectSequence, then by subject name in the app language,
            // then by title.
            String s1 = "select * from student_homework WHERE  AppStudentID=" + i1 + " AND StartDate=date('now') ORDER BY SubjectSequence ASC, StartDate DESC," + (AppUtils.getAppLanguage().equals("zh") ? "SubjectNameCh" : "SubjectNameEn") + " ASC,  Title ASC";
            Cursor cursor1 = datastore.database.rawQuery(s1, null);
            if (cursor1.moveToFirst()) {
                do {
                    int j = cursor1.getInt(cursor1.getColumnIndex("AppHomeworkID"));
                    int k = cursor1.getInt(cursor1.getColumnIndex("HomeworkID"));
                    String s2 = cursor1.getString(cursor1.getColumnIndex("HandinStatus"));
                    String s3 = AppUtils.unescapeNewlines(cursor1.getString(cursor1.getColumnIndex("Description")));
                    String s4 = cursor1.getString(cursor1.getColumnIndex("StartDate"));
                    String s5 = cursor1.getString(cursor1.getColumnIndex("DueDate"));
                    String s6 = AppUtils.htmlToPlainTextWithBreaks(cursor1.getString(cursor1.getColumnIndex("Title")));
                    String s7 = cursor1.getString(cursor1.getColumnIndex("ViewURL"));
                    String s9 = cursor1.getString(cursor1.getColumnIndex("FromModule"));
                    String s10 = cursor1.getString(cursor1.getColumnIndex("SubjectNameCh"));
                    String s11 = cursor1.getString(cursor1.getColumnIndex("SubjectNameEn"));
                    int j1 = cursor1.getInt(cursor1.getColumnIndex("isRead"));
                    Timestamp timestamp_0 = Timestamp.valueOf(cursor1.getString(cursor1.getColumnIndex("startDateTs")));
                    float f = cursor1.getFloat(cursor1.getColumnIndex("Workload"));
                    int k1 = cursor1.getInt(cursor1.getColumnIndex("SubjectSequence"));
                    noticeentrylist.add(new NoticeEntry(j, s2, s3, s4, s5, s7, k, s6, s9, i1, j1, timestamp_0, s10, s11, f, k1));
                } while (cursor1.moveToNext());
            }
            cursor1.close();
            LocalDataStore.notifyDataChanged();
            noticeentrylist.size();
            arraylist.addAll(noticeentrylist);

            LocalDataStore datastore_0 = homeworkFragment.repository;
            int i21 = homeworkFragment.studentId;
            datastore_0.initDatabase();
            ArrayList notificationlist = new ArrayList();
            // Today's class homework images for the student, matched by the date part of
            // ClassHwImageDate against the same UTC date('now').
            String imageQuery = OutlinedHelpers.surrounded(i21, "SELECT * FROM class_hw_image_path where AppStudentID = ", " AND date(ClassHwImageDate) = date('now')");
            Cursor cursor2 = datastore_0.database.rawQuery(imageQuery, null);
            if (cursor2.moveToFirst()) {
                do {
                    String s13 = cursor2.getString(cursor2.getColumnIndex("ClassHwImagePath"));
                    String s14 = cursor2.getString(cursor2.getColumnIndex("ClassHwImageDate"));
                    notificationlist.add(new Notification2(i21, s13, s14));
                } while (cursor2.moveToNext());
            }
            cursor2.close();
            LocalDataStore.notifyDataChanged();
            if (!notificationlist.isEmpty()) {
                arraylist.addAll(notificationlist);
            }
        }
        return arraylist;
    }

    /**
     * Task 15: downloads an e-book in parts and returns the File produced by
     * ReaderUtils.encryptFile, or null on cancellation or any failure. It first ensures bookInfo,
     * fetching it if absent. On the first run (downloadTarget null) it builds the part list,
     * checks free space and reports the total size. It then downloads all parts, or only those
     * that failed last time, recording new failures in pendingFiles and publishing progress. Only
     * when no part failed does it join all parts, in list order, into a temporary file and encrypt
     * it. The task keeps bookInfo, fileList, pendingFiles and downloadTarget, so a later run can
     * resume.
     */
    private final Object downloadEbook(Object[] params) {
        EbookDownloadTask ebookdownloadtask = (EbookDownloadTask) target;
        File file = ebookdownloadtask.getDownloadDir(ebookdownloadtask.app);
        File obj = null;
        try {
            // Cancellation is checked before any network work, again after bookInfo is known, and
            // before each part. Once the loop is done, a cancel no longer stops the join.
            if (isCancelled()) {
                return obj;
            }
            JSONObject bookInfo = ebookdownloadtask.bookInfo;
            int bookId = ebookdownloadtask.bookId;
            // A bookInfo kept from an earlier attempt is reused, so a retry skips the info
            // request.
            if (bookInfo == null) {
                bookInfo = fetchBookInfo(bookId);
            }
            ebookdownloadtask.bookInfo = bookInfo;
            if (bookInfo == null) {
                return obj;
            }
            if (isCancelled()) {
                return obj;
            }
            ArrayList arraylist = ebookdownloadtask.fileList;
            if (ebookdownloadtask.downloadTarget == null) {
                // A non-null downloadTarget marks that the part list has been built. It is set
                // here, before the list is filled, so later runs skip this whole block and reuse
                // fileList. Any old file at <bookId>.enc is removed; for example, book 42 writes
                // 42.enc.
                ebookdownloadtask.downloadTarget = new File(file, bookId + ".enc");
                if (ebookdownloadtask.downloadTarget.exists()) {
                    ebookdownloadtask.downloadTarget.delete();
                }
                JSONArray jsonarray = ebookdownloadtask.bookInfo.getJSONArray("files");
                long l = 0L;
                // Every entry of the files array is added to fileList while its sizes are summed
                // into l. A missing key throws JSONException, which the outer catch turns into a
                // null result.
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    String s1 = jsonobject.getString("file_name");
                    long l1 = jsonobject.getLong("file_size");
                    String s2 = jsonobject.getString("download_url");
                    DownloadFile eBookFile = new DownloadFile();
                    eBookFile.fileName = s1;
                    eBookFile.downloadUrl = s2;
                    arraylist.add(eBookFile);
                    l += l1;
                }
                long available = ebookdownloadtask.app.getFilesDir().getFreeSpace();
                // the file parts and the encrypted copy need about three times the book size
                if (available < 3L * l) {
                    // With parts totalling 100 MB, at least 300 MB must be free in the files
                    // directory. On a shortfall allowRetry is cleared, and onPostExecute passes it
                    // on to ResultRunnable together with whether any part failed.
                    ebookdownloadtask.allowRetry = false;
                    ebookdownloadtask.app.getFilesDir().getFreeSpace();
                    return obj;
                }
                // The total byte count is sent to the EbookDownloadFragment on its UI thread
                // through SizeRunnable. This happens once per book, on the run that builds the
                // list.
                SwitchDispatcher fileDownloadListener = ebookdownloadtask.callback;
                ((EbookDownloadFragment) fileDownloadListener.target).getActivity().runOnUiThread(new SizeRunnable(fileDownloadListener, l));
            }
            ArrayList arraylist_1 = new ArrayList();
            ArrayList arraylist1 = ebookdownloadtask.pendingFiles;
            // A retry downloads only the parts that failed last time; otherwise, including on the
            // first run, it downloads all parts of fileList. pendingFiles is then cleared so it
            // collects only this run's failures.
            if (arraylist1.isEmpty()) {
                arraylist_1.addAll(arraylist);
            } else {
                arraylist_1.addAll(arraylist1);
            }
            arraylist1.clear();
            int j = 0;
            while (true) {
                int k = arraylist_1.size();
                MyApplication context = ebookdownloadtask.app;
                // The loop exits through this check. Once every part of this run has been tried,
                // any failure ends the run with null and leaves pendingFiles listing the parts to
                // retry.
                if (j >= k) {
                    if (!arraylist1.isEmpty()) {
                        return obj;
                    }
                    // Joined parts go to a sibling named after downloadTarget plus .tmp, e.g.
                    // 42.enc.tmp next to 42.enc.
                    File file2 = new File(ebookdownloadtask.downloadTarget.getParent(), ebookdownloadtask.downloadTarget.getName() + ".tmp");
                    FileOutputStream fos = new FileOutputStream(file2);
                    // Joins every part of fileList, not just this run's, because parts that
                    // succeeded on earlier runs are still on disk. Each part is deleted once
                    // copied, so a later failure in this loop leaves the earlier parts gone.
                    for (DownloadFile ebookfile_1 : (ArrayList<DownloadFile>) arraylist) {
                        String s4 = ebookfile_1.fileName;
                        File file3 = ebookdownloadtask.getDownloadDir(context);
                        File file4;
                        try {
                            // Part names come from the server, so each is checked to stay inside
                            // the download directory. A name that leads outside closes the joined
                            // stream and returns null.
                            file4 = resolveInDirectory(file3, s4);
                        } catch (IOException e2) {
                            e2.getMessage();
                            fos.close();
                            return obj;
                        }
                        InputStream is = null;
                        try {
                            // Copies in 8 KiB chunks until read returns -1.
                            byte[] buffer = new byte[8192];
                            is = context.getContentResolver().openInputStream(Uri.fromFile(file4));
                            while (true) {
                                int read = is.read(buffer);
                                if (read == -1) {
                                    break;
                                }
                                fos.write(buffer, 0, read);
                            }
                            is.close();
                            file4.delete();
                        } catch (Exception e1) {
                            e1.getMessage();
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e3) {
                                    e3.getMessage();
                                }
                            }
                            fos.close();
                            return obj;
                        }
                    }
                    fos.close();
                    try {
                        // The value returned by encryptFile becomes the task result, which
                        // onPostExecute case 15 expects to be a File. If encryption throws, the
                        // joined temporary file is deleted and the result is null.
                        return ReaderUtils.encryptFile(file2, ebookdownloadtask.downloadTarget);
                    } catch (Exception ex) {
                        ex.getMessage();
                        if (file2.exists()) {
                            file2.delete();
                        }
                        return obj;
                    }
                }
                if (isCancelled()) {
                    return obj;
                }
                DownloadFile eBookFile_0 = (DownloadFile) arraylist_1.get(j);
                String s3 = eBookFile_0.fileName;
                File file1 = ebookdownloadtask.getDownloadDir(context);
                // Download failures are recorded and the loop continues. An IOException from
                // resolveInDirectory, however, reaches the outer catch and ends the whole run with
                // null, leaving pendingFiles holding only the failures seen so far.
                boolean flag = downloadFile(resolveInDirectory(file1, s3), eBookFile_0.downloadUrl);
                if (!flag) {
                    arraylist1.add(eBookFile_0);
                }
                Float[] afloat = new Float[1];
                j++;
                // Progress counts only successful parts. With 4 parts and the second failing, the
                // values are 0.25, 0.25, 0.5 and 0.75.
                afloat[0] = (float) (j - arraylist1.size()) / arraylist_1.size();
                publishProgress(afloat);
            }
        } catch (Exception e) {
            e.getMessage();
            return obj;
        }
    }

    /**
     * Returns dir/name after checking, on canonical paths, that it lies inside dir. The separator
     * is added to the base so that a sibling sharing the prefix fails. For example, with dir
     * /files/book, the name ../book2/a resolves to /files/book2/a, which does not start with
     * /files/book/ and throws IOException, as does ../x. Without the separator, /files/book2 would
     * pass the prefix test.
     */
    private static File resolveInDirectory(File dir, String name) throws IOException {
        File resolved = new File(dir, name);
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        if (!resolved.getCanonicalPath().startsWith(base)) {
            throw new IOException("File name outside download directory: " + name);
        }
        return resolved;
    }

    /**
     * Task 17: sleeps for params[0] seconds and returns null. params must be an Integer[] at
     * runtime or the cast throws ClassCastException. An interrupt ends the sleep early and is only
     * printed, after which the method returns normally.
     */
    private final Object sleepSeconds(Object[] params) {
        // The multiplication is done in int before widening to long. A value of 3 gives 3000 ms,
        // and any value above 2,147,483 overflows.
        long millis = ((Integer[]) params)[0].intValue() * 1000;
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Task 18: marks the current group's messages as read and loads them, then wraps each record
     * with its sender info and attachment path as a ChatItemInfo for MessagingFragment.
     * onPreExecute sets the fragment's hasLoaded before this runs, and onPostExecute case 18
     * clears it.
     */
    private final Object loadClassRecords(Object[] params) {
        MessagingFragment groupMessageChatFragment = (MessagingFragment) target;
        int i = groupMessageChatFragment.currentGroup.id;
        groupMessageChatFragment.database.openDatabase();
        // The read mark and the load run inside one transaction, so the records loaded already
        // reflect the mark, and both are committed by markTransactionSuccessful and
        // endTransaction.
        groupMessageChatFragment.database.beginTransaction2();
        groupMessageChatFragment.database.markMessagesRead(i);
        GroupMessageDao GroupMessageChatDB_0 = groupMessageChatFragment.database;
        int j = 0;
        ArrayList groupmessagerecordlist = GroupMessageChatDB_0.getMessages(i, 0);
        groupMessageChatFragment.database.markTransactionSuccessful();
        groupMessageChatFragment.database.endTransaction();
        groupMessageChatFragment.database.getClass();
        GroupMessageDao.release();

        ArrayList chatiteminfolist = new ArrayList();
        // resolveSenderNames and getAttachmentPaths are called with the whole list on each pass
        // and indexed at j, so both must return lists aligned one to one with the records. An
        // empty record list returns an empty result without calling them.
        for (; j < groupmessagerecordlist.size(); j++) {
            chatiteminfolist.add(new ChatItemInfo((ReportRecord) groupmessagerecordlist.get(j), (GroupUserInfo) groupMessageChatFragment.resolveSenderNames(groupmessagerecordlist).get(j), (String) groupMessageChatFragment.getAttachmentPaths(groupmessagerecordlist).get(j)));
        }
        return chatiteminfolist;
    }

    /**
     * Marks the push message named by pushNotificationId as having its HKUSPH record entered.
     */
    private final Object markMessageRead(Object[] params) {
        AddRecordDialogFragment dialogFragment = (AddRecordDialogFragment) target;
        // -1 means no push message is linked. The task then only returns null, and onPostExecute
        // case 19 still ends the loading state.
        if (dialogFragment.pushNotificationId != -1) {
            PushMessageDb messageDb = new PushMessageDb(dialogFragment.app, 3);
            int i = dialogFragment.pushNotificationId;
            messageDb.openDatabase();
            String query = "SELECT * FROM push_message WHERE MessageID = " + i;
            Cursor cursor = messageDb.database.rawQuery(query, null);
            PushMessage message;
            // Looks up the message by MessageID; if several rows matched, the last one read would
            // be the one updated. No match leaves message null, and nothing is written.
            if (cursor.moveToFirst()) {
                do {
                    int j = cursor.getInt(cursor.getColumnIndex("MessageID"));
                    String schoolCode = cursor.getString(cursor.getColumnIndex("SchoolCode"));
                    cursor.getInt(cursor.getColumnIndex("AppAccountID"));
                    int k = cursor.getInt(cursor.getColumnIndex("AppStudentID"));
                    int l = cursor.getInt(cursor.getColumnIndex("CategoryID"));
                    int i1 = cursor.getInt(cursor.getColumnIndex("IntranetReferenceID"));
                    String s = AppUtils.htmlToPlainTextWithBreaks(cursor.getString(cursor.getColumnIndex("Title")));
                    String s1 = AppUtils.htmlToPlainTextWithBreaks(cursor.getString(cursor.getColumnIndex("Content")));
                    Timestamp timestamp = Timestamp.valueOf(cursor.getString(cursor.getColumnIndex("TimeStamp")));
                    int j1 = cursor.getInt(cursor.getColumnIndex("isRead"));
                    int k1 = cursor.getInt(cursor.getColumnIndex("isReadStatusSent"));
                    String s2 = cursor.getString(cursor.getColumnIndex("FromModule"));
                    String s3 = cursor.getString(cursor.getColumnIndex("ModuleRecordID"));
                    int l1 = cursor.getInt(cursor.getColumnIndex("HKUSPHRecordEntered"));
                    String s4 = ToolbarHelper.getString(cursor, "AttachmentUrl");
                    int i2 = cursor.getInt(cursor.getColumnIndex("ResponseNoted"));
                    Date date = PushMessageDb.parseNullableDate(cursor.getString(cursor.getColumnIndex("ResponseNotedTime")));
                    int isImportant = cursor.getInt(cursor.getColumnIndex("IsImportant"));
                    int isStarred = cursor.getInt(cursor.getColumnIndex("IsStarred"));
                    int isPinned = cursor.getInt(cursor.getColumnIndex("IsPinned"));
                    String s5 = cursor.getString(cursor.getColumnIndex("MeetingUrl"));
                    String s6 = ToolbarHelper.getString(cursor, "FileAttachmentUrl");
                    String s7 = ToolbarHelper.getString(cursor, "FileName");
                    // CategoryID goes last in the constructor, although it is read early in the
                    // row.
                    message = new PushMessage(j, k, schoolCode, i1, s, s1, timestamp, j1, k1, s2, s3, l1, s4, i2, date, isImportant, isStarred, isPinned, s5, s6, s7, l);
                } while (cursor.moveToNext());
            } else {
                message = null;
            }
            cursor.close();
            PushMessageDb.releaseAfterBatch();
            // The whole record is written back through updateMessage with only the entered flag
            // changed.
            if (message != null) {
                message.hkusphRecordEntered = 1;
                messageDb.updateMessage(message);
            }
        }
        return null;
    }

    private final void reset() {
    }

    /**
     * Runs on the worker thread, so it must not touch views. Most cases return a list or null;
     * case 15 returns a File or null, and the default returns a Boolean. Branches that use a
     * database open it right before use and release it after each step.
     */
    @Override
    public final Object doInBackground(Object[] params) {
        boolean flag = false;
        switch (taskType) {
            // Task 0: rewrites one student's leave configuration from ApplyLeaveFragment2's
            // fields. It writes the leave_setting row, then leave_reason from rejectedLeaves,
            // leave_homework_deliver_method from pendingLeaves and leave_type from
            // cancelledLeaves. Each table is first emptied for the student, so an empty source
            // list leaves that table empty. Each statement stands alone, so an exception part way
            // through leaves the earlier tables already rewritten.
            case 0: {
                ImageSelectCallback imageselectcallback = (ImageSelectCallback) target;
                ApplyLeaveFragment2 applyleavefragment2 = (ApplyLeaveFragment2) imageselectcallback.owner;
                LeaveAttendanceDao leaveattendancedb = applyleavefragment2.leaveAttendanceDao;
                int i = applyleavefragment2.studentId;
                leaveattendancedb.openDatabase();
                // The delete uses the fragment's studentId, while the insert below uses
                // leaveApply.appStudentId. The two must name the same student for the new row to
                // take the old one's place.
                leaveattendancedb.database.execSQL("DELETE FROM leave_setting WHERE AppStudentID=" + i);
                LeaveAttendanceDao.releaseDatabase();
                ApplyLeaveFragment2 applyleavefragment2_1 = (ApplyLeaveFragment2) imageselectcallback.owner;
                LeaveAttendanceDao leaveattendancedb_2 = applyleavefragment2_1.leaveAttendanceDao;
                LeaveApply leaveapply = applyleavefragment2_1.leaveApply;
                leaveattendancedb_2.openDatabase();
                // quotes in the text values are doubled so they stay inside their SQL literals
                String insertSetting = ViewUtils.appendIntAndString(new StringBuilder("INSERT or replace INTO leave_setting(AppStudentID, IsRequireDocument, DocumentSubmitWithinDay, DocumentSubmitRemarks, IsRequirePassword, hideAddAttachmentButton, EnableLeaveType, ApplyLeaveCutOffTimingAM, ApplyLeaveCutOffTimingPM, DaysBeforeApplyLeave, EnableApplyLeaveCutOffTiming, HideAMPM, MaxApplyLeaveDay, EnableApplyLeaveHomeworkPassSetting,EnableApplyLeaveReasonSetting, AllowPastDateApplyLeave) VALUES(")
                        .append(leaveapply.appStudentId).append(",").append(leaveapply.isRequireDocument).append(",").append(leaveapply.documentSubmitWithinDay).append(",'").append(String.valueOf(leaveapply.documentSubmitRemarks).replace("'", "''"))
                        .append("', ").append(leaveapply.isRequirePassword).append(",").append(leaveapply.hideAddAttachmentButton).append(",").append(leaveapply.enableLeaveType).append(",'")
                        .append(String.valueOf(leaveapply.applyLeaveCutOffTimingAm).replace("'", "''")).append("','").append(String.valueOf(leaveapply.applyLeaveCutOffTimingPm).replace("'", "''")).append("',").append(leaveapply.daysBeforeApplyLeave).append(",").append(leaveapply.enableApplyLeaveCutOffTiming)
                        .append(",").append(leaveapply.hideAmPm).append(",").append(leaveapply.maxApplyLeaveDay).append(",").append(leaveapply.enableApplyLeaveHomeworkPassSetting).append(",")
                        .append(leaveapply.enableApplyLeaveReasonSetting).append(","), leaveapply.allowPastDateApplyLeave, ")");
                leaveattendancedb_2.database.execSQL(insertSetting);
                LeaveAttendanceDao.releaseDatabase();
                LeaveAttendanceDao leaveattendancedb_4 = applyleavefragment2_1.leaveAttendanceDao;
                int j = applyleavefragment2_1.studentId;
                leaveattendancedb_4.openDatabase();
                leaveattendancedb_4.database.execSQL("DELETE FROM leave_reason WHERE AppStudentID=" + j);
                LeaveAttendanceDao.releaseDatabase();

                if (applyleavefragment2_1.rejectedLeaves.size() > 0) {
                    LeaveAttendanceDao leaveattendancedb_6 = applyleavefragment2_1.leaveAttendanceDao;
                    ArrayList leaveactivityoptionlist_1 = applyleavefragment2_1.rejectedLeaves;
                    leaveattendancedb_6.openDatabase();
                    Iterator iterator = leaveactivityoptionlist_1.iterator();
                    long total = leaveactivityoptionlist_1.size();
                    // All rows go into one multi-row INSERT. Each item appends a parenthesised
                    // tuple of student id, method id and the two quoted, escaped names, and a
                    // comma follows every tuple except the last, found by comparing count with
                    // total. Two items give VALUES(...),(...).
                    String s = "INSERT INTO leave_reason(AppStudentID, MethodID, Method, MethodEng) VALUES";
                    long count = 0L;
                    while (iterator.hasNext()) {
                        ReasonItem leaveactivityoption = (ReasonItem) iterator.next();
                        count += 1L;
                        StringBuilder builder = TextBuilder.startBuilder(s, "(");
                        builder.append(leaveactivityoption.studentId);
                        builder.append(",");
                        builder.append(leaveactivityoption.methodId);
                        builder.append(",'");
                        ToolbarHelper.appendEscaped(builder, leaveactivityoption.method, "','");
                        s = builder.append(AppUtils.escapeSqlString(leaveactivityoption.methodEng)).append("')").toString();
                        if (count < total) {
                            s = StringUtils.appendSeparator(s, ",");
                        }
                    }
                    if (total > 0L) {
                        leaveattendancedb_6.database.execSQL(s);
                    }
                    LeaveAttendanceDao.releaseDatabase();
                }
                LeaveAttendanceDao leaveattendancedb_7 = applyleavefragment2_1.leaveAttendanceDao;
                int studentId3 = applyleavefragment2_1.studentId;
                leaveattendancedb_7.openDatabase();
                leaveattendancedb_7.database.execSQL("DELETE FROM leave_homework_deliver_method WHERE AppStudentID=" + studentId3);
                LeaveAttendanceDao.releaseDatabase();
                // Same one-statement build as for leave_reason, here from pendingLeaves.
                if (applyleavefragment2_1.pendingLeaves.size() > 0) {
                    LeaveAttendanceDao leaveattendancedb_9 = applyleavefragment2_1.leaveAttendanceDao;
                    ArrayList option = applyleavefragment2_1.pendingLeaves;
                    leaveattendancedb_9.openDatabase();
                    Iterator iterator1 = option.iterator();
                    long total1 = option.size();
                    String s1 = "INSERT INTO leave_homework_deliver_method(AppStudentID, MethodID, Method, MethodEng) VALUES";
                    long count1 = 0L;
                    while (iterator1.hasNext()) {
                        ReasonItem option1 = (ReasonItem) iterator1.next();
                        count1 += 1L;
                        StringBuilder builder = TextBuilder.startBuilder(s1, "(");
                        builder.append(option1.studentId);
                        builder.append(",");
                        builder.append(option1.methodId);
                        builder.append(",'");
                        ToolbarHelper.appendEscaped(builder, option1.method, "','");
                        s1 = builder.append(AppUtils.escapeSqlString(option1.methodEng)).append("')").toString();
                        if (count1 < total1) {
                            s1 = StringUtils.appendSeparator(s1, ",");
                        }
                    }
                    if (total1 > 0L) {
                        leaveattendancedb_9.database.execSQL(s1);
                    }
                    LeaveAttendanceDao.releaseDatabase();
                }
                LeaveAttendanceDao leaveattendancedb_10 = applyleavefragment2_1.leaveAttendanceDao;
                int k = applyleavefragment2_1.studentId;
                leaveattendancedb_10.openDatabase();
                leaveattendancedb_10.database.execSQL("DELETE FROM leave_type WHERE AppStudentID=" + k);
                LeaveAttendanceDao.releaseDatabase();
                // Same build from cancelledLeaves, with three columns: student id, leave type id
                // and the escaped type name.
                if (applyleavefragment2_1.cancelledLeaves.size() > 0) {
                    LeaveAttendanceDao leaveattendancedb_12 = applyleavefragment2_1.leaveAttendanceDao;
                    ArrayList leaveTypes = applyleavefragment2_1.cancelledLeaves;
                    leaveattendancedb_12.openDatabase();
                    Iterator iterator2 = leaveTypes.iterator();
                    long total2 = leaveTypes.size();
                    String s2 = "INSERT INTO leave_type(AppStudentID, LeaveTypeID, LeaveTypeName) VALUES";
                    long count2 = 0L;
                    while (iterator2.hasNext()) {
                        DatabaseOpenHelper leaveattendanceitem = (DatabaseOpenHelper) iterator2.next();
                        count2 += 1L;
                        s2 = TextBuilder.startBuilder(s2, "(").append(leaveattendanceitem.studentId).append(",").append(leaveattendanceitem.leaveTypeId).append(",'")
                                .append(AppUtils.escapeSqlString(leaveattendanceitem.leaveTypeName)).append("')").toString();
                        if (count2 < total2) {
                            s2 = StringUtils.appendSeparator(s2, ",");
                        }
                    }
                    if (total2 > 0L) {
                        leaveattendancedb_12.database.execSQL(s2);
                    }
                    LeaveAttendanceDao.releaseDatabase();
                }
                return null;
            }
            // Task 1: prepares LoginActivity for sign-in. It resets the static retry, sync,
            // account and error counters and reloads all stored accounts. It creates a fresh
            // 2048-bit RSA key pair and puts the public half, Base64-encoded, into requestParams
            // as PublicKey. It then fetches school info in mode 1 or 0 depending on the stored
            // accounts' status.
            case 1: {
                LoginActivity loginactivity = (LoginActivity) target;
                loginactivity.getClass();
                LoginActivity.retryCount = 0;
                LoginActivity.syncCount = 0;
                LoginActivity.accountCount = 0;
                LoginActivity.errorCount = 0;
                System.currentTimeMillis();
                loginactivity.accountList = LoginActivity.accountDatabase.getAllAccounts();
                CompositeHandler keyHolder = new CompositeHandler();
                KeyPairGenerator keypairgenerator;
                try {
                    keypairgenerator = KeyPairGenerator.getInstance("RSA");
                } catch (NoSuchAlgorithmException exception) {
                    exception.printStackTrace();
                    keypairgenerator = null;
                }
                keypairgenerator.initialize(2048);
                KeyPair keypair = keypairgenerator.genKeyPair();
                // The public key is kept as primary and the private key as secondary in the
                // CompositeHandler stored as apiClient. The encoding below reads primary back as a
                // PublicKey.
                keyHolder.primary = keypair.getPublic();
                keyHolder.secondary = keypair.getPrivate();
                loginactivity.apiClient = keyHolder;
                loginactivity.requestParams = new JSONObject();
                // Base64.DEFAULT inserts line breaks into long output, so the encoded 2048-bit key
                // spans several lines inside the JSON string.
                String s3 = Base64.encodeToString(((PublicKey) loginactivity.apiClient.primary).getEncoded(), Base64.DEFAULT);
                try {
                    loginactivity.requestParams.put("PublicKey", s3);
                    loginactivity.requestParams.toString();
                } catch (JSONException jsonexception) {
                    jsonexception.printStackTrace();
                }
                new ArrayList();
                ArrayList arraylist_3 = LoginActivity.accountDatabase.getAllAccounts();
                // animationsEnabled is only ever cleared here: any account whose status is not 5
                // clears it. With no accounts, or with all of them at status 5, the value it
                // already had decides the mode below.
                for (int l1 = 0; l1 < arraylist_3.size(); l1++) {
                    if (((AccountInfo) arraylist_3.get(l1)).status != 5) {
                        loginactivity.animationsEnabled = false;
                    }
                }
                // A cleared flag leads to fetchSchoolInfo(1) and a set one to fetchSchoolInfo(0).
                // A JSONException from either is printed, and the task still returns null.
                if (!loginactivity.animationsEnabled) {
                    try {
                        loginactivity.fetchSchoolInfo(1);
                    } catch (JSONException jsonexception1) {
                        jsonexception1.printStackTrace();
                    }
                } else {
                    try {
                        loginactivity.fetchSchoolInfo(0);
                    } catch (JSONException jsonexception2) {
                        jsonexception2.printStackTrace();
                    }
                }
                return null;
            }
            // Task 2: parses the ValriVo JSON records for the fragment's student and deletes the
            // student's medical_caring rows through the TaskHolder singleton's database. It then
            // inserts the parsed list if that list is not empty. The delete runs regardless of the
            // parse size, so an empty result clears the table for that student. onPostExecute case
            // 2 then reloads the fragment.
            case 2: {
                ValriVoResponseListener audioplayer_0 = (ValriVoResponseListener) target;
                ArrayList conductrecordlist = JsonModelParser.parseValriVo(audioplayer_0.fragment.studentID, (JSONArray) audioplayer_0.jsonRecords);
                ValriVoFragment valriVoFragment = audioplayer_0.fragment;
                GroupMessageDao valriVoDao = valriVoFragment.valriVoDao;
                int i2_1 = valriVoFragment.studentID;
                valriVoDao.getClass();
                valriVoDao.database = TaskHolder.getInstance().openDatabase();
                valriVoDao.database.execSQL(OutlinedHelpers.prefixed(i2_1, "DELETE FROM medical_caring where AppStudentID="));
                TaskHolder.getInstance().closeDatabase();
                conductrecordlist.size();
                if (!conductrecordlist.isEmpty()) {
                    valriVoFragment.valriVoDao.insertValriVo(conductrecordlist);
                }
                return null;
            }
            // Task 3: marks every unread push message of the student as read locally. It then
            // reports all messages whose read status has not yet been sent to the server, and
            // flags them as sent only when the server answers ACK. Any network, I/O or JSON
            // failure leaves the flags at 0, so the same messages are reported again on the next
            // run.
            case 3: {
                PushMessageFragment pushmessagefragment = (PushMessageFragment) target;
                Iterator unreadIterator = pushmessagefragment.messageStore.getUnreadMessages(pushmessagefragment.studentId).iterator();
                // Each message is updated by its own statement between openDatabase and
                // releaseAfterBatch, matching on both MessageID and AppStudentID.
                while (unreadIterator.hasNext()) {
                    PushMessage unreadRecord = (PushMessage) unreadIterator.next();
                    PushMessageDb messageDb = pushmessagefragment.messageStore;
                    int i = unreadRecord.messageId;
                    int studentId = pushmessagefragment.studentId;
                    messageDb.openDatabase();
                    messageDb.database.execSQL("UPDATE push_message SET isRead = 1 WHERE MessageID = " + i + " AND AppStudentID = " + studentId);
                    PushMessageDb.releaseAfterBatch();
                }
                PushMessageDb messageDb_0 = pushmessagefragment.messageStore;
                int j_0 = pushmessagefragment.studentId;
                messageDb_0.openDatabase();
                ArrayList unsentMessages = new ArrayList();
                // Selects every message of the student that has not yet been reported, newest
                // first, including the ones just marked read above.
                String unsentQuery = OutlinedHelpers.surrounded(j_0, "SELECT * FROM push_message WHERE isReadStatusSent = 0 AND AppStudentID = ", " ORDER BY TimeStamp DESC");
                Cursor cursor_0 = messageDb_0.database.rawQuery(unsentQuery, null);
                if (cursor_0.moveToFirst()) {
                    do {
                        int k_0 = cursor_0.getInt(cursor_0.getColumnIndex("MessageID"));
                        String s_2 = cursor_0.getString(cursor_0.getColumnIndex("SchoolCode"));
                        cursor_0.getInt(cursor_0.getColumnIndex("AppAccountID"));
                        int l = cursor_0.getInt(cursor_0.getColumnIndex("CategoryID"));
                        int i3_0 = cursor_0.getInt(cursor_0.getColumnIndex("IntranetReferenceID"));
                        String s2_0 = AppUtils.htmlToPlainTextWithBreaks(cursor_0.getString(cursor_0.getColumnIndex("Title")));
                        String s2_1 = AppUtils.htmlToPlainTextWithBreaks(cursor_0.getString(cursor_0.getColumnIndex("Content")));
                        Timestamp timestamp_0 = Timestamp.valueOf(cursor_0.getString(cursor_0.getColumnIndex("TimeStamp")));
                        int j1_0 = cursor_0.getInt(cursor_0.getColumnIndex("isRead"));
                        int k1_0 = cursor_0.getInt(cursor_0.getColumnIndex("isReadStatusSent"));
                        String s2_2 = cursor_0.getString(cursor_0.getColumnIndex("FromModule"));
                        String s2_3 = cursor_0.getString(cursor_0.getColumnIndex("ModuleRecordID"));
                        int l1_0 = cursor_0.getInt(cursor_0.getColumnIndex("HKUSPHRecordEntered"));
                        String s2_4 = ToolbarHelper.getString(cursor_0, "AttachmentUrl");
                        int i2_2 = cursor_0.getInt(cursor_0.getColumnIndex("ResponseNoted"));
                        Date date = PushMessageDb.parseNullableDate(cursor_0.getString(cursor_0.getColumnIndex("ResponseNotedTime")));
                        int j2_0 = cursor_0.getInt(cursor_0.getColumnIndex("IsImportant"));
                        int k2 = cursor_0.getInt(cursor_0.getColumnIndex("IsStarred"));
                        int l2 = cursor_0.getInt(cursor_0.getColumnIndex("IsPinned"));
                        String s2_5 = cursor_0.getString(cursor_0.getColumnIndex("MeetingUrl"));
                        String s2_6 = ToolbarHelper.getString(cursor_0, "FileAttachmentUrl");
                        String s2_7 = ToolbarHelper.getString(cursor_0, "FileName");
                        // The student id given to each PushMessage is the fragment's, the same one
                        // that filtered the query, and CategoryID is passed last.
                        unsentMessages.add(new PushMessage(k_0, j_0, s_2, i3_0, s2_0, s2_1, timestamp_0, j1_0, k1_0, s2_2, s2_3, l1_0, s2_4, i2_2, date, j2_0, k2, l2, s2_5, s2_6, s2_7, l));
                    } while (cursor_0.moveToNext());
                }
                cursor_0.close();
                PushMessageDb.releaseAfterBatch();
                if (unsentMessages.size() > 0) {
                    EClassRequestBuilder eclassrequestformatter = pushmessagefragment.requestFactory;
                    AccountInfo accountinfo = pushmessagefragment.account;
                    JSONObject jsonobject = ToolbarHelper.createRequestObject(eclassrequestformatter);
                    JSONObject jsonobject1 = new JSONObject();
                    JSONObject jsonobject2 = new JSONObject();
                    String s7 = "";
                    String refIdList = "";
                    // Builds the comma-separated reference id list. Every element but the last is
                    // followed by a comma, and the final one is appended bare, so references 11,
                    // 12 and 13 give 11,12,13. The size check above ensures there is at least one
                    // element.
                    for (int i_2 = 0; i_2 < unsentMessages.size() - 1; i_2++) {
                        refIdList = ViewUtils.appendIntAndString(new StringBuilder(refIdList), ((PushMessage) unsentMessages.get(i_2)).intranetReferenceId, ",");
                    }
                    String idList = new StringBuilder(refIdList).append(((PushMessage) OutlinedHelpers.fromEnd(unsentMessages, 1)).intranetReferenceId).toString();
                    try {
                        jsonobject.put("UserLogin", accountinfo.userLogin);
                        jsonobject.put("IntranetReferenceIdList", idList);
                        jsonobject1.put("RequestMethod", "UpdatePushMessageReadStatus");
                        // The request nests UserLogin and the id list inside Request, adds the
                        // method name and the account's session id, and wraps all of it as
                        // eClassRequest before encryption.
                        jsonobject1.put("SessionID", MyApplication.getSessionId(accountinfo.appAccountId, MyApplication.instance));
                        jsonobject1.put("Request", jsonobject);
                        jsonobject2.put("eClassRequest", jsonobject1);
                    } catch (JSONException jsonexception4) {
                        jsonexception4.printStackTrace();
                    }
                    JSONObject jsonobject3 = pushmessagefragment.apiHelper.encryptRequest(jsonobject2.toString());
                    try {
                        // The school's intranet URL is used as a prefix with
                        // eclassappapi/index.php appended, so it must end with a slash. The reply
                        // is decrypted, and Result.Status is read from it.
                        JSONObject jsonresponse = AppUtils.postJson(pushmessagefragment.schoolInfo.intranetUrl + "eclassappapi/index.php", jsonobject3);
                        JSONObject jsonobjresponse = pushmessagefragment.apiHelper.decryptResponse(jsonresponse);
                        jsonobjresponse.toString();
                        s7 = jsonobjresponse.getJSONObject("Result").getString("Status");
                    } catch (ClientProtocolException clientprotocolexception) {
                        clientprotocolexception.printStackTrace();
                    } catch (IOException ioexception) {
                        ioexception.printStackTrace();
                    } catch (JSONException jsonexception5) {
                        jsonexception5.printStackTrace();
                    }
                    // Only the exact status ACK marks messages as sent, and this update matches on
                    // MessageID alone.
                    if (s7.equals("ACK")) {
                        Iterator iterator3 = unsentMessages.iterator();
                        while (iterator3.hasNext()) {
                            PushMessage sentRecord = (PushMessage) iterator3.next();
                            PushMessageDb messageDb_2 = pushmessagefragment.messageStore;
                            int messageId = sentRecord.messageId;
                            messageDb_2.openDatabase();
                            messageDb_2.database.execSQL("UPDATE push_message SET isReadStatusSent = 1 WHERE MessageID = " + messageId);
                            PushMessageDb.releaseAfterBatch();
                        }
                    }
                }
                return null;
            }
            // Task 4: sets the record-entered flag on the push message at the listener's position
            // and writes it through a new PushMessageDb on the app. onPostExecute has no case 4,
            // so no adapter refresh follows; task 5 does the same work and does refresh.
            case 4: {
                TaskHolder taskHolder = (TaskHolder) target;
                ResponseNotedClickListener responseListener = (ResponseNotedClickListener) taskHolder.second;
                // The record entered mark is set on the message object held by the list as well as
                // in the database, so the visible item reflects it without a reload.
                PushMessage pushmessage_0 = (PushMessage) responseListener.owner.getItem(responseListener.position);
                MyApplication app = ((PushMessageFragment) ((ResponseNotedClickListener) taskHolder.second).owner.fragmentOrFilter).app;
                PushMessageDb messageDb_1 = new PushMessageDb(app, 3);
                pushmessage_0.hkusphRecordEntered = 1;
                messageDb_1.updateMessage(pushmessage_0);
                return null;
            }
            // Task 5: the same update as task 4, reached through the FragmentCallback's target
            // TaskHolder. onPostExecute case 5 redraws the list afterwards.
            case 5: {
                FragmentCallback recordsfragment = (FragmentCallback) target;
                ResponseNotedClickListener responseListener_0 = (ResponseNotedClickListener) ((TaskHolder) recordsfragment.target).second;
                PushMessage pushmessage_2 = (PushMessage) responseListener_0.owner.getItem(responseListener_0.position);
                MyApplication app = ((PushMessageFragment) ((ResponseNotedClickListener) ((TaskHolder) recordsfragment.target).second).owner.fragmentOrFilter).app;
                PushMessageDb messageDb_3 = new PushMessageDb(app, 3);
                pushmessage_2.hkusphRecordEntered = 1;
                messageDb_3.updateMessage(pushmessage_2);
                return null;
            }
            // Task 6: drains the job-service work queue. Each pass rereads the engine and takes
            // one item: with an engine, it dequeues from the engine's JobParameters; without one,
            // it removes the item from the front of compatQueue. It then runs onHandleWork on the
            // item's intent and completes it. The loop ends only when no item is left and does not
            // check isCancelled. onPostExecute and onCancelled both call processorFinished for
            // task 6.
            case 6: {
                while (true) {
                    JobIntentServiceState jobIntentService = (JobIntentServiceState) target;
                    JobEngine engine = jobIntentService.jobImpl;
                    WorkItem work = null;
                    if (engine != null) {
                        JobWorkItem jobWorkItem = null;
                        // jobParams is read and dequeued under engine.lock. A null jobParams
                        // yields no item and ends the loop.
                        synchronized (engine.lock) {
                            JobParameters jobParams = engine.jobParams;
                            if (jobParams != null) {
                                jobWorkItem = jobParams.dequeueWork();
                            }
                        }
                        if (jobWorkItem != null) {
                            // Sets the class loader used for the extras, so parcelable extras of
                            // the app's own classes can be read inside onHandleWork.
                            jobWorkItem.getIntent().setExtrasClassLoader(engine.service.getClassLoader());
                            work = new JobWorkItemWrapper(engine, jobWorkItem);
                        }
                    } else {
                        // Without a job engine, work is taken from the front of compatQueue while
                        // holding the queue's monitor.
                        ArrayList queue = jobIntentService.compatQueue;
                        synchronized (queue) {
                            if (jobIntentService.compatQueue.size() > 0) {
                                work = jobIntentService.compatQueue.remove(0);
                            }
                        }
                    }
                    if (work == null) {
                        return null;
                    }
                    JobIntentServiceState handlingService = (JobIntentServiceState) target;
                    handlingService.onHandleWork(work.getIntent());
                    // complete is called only after onHandleWork returns. If onHandleWork throws,
                    // the item is not completed and the exception ends the task.
                    work.complete();
                }
            }
            // Task 7: clears the student's date events and cycle days, then refetches depending on
            // flag. Refresh fetches for this student only, DailyUpdate fetches for every account
            // in accounts, and any other flag leaves the data cleared with nothing fetched. The
            // school is found by the code held in each account's remark, and fetchEvents gets the
            // school's intranet URL.
            case 7: {
                DateEventService dateeventservice = (DateEventService) target;
                dateeventservice.database.deleteDateEvents(dateeventservice.studentId);
                dateeventservice.database.deleteCycleDays(dateeventservice.studentId);
                if (dateeventservice.flag.equals("Refresh")) {
                    BilingualItem accountinfo_1 = dateeventservice.dbHelper.getStudent(dateeventservice.studentId);
                    SchoolInfo schoolinfo_1 = dateeventservice.dbHelper.getSchoolByCode(accountinfo_1.remark);
                    // A student whose school code has no stored school is left with the cleared
                    // data and no fetch.
                    if (schoolinfo_1 != null) {
                        dateeventservice.fetchEvents(accountinfo_1, schoolinfo_1.intranetUrl, true);
                    }
                } else if (dateeventservice.flag.equals("DailyUpdate")) {
                    for (int j_1 = 0; j_1 < dateeventservice.accounts.size(); j_1++) {
                        SchoolInfo schoolinfo_0 = dateeventservice.dbHelper.getSchoolByCode(((BilingualItem) dateeventservice.accounts.get(j_1)).remark);
                        // Accounts without a school record are skipped: the school, found by its
                        // code, gives the address the events are fetched from.
                        if (schoolinfo_0 != null) {
                            BilingualItem accountinfo = (BilingualItem) dateeventservice.accounts.get(j_1);
                            dateeventservice.fetchEvents(accountinfo, schoolinfo_0.intranetUrl, false);
                        }
                    }
                }
                return null;
            }
            // Task 8: page 0 lists all surveys, page 1 those of status 0, page 2 those of status
            // 1, and any other page an empty list. onPostExecute case 8 replaces the fragment's
            // items with it.
            case 8: {
                Object obj;
                SurveyListFragment surveylistfragment = (SurveyListFragment) target;
                int day = surveylistfragment.pageStatus;
                if (day == 0) {
                    obj = surveylistfragment.requestHelper.getSurveys(surveylistfragment.studentId);
                } else {
                    if (day == 1) {
                        obj = surveylistfragment.requestHelper.getSurveysByStatus(surveylistfragment.studentId, 0);
                    } else if (day == 2) {
                        obj = surveylistfragment.requestHelper.getSurveysByStatus(surveylistfragment.studentId, 1);
                    } else {
                        obj = new ArrayList();
                    }
                }
                return obj;
            }
            // Task 9: reads the student's checked-out books, earliest due date first, into Event
            // objects for BorrowedBooksFragment. Field use: endDate is the checked-out date,
            // startDate the due date, capacity RenewCount, location Status, kind2 BookItemID,
            // priority BookID, owner BookTitle, notes CoverImagePath and rating AppStudentID.
            case 9: {
                String[] selectionArgs = new String[1];
                BorrowedBooksFragment borrowedBooksFragment = (BorrowedBooksFragment) target;
                SqliteStore eclassplusdb = borrowedBooksFragment.helper;
                int i_1 = borrowedBooksFragment.studentRecord.typeCode;
                eclassplusdb.getClass();
                ArrayList borrowedrecordlist = new ArrayList();
                eclassplusdb.openDatabase();
                SQLiteDatabase database = eclassplusdb.database;
                selectionArgs[0] = String.valueOf(i_1);
                Cursor cursor_5 = database.query("elibrary_plus_checked_out_info", null, "AppStudentID = ?", selectionArgs, null, null, "DueDate asc, BookTitle asc", null);
                if (cursor_5.moveToFirst()) {
                    do {
                        Locale locale = Locale.getDefault();
                        SimpleDateFormat simpledateformat2 = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", locale);
                        cursor_5.getInt(cursor_5.getColumnIndex("AppCheckedOutInfoID"));
                        String checkedout = AppUtils.htmlToPlainText(cursor_5.getString(cursor_5.getColumnIndex("CheckedOutDate")));
                        // Unlike CheckedOutDate, DueDate is passed to the parser without
                        // htmlToPlainText.
                        String duedate = ToolbarHelper.getString(cursor_5, "DueDate");
                        Date checkedOutDate = null;
                        Date dueDate;
                        // Both dates are parsed in one try. If the checked-out date fails, both
                        // stay null; if only the due date fails, the checked-out date is kept and
                        // dueDate is null.
                        try {
                            checkedOutDate = simpledateformat2.parse(checkedout);
                            dueDate = simpledateformat2.parse(duedate);
                        } catch (ParseException parseexception) {
                            parseexception.printStackTrace();
                            dueDate = null;
                        }
                        int renew = cursor_5.getInt(cursor_5.getColumnIndex("RenewCount"));
                        String s_7 = ToolbarHelper.getString(cursor_5, "Status");
                        int bookItemId = cursor_5.getInt(cursor_5.getColumnIndex("BookItemID"));
                        int bookId = cursor_5.getInt(cursor_5.getColumnIndex("BookID"));
                        String booktitle = ToolbarHelper.getString(cursor_5, "BookTitle");
                        String coverimagepath = ToolbarHelper.getString(cursor_5, "CoverImagePath");
                        int appstudentid = cursor_5.getInt(cursor_5.getColumnIndex("AppStudentID"));
                        Event eclassplusperiod = new Event();
                        eclassplusperiod.endDate = checkedOutDate;
                        eclassplusperiod.startDate = dueDate;
                        eclassplusperiod.capacity = renew;
                        eclassplusperiod.location = s_7;
                        eclassplusperiod.kind2 = bookItemId;
                        eclassplusperiod.priority = bookId;
                        eclassplusperiod.owner = booktitle;
                        eclassplusperiod.notes = coverimagepath;
                        eclassplusperiod.rating = appstudentid;
                        borrowedrecordlist.add(eclassplusperiod);
                    } while (cursor_5.moveToNext());
                }
                cursor_5.close();
                SqliteStore.flushDatabase();
                borrowedrecordlist.toString();
                return borrowedrecordlist;
            }
            // Cases 10, 12, 13, 14, 15, 17, 18 and 19 delegate to the private helpers above, which
            // read target and params themselves.
            case 10:
                return loadOutstandingPenalties(params);
            // Task 11: reads the student's reservations, ordered by request date then title, into
            // Report objects. date is RequestedDate, place Status, duration BookID, owner
            // BookTitle, description CoverImagePath and priority AppStudentID. An unparsable date
            // leaves date null and keeps the row.
            case 11: {
                String[] selectionArgs = new String[1];
                ReservedBooksFragment reservedBooksFragment = (ReservedBooksFragment) target;
                SqliteStore eclassplusdb_1 = reservedBooksFragment.settings;
                int studentId = reservedBooksFragment.studentInfo.typeCode;
                eclassplusdb_1.getClass();
                ArrayList reservedrecordlist = new ArrayList();
                eclassplusdb_1.openDatabase();
                SQLiteDatabase database = eclassplusdb_1.database;
                selectionArgs[0] = String.valueOf(studentId);
                Cursor cursor_6 = database.query("elibrary_plus_reserved_info", null, "AppStudentID = ?", selectionArgs, null, null, "RequestedDate asc, BookTitle asc", null);
                if (cursor_6.moveToFirst()) {
                    do {
                        // No locale is given here, so the formatter uses the default locale, which
                        // matches the explicit Locale.getDefault() of the other loaders.
                        SimpleDateFormat simpledateformat2_1 = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
                        cursor_6.getInt(cursor_6.getColumnIndex("AppReservedInfoID"));
                        String requestdate = AppUtils.htmlToPlainText(cursor_6.getString(cursor_6.getColumnIndex("RequestedDate")));
                        Date requestedDate;
                        try {
                            requestedDate = simpledateformat2_1.parse(requestdate);
                        } catch (ParseException parseexception1) {
                            parseexception1.printStackTrace();
                            requestedDate = null;
                        }
                        String s4 = ToolbarHelper.getString(cursor_6, "Status");
                        int bookId = cursor_6.getInt(cursor_6.getColumnIndex("BookID"));
                        String s5_0 = ToolbarHelper.getString(cursor_6, "BookTitle");
                        String coverimagepath_0 = ToolbarHelper.getString(cursor_6, "CoverImagePath");
                        int appstudentid_0 = cursor_6.getInt(cursor_6.getColumnIndex("AppStudentID"));
                        Report eclassplusperiodrecord = new Report();
                        eclassplusperiodrecord.date = requestedDate;
                        eclassplusperiodrecord.place = s4;
                        eclassplusperiodrecord.duration = bookId;
                        eclassplusperiodrecord.owner = s5_0;
                        eclassplusperiodrecord.description = coverimagepath_0;
                        eclassplusperiodrecord.priority = appstudentid_0;
                        reservedrecordlist.add(eclassplusperiodrecord);
                    } while (cursor_6.moveToNext());
                }
                cursor_6.close();
                SqliteStore.flushDatabase();
                return reservedrecordlist;
            }
            case 12:
                return loadENotices(params);
            case 13:
                return saveStudentHomework(params);
            case 14:
                return loadHomeworkList(params);
            case 15:
                return downloadEbook(params);
            // Task 16: returns the message groups for the user's school code and id to
            // GroupMessageListFragment.
            case 16: {
                GroupMessageListFragment groupmessagelistfragment = (GroupMessageListFragment) target;
                GroupMessageDao groupDatabase = groupmessagelistfragment.groupDatabase;
                GroupUserInfo userInfo = groupmessagelistfragment.userInfo;
                return groupDatabase.getMessageGroups(userInfo.schoolCode, userInfo.id, false);
            }
            case 17:
                return sleepSeconds(params);
            case 18:
                return loadClassRecords(params);
            case 19:
                return markMessageRead(params);
            // Default, used as task 20: params[0] is the encrypted sick-leave response. When its
            // ReturnResult is Y, every rensatec_sick_leave row of the student is deleted, and each
            // group under Result.rows_sick_leave is inserted with its diseases and symptoms. The
            // result is true only if all of that finishes. Any other ReturnResult returns false
            // without touching the table.
            default: {
                JSONObject request = ((JSONObject[]) params)[0];
                SickLeaveController controller = ((AgreementErrorHandler) target).context;
                JSONObject jsonobjresponse_1 = ((AppDataHelper) controller.apiHelper).decryptResponse(request);
                try {
                    if (jsonobjresponse_1.getString("ReturnResult").equals("Y")) {
                        JSONObject jsonobjresult = jsonobjresponse_1.getJSONObject("Result");
                        JSONObject sickLeaveRows;
                        try {
                            // A missing rows_sick_leave is treated as an empty object. The delete
                            // below still runs, leaving the student with no sick-leave rows, and
                            // the result is true.
                            sickLeaveRows = jsonobjresult.getJSONObject("rows_sick_leave");
                        } catch (JSONException jsonexception6) {
                            jsonexception6.printStackTrace();
                            sickLeaveRows = new JSONObject();
                        }
                        Iterator<String> keys = sickLeaveRows.keys();
                        PushMessageDb sickleavedb = (PushMessageDb) controller.sickLeaveDb;
                        int study = ((BilingualItem) controller.student).typeCode;
                        sickleavedb.openDatabase();
                        sickleavedb.database.execSQL("DELETE FROM rensatec_sick_leave WHERE AppStudentID = " + study);
                        PushMessageDb.releaseAfterInsert();
                        while (keys.hasNext()) {
                            // Each key of rows_sick_leave names one group holding sick_leave,
                            // sick_leave_sick and sick_leave_symptom. A group missing any of these
                            // throws JSONException, which returns false and keeps the rows
                            // inserted before it.
                            JSONObject jgroup = sickLeaveRows.getJSONObject(keys.next());
                            JSONObject sickLeave = jgroup.getJSONObject("sick_leave");
                            JSONArray jlist = jgroup.getJSONArray("sick_leave_sick");
                            JSONArray symptomArray = jgroup.getJSONArray("sick_leave_symptom");
                            int i_3 = sickLeave.getInt("SickLeaveID");
                            int k_1 = sickLeave.getInt("eClassLeaveID");
                            String sickdate = sickLeave.getString("SickDate");
                            String leavedate = sickLeave.getString("LeaveDate");
                            // sickCount receives the integer value of the first four characters of
                            // SickDate, the year in its yyyy-MM-dd HH:mm:ss form. Only
                            // JSONException is caught in this branch.
                            int i3_1 = Integer.parseInt(sickdate.substring(0, 4));
                            SimpleDateFormat simpledateformat2_2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date sickDate = null;
                            Date leaveDate;
                            // As in the borrowed-books loader, a failed SickDate parse leaves both
                            // dates null, while a failed LeaveDate parse keeps sickDate.
                            try {
                                sickDate = simpledateformat2_2.parse(sickdate);
                                leaveDate = simpledateformat2_2.parse(leavedate);
                            } catch (ParseException parseexception2) {
                                parseexception2.printStackTrace();
                                leaveDate = null;
                            }
                            int j3 = ((BilingualItem) controller.student).typeCode;
                            // Field use: total holds SickLeaveID, startDate LeaveDate, endDate
                            // SickDate, sickCount the year, absentCount eClassLeaveID and
                            // otherCount the student id.
                            ReportSummary eclassstudentrecord = new ReportSummary();
                            eclassstudentrecord.total = i_3;
                            eclassstudentrecord.startDate = leaveDate;
                            eclassstudentrecord.endDate = sickDate;
                            eclassstudentrecord.sickCount = i3_1;
                            eclassstudentrecord.absentCount = k_1;
                            eclassstudentrecord.otherCount = j3;
                            int j2_1 = ((PushMessageDb) controller.sickLeaveDb).insertSickLeave(eclassstudentrecord);
                            // The id returned by insertSickLeave links the disease and symptom
                            // rows to the inserted sick leave, so it must be obtained before the
                            // two replace calls. Each entry keeps its code as key and its Other
                            // text as label.
                            ArrayList firstdiseaselist = new ArrayList();
                            ArrayList symptomlist = new ArrayList();
                            for (int k2_0 = 0; k2_0 < jlist.length(); k2_0++) {
                                JSONObject diseasetype = jlist.getJSONObject(k2_0);
                                String diseasecode = diseasetype.getString("SickCode");
                                String diseasedescription = diseasetype.getString("Other");
                                DiseaseType diseaseType = new DiseaseType();
                                diseaseType.key = diseasecode;
                                diseaseType.label = diseasedescription;
                                firstdiseaselist.add(diseaseType);
                            }
                            ((PushMessageDb) controller.sickLeaveDb).replaceDiseases(firstdiseaselist, j2_1);

                            for (int l2_0 = 0; l2_0 < symptomArray.length(); l2_0++) {
                                JSONObject symptomObj = symptomArray.getJSONObject(l2_0);
                                String symptomcode = symptomObj.getString("SymptomCode");
                                String symptomdescription = symptomObj.getString("Other");
                                SymptomType symptomType = new SymptomType();
                                symptomType.key = symptomcode;
                                symptomType.label = symptomdescription;
                                symptomlist.add(symptomType);
                            }
                            ((PushMessageDb) controller.sickLeaveDb).replaceSymptoms(symptomlist, j2_1);
                        }
                        flag = true;
                    }
                } catch (JSONException jsonexception1) {
                    jsonexception1.printStackTrace();
                }
                // Autoboxed to Boolean, which onPostExecute case 20 casts back.
                return flag;
            }
        }
    }

    /**
     * Fetches one part with the task's bearer token and writes the body to file. Any status other
     * than 200 returns false without opening the file. An exception returns false, possibly after
     * the file was opened, and the stream is closed even when writing fails.
     */
    public boolean downloadFile(File file, String s) {
        try {
            HttpGet httpget = new HttpGet(s);
            httpget.addHeader("Authorization", "Bearer " + ((EbookDownloadTask) target).accessToken);
            HttpResponse response = new DefaultHttpClient().execute(httpget);
            if (response.getStatusLine().getStatusCode() != 200) {
                return false;
            }
            FileOutputStream fos = new FileOutputStream(file);
            try {
                response.getEntity().writeTo(fos);
            } finally {
                fos.close();
            }
            return true;
        } catch (Exception e) {
            e.getMessage();
            return false;
        }
    }

    /**
     * Requests the book's download info from the API base for the task's school code; for example,
     * book 42 calls <base>/books/download/42 with the bearer token. Returns the parsed JSON only
     * when its success field is true. A missing or false success, a non-JSON body or any exception
     * gives null, which makes downloadEbook return null.
     */
    public JSONObject fetchBookInfo(int i) {
        EbookDownloadTask ebookdownloadtask = (EbookDownloadTask) target;
        JSONObject jsonobject;
        boolean success;
        try {
            String s = EbookLauncher.getApiBaseUrl(ebookdownloadtask.schoolCode) + "/books/download/" + i;
            HttpGet httpget = new HttpGet(s);
            httpget.addHeader("Authorization", "Bearer " + ebookdownloadtask.accessToken);
            String httpentityResponse = EntityUtils.toString(new DefaultHttpClient().execute(httpget).getEntity());
            jsonobject = new JSONObject(httpentityResponse);
            success = jsonobject.optBoolean("success", false);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
        if (!success) {
            return null;
        }
        return jsonobject;
    }

    /**
     * Task 6 must report completion to the service even when cancelled, because onPostExecute does
     * not run after a cancel. Every other task falls back to the default handling.
     */
    @Override
    public void onCancelled(Object obj) {
        switch (taskType) {
            case 6:
                Void result = (Void) obj;
                ((JobIntentServiceState) target).processorFinished();
                break;
            default:
                super.onCancelled(obj);
                break;
        }
    }

    /**
     * Runs on the UI thread after doInBackground returns, unless the task was cancelled. Each case
     * casts target and the result to the kinds its doInBackground branch produced.
     */
    @Override
    public void onPostExecute(Object obj) {
        Object acitivityobject = target;
        switch (taskType) {
            default:
                super.onPostExecute(obj);
                break;
            // Task 0: the pending-dialog flag is set and the options menu rebuilt only while the
            // fragment is visible.
            case 0: {
                super.onPostExecute((String) obj);
                ImageSelectCallback imageselectcallback = (ImageSelectCallback) acitivityobject;
                if (((ApplyLeaveFragment2) imageselectcallback.owner).isVisible()) {
                    Boolean appliedleaverecord = Boolean.TRUE;
                    ApplyLeaveFragment2 applyleavefragment2 = (ApplyLeaveFragment2) imageselectcallback.owner;
                    applyleavefragment2.displayPendingDialog = appliedleaverecord;
                    applyleavefragment2.getActivity().invalidateOptionsMenu();
                    applyleavefragment2.getActivity().supportInvalidateOptionsMenu();
                }
                break;
            }
            // Task 2: reloads the selected tab and shows the count of today's records in the
            // counter, hiding it when there are none. It then updates the footer and ends the
            // pull-to-refresh.
            case 2: {
                super.onPostExecute((String) obj);
                ValriVoResponseListener audioplayer_0 = (ValriVoResponseListener) acitivityobject;
                ValriVoFragment caringFragment = audioplayer_0.fragment;
                caringFragment.loadRecords(caringFragment.selectedTab);
                ValriVoFragment medicalFragment = audioplayer_0.fragment;
                ArrayList recordList = medicalFragment.valriVoDao.getTodayValriVo(medicalFragment.studentID);
                if (!recordList.isEmpty()) {
                    medicalFragment.newHomeWorkCount = recordList.size();
                    medicalFragment.newValriVoCounter.setVisibility(View.VISIBLE);
                    medicalFragment.newValriVoCounter.setText(String.valueOf(medicalFragment.newHomeWorkCount));
                } else {
                    medicalFragment.newValriVoCounter.setVisibility(View.INVISIBLE);
                }
                medicalFragment.updateFooter();
                medicalFragment.valriVoListView.onRefreshComplete();
                break;
            }
            // Task 6: tells the service that the queue is drained.
            case 6: {
                Void result = (Void) obj;
                ((JobIntentServiceState) acitivityobject).processorFinished();
                break;
            }
            // Task 8: replaces the survey items, stops the swipe indicator and shows the empty
            // view only when nothing was loaded.
            case 8: {
                ArrayList list = (ArrayList) obj;
                super.onPostExecute(list);
                SurveyListFragment surveyFragment = (SurveyListFragment) acitivityobject;
                surveyFragment.items.clear();
                surveyFragment.items.addAll(list);
                surveyFragment.adapter.notifyDataSetChanged();
                surveyFragment.swipeRefresh.setRefreshing(false);
                if (surveyFragment.items.size() == 0) {
                    surveyFragment.emptyView.setVisibility(View.VISIBLE);
                } else {
                    surveyFragment.emptyView.setVisibility(View.GONE);
                }
                break;
            }
            case 9: {
                ArrayList list = (ArrayList) obj;
                super.onPostExecute(list);
                BorrowedBooksFragment borrowedFragment = (BorrowedBooksFragment) acitivityobject;
                borrowedFragment.items.clear();
                borrowedFragment.items.addAll(list);
                // Both the fragment's list and the adapter's filteredItems get the new rows, so
                // the visible list and any filter start from the same data. The empty header shows
                // only when there are zero rows.
                ArrayList adapterItems = borrowedFragment.adapter.filteredItems;
                adapterItems.clear();
                adapterItems.addAll(list);
                View emptyView = borrowedFragment.rootView.findViewById(R.id.empty_list_item_header);
                if (borrowedFragment.items.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                borrowedFragment.adapter.notifyDataSetChanged();
                break;
            }
            // Task 10: the same refresh as task 9, applied to the penalty list.
            case 10: {
                ArrayList list = (ArrayList) obj;
                super.onPostExecute(list);
                OutstandingPenaltyFragment penaltyFragment = (OutstandingPenaltyFragment) acitivityobject;
                penaltyFragment.penaltys.clear();
                penaltyFragment.penaltys.addAll(list);
                ArrayList adapterItems = penaltyFragment.penaltyAdapter.filteredItems;
                adapterItems.clear();
                adapterItems.addAll(list);
                View empty_list_item = penaltyFragment.v.findViewById(R.id.empty_list_item_header);
                if (penaltyFragment.penaltys.size() > 0) {
                    empty_list_item.setVisibility(View.GONE);
                } else {
                    empty_list_item.setVisibility(View.VISIBLE);
                }
                penaltyFragment.penaltyAdapter.notifyDataSetChanged();
                break;
            }
            // Task 11: the same refresh as task 9, applied to the reserved-book list.
            case 11: {
                ArrayList list = (ArrayList) obj;
                super.onPostExecute(list);
                ReservedBooksFragment reservedFragment = (ReservedBooksFragment) acitivityobject;
                reservedFragment.reservedBooks.clear();
                reservedFragment.reservedBooks.addAll(list);
                ArrayList adapterItems = reservedFragment.reservedAdapter.filteredItems;
                adapterItems.clear();
                adapterItems.addAll(list);
                View view_0 = reservedFragment.v.findViewById(R.id.empty_list_item_header);
                if (reservedFragment.reservedBooks.size() > 0) {
                    view_0.setVisibility(View.GONE);
                } else {
                    view_0.setVisibility(View.VISIBLE);
                }
                reservedFragment.reservedAdapter.notifyDataSetChanged();
                break;
            }
            case 12: {
                ArrayList list = (ArrayList) obj;
                super.onPostExecute(list);
                // Task 12 replaces both notice lists with the loaded rows, then stops the swipe
                // indicator and updates the empty view.
                NoticeListFragment noticeFragment = (NoticeListFragment) acitivityobject;
                noticeFragment.noticeList.clear();
                noticeFragment.noticeList.addAll(list);
                // The unfiltered copy that the search and page changes restore from.
                ArrayList adapterItems = noticeFragment.noticeAdapter.allItems;
                adapterItems.clear();
                adapterItems.addAll(list);
                noticeFragment.noticeAdapter.notifyDataSetChanged();
                noticeFragment.swipeRefresh.setRefreshing(false);
                noticeFragment.updateEmptyView();
                break;
            }
            // Task 13: the fragment comes from the RequestHelper in the handler's extra, and a
            // null fragment skips the refresh.
            case 13: {
                super.onPostExecute((String) obj);
                TaggedHandler handler = (TaggedHandler) acitivityobject;
                HomeworkFragment homeworkfragment0 = (HomeworkFragment) ((RequestHelper) handler.extra).fragment;
                if (homeworkfragment0 != null) {
                    homeworkfragment0.notifyParentAdapter();
                    homeworkfragment0.swipeRefreshLayout.setRefreshing(false);
                }
                break;
            }
            // Task 14: the mixed homework and image list replaces both the fragment's items and
            // the adapter's copy. The empty header shows only when both kinds are absent.
            case 14: {
                ArrayList list = (ArrayList) obj;
                super.onPostExecute(list);
                HomeworkFragment fragment = (HomeworkFragment) acitivityobject;
                fragment.homeworkItems.clear();
                fragment.homeworkItems.addAll(list);
                // The unfiltered copy that the search and page changes restore from.
                ArrayList adapterItems = fragment.adapter.allItems;
                adapterItems.clear();
                adapterItems.addAll(list);
                fragment.adapter.notifyDataSetChanged();
                View view = fragment.rootView.findViewById(R.id.empty_list_item_header);
                if (fragment.homeworkItems.size() > 0) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
                fragment.swipeRefreshLayout.setRefreshing(false);
                break;
            }
            // Task 15: on a File result, records the download, trims old files down to 20 and
            // signals completion. On null, it reports whether parts failed and whether a retry is
            // allowed. With no callback, a null result reports nothing.
            case 15: {
                File file = (File) obj;
                EbookDownloadTask ebookdownloadtask = (EbookDownloadTask) acitivityobject;
                if (file != null) {
                    int bookId = ebookdownloadtask.bookId;
                    String schoolCode = ebookdownloadtask.schoolCode;
                    int userId = ebookdownloadtask.userId;
                    String fileName = file.getName();
                    String filePath = file.getAbsolutePath();
                    long fileSize = file.length();
                    Date update_date = new Date();
                    // A language key with an empty value becomes null, so no Language column is
                    // written, and on an update any column left out of values keeps its stored
                    // value. page_limit follows the same rule.
                    String bookLanguage =
                            (ebookdownloadtask.bookInfo != null
                                    && ebookdownloadtask.bookInfo.has("language")) ?
                                    ebookdownloadtask.bookInfo.optString("language", "").isEmpty() ?
                                            null : ebookdownloadtask.bookInfo.optString("language", "") : null;
                    String pageLimit =
                            (ebookdownloadtask.bookInfo != null
                                    && ebookdownloadtask.bookInfo.has("page_limit")) ?
                                    ebookdownloadtask.bookInfo.optString("page_limit", "").isEmpty() ?
                                            null : ebookdownloadtask.bookInfo.optString("page_limit", "") : null;

                    EbookDownloadStore db = ebookdownloadtask.dbHelper;
                    db.open();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    ContentValues values = new ContentValues();
                    values.put("BookId", Integer.valueOf(bookId));
                    values.put("Title", ebookdownloadtask.title);
                    // The cover URL is derived from the school's API base and the book id; for
                    // example, book 42 gives <base>/books/cover-image/42.
                    values.put("CoverImageUrl", EbookLauncher.getApiBaseUrl(schoolCode) + "/books/cover-image/" + bookId);
                    values.put("FileName", fileName);
                    filePath = filePath == null ? "" : filePath;
                    if (!filePath.isEmpty()) {
                        values.put("FilePath", filePath);
                    }
                    values.put("FileSize", Long.valueOf(fileSize));
                    values.put("LastAccessDate", sdf.format(update_date));
                    values.put("UserID", Integer.valueOf(userId));
                    values.put("SchoolCode", schoolCode);
                    if (bookLanguage != null && !bookLanguage.isEmpty()) {
                        values.put("Language", bookLanguage);
                    }
                    if (pageLimit != null && !pageLimit.isEmpty()) {
                        values.put("PageLimit", pageLimit);
                    }
                    String whereClause = "BookId = ? AND UserID = ? AND SchoolCode = ?";
                    String[] whereArgs = new String[]{String.valueOf(bookId), String.valueOf(userId), schoolCode};
                    // Updates first and inserts only when no row matched the book, user and
                    // school. A repeated download of a book by the same user and school therefore
                    // rewrites its record instead of adding one.
                    if (((SQLiteDatabase) db.database).update("ebook_download_record", values, whereClause, whereArgs) == 0) {
                        ((SQLiteDatabase) db.database).insert("ebook_download_record", null, values);
                    }
                    db.close();
                    ArrayList records = new ArrayList(db.getDownloadedBooks(userId, schoolCode));
                    int size = records.size();
                    // With 23 records, indexes 20, 21 and 22 lose their files, and the first 20
                    // keep them.
                    int i = 20;
                    // only the 20 most recent downloads keep their files on disk
                    if (size > 20) {
                        // Records from index 20 onward, in the order getDownloadedBooks returns
                        // them, lose their file. A record whose getTitle() is null is skipped.
                        for (; i < records.size(); i++) {
                            Announcement calendarEventRecord = (Announcement) records.get(i);
                            calendarEventRecord.getClass();
                            if (calendarEventRecord.getTitle() != null) {
                                File oldFile = new File(calendarEventRecord.getTitle());
                                // FilePath is cleared when the file was deleted or was already
                                // gone. If deletion fails, the record keeps its path.
                                if ((oldFile.exists() ? oldFile.delete() : false) || !oldFile.exists()) {
                                    String[] args = new String[3];
                                    // The update key comes from the record's noticeId, state and
                                    // imageBase, used as book id, user id and school code.
                                    int recordBookId = calendarEventRecord.noticeId;
                                    int recordUserId = calendarEventRecord.state;
                                    String recordSchoolCode = calendarEventRecord.imageBase;
                                    db.open();
                                    ContentValues values_0 = new ContentValues();
                                    values_0.put("FilePath", (String) null);
                                    SQLiteDatabase database = (SQLiteDatabase) db.database;
                                    args[0] = String.valueOf(recordBookId);
                                    args[1] = String.valueOf(recordUserId);
                                    args[2] = recordSchoolCode;
                                    database.update("ebook_download_record", values_0,
                                            "BookId = ? AND UserID = ? AND SchoolCode = ?", args);
                                    db.close();
                                }
                            }
                        }
                    }
                    // Success is signalled to the fragment on its UI thread through
                    // DownloadRunnable, but only while the fragment is attached to an activity.
                    SwitchDispatcher callback = ebookdownloadtask.callback;
                    if (callback != null) {
                        Fragment callbackFragment = (EbookDownloadFragment) callback.target;
                        if (callbackFragment.getActivity() != null) {
                            callbackFragment.getActivity().runOnUiThread(new DownloadRunnable(callback, 6));
                        }
                    }
                } else if (ebookdownloadtask.callback != null) {
                    // hasFailed reflects the parts left in pendingFiles. It is false when the run
                    // ended at the join or encryption step, since those steps follow an empty
                    // pendingFiles.
                    boolean hasFailed = ebookdownloadtask.pendingFiles.size() > 0;
                    boolean allowRetry = ebookdownloadtask.allowRetry;
                    SwitchDispatcher callback = ebookdownloadtask.callback;
                    Fragment callbackFragment = (EbookDownloadFragment) callback.target;
                    if (callbackFragment.getActivity() != null) {
                        callbackFragment.getActivity().runOnUiThread(new ResultRunnable(callback, hasFailed, allowRetry));
                    }
                }
                break;
            }
            // Task 16: the loaded groups replace messages and are then copied into
            // pendingMessages.
            case 16: {
                ArrayList list = (ArrayList) obj;
                super.onPostExecute(list);
                GroupMessageListFragment groupmessagelistfragment_0 = (GroupMessageListFragment) acitivityobject;
                groupmessagelistfragment_0.messages.clear();
                groupmessagelistfragment_0.messages.addAll(list);
                groupmessagelistfragment_0.pendingMessages.clear();
                groupmessagelistfragment_0.pendingMessages.addAll(groupmessagelistfragment_0.messages);
                groupmessagelistfragment_0.adapter.notifyDataSetChanged();
                // When the screen was opened to receive a message, GroupMessageReceiveActivity is
                // started with request code 6, group id -1 and the user's id, reusing an instance
                // already on top. With no groups loaded, receiveMessage stays set and
                // EPOSTaskRunnable is posted to run after two seconds.
                if (groupmessagelistfragment_0.receiveMessage) {
                    groupmessagelistfragment_0.pendingIntent = new Intent(groupmessagelistfragment_0.getActivity(), GroupMessageReceiveActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("appUserInfoID", groupmessagelistfragment_0.userInfo.id);
                    groupmessagelistfragment_0.pendingIntent.putExtra("appGroupMessageID", -1);
                    groupmessagelistfragment_0.pendingIntent.putExtras(bundle);
                    groupmessagelistfragment_0.pendingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    if (groupmessagelistfragment_0.messages.size() > 0) {
                        groupmessagelistfragment_0.receiveMessage = false;
                        groupmessagelistfragment_0.startActivityForResult(groupmessagelistfragment_0.pendingIntent, 6);
                    } else {
                        (new Handler()).postDelayed(new EPOSTaskRunnable(this, 9), 2000L);
                    }
                }
                break;
            }
            // Task 17, after the wait: posts ConnectionTask to the loader's handler only while the
            // loader has a socket, and dismisses the dialog either way.
            case 17: {
                Void result = (Void) obj;
                EndPaymentConfirmDialogFragment endpaymentconfirmdialogfragment = (EndPaymentConfirmDialogFragment) acitivityobject;
                ReprintCardLoader reprintcardloader = (ReprintCardLoader) endpaymentconfirmdialogfragment.loader;
                if ((Socket) reprintcardloader.socket != null) {
                    ((Handler) reprintcardloader.handler).post(new ConnectionTask(reprintcardloader, 1));
                }
                endpaymentconfirmdialogfragment.dismiss();
                break;
            }
            // Task 18: shows the loaded chat and passes the raw message records to
            // requestMissingDownloads. It scrolls to the last item when there is one, and enables
            // the send button only when the chat connection is up.
            case 18: {
                ArrayList list = (ArrayList) obj;
                super.onPostExecute(list);
                MessagingFragment groupmessagechatfragment_0 = (MessagingFragment) acitivityobject;
                groupmessagechatfragment_0.progressBar.setVisibility(View.GONE);
                groupmessagechatfragment_0.messageItems.clear();
                groupmessagechatfragment_0.messageItems.addAll(list);
                groupmessagechatfragment_0.messageAdapter.setItems(groupmessagechatfragment_0.messageItems);
                groupmessagechatfragment_0.messageAdapter.notifyDataSetChanged();
                ArrayList arraylist_1 = new ArrayList();
                for (ChatItemInfo groupmessagechatiteminfo : (ArrayList<ChatItemInfo>) groupmessagechatfragment_0.messageItems) {
                    arraylist_1.add(groupmessagechatiteminfo.message);
                }
                groupmessagechatfragment_0.requestMissingDownloads(arraylist_1);
                if (groupmessagechatfragment_0.messageItems.size() > 0) {
                    groupmessagechatfragment_0.messageRecycler.scrollToPosition(groupmessagechatfragment_0.messageItems.size() - 1);
                    (new Handler(Looper.getMainLooper())).post(new EPOSTaskRunnable(this, 11));
                }
                // Cleared whether or not the list is empty, ending the state that onPreExecute
                // set.
                groupmessagechatfragment_0.hasLoaded = false;
                if (groupmessagechatfragment_0.chatConnection.connected) {
                    groupmessagechatfragment_0.chatBox.setButtonEnabled(true);
                }
                break;
            }
            case 5: {
                super.onPostExecute(obj);
                // The list shows the push's record as entered at once.
                ((ResponseNotedClickListener) ((TaskHolder) ((FragmentCallback) acitivityobject).target).second).owner.notifyDataSetChanged();
                break;
            }
            // Task 19: stops the loading display, then finishes the host activity when the dialog
            // came from the agreement flow, and finally notifies the listener if one is set.
            case 19: {
                super.onPostExecute((Void) obj);
                AddRecordDialogFragment dialogFragment = (AddRecordDialogFragment) acitivityobject;
                dialogFragment.setLoading(false, false);
                if (dialogFragment.fromAgreement) {
                    dialogFragment.getActivity().finish();
                }
                FragmentCallback listener = dialogFragment.listener;
                if (listener != null) {
                    listener.notifyFinished();
                }
                break;
            }
            // Task 20: either result refreshes the sick-record fragment with refresh(false) when
            // that fragment is set.
            case 20: {
                Boolean success = (Boolean) obj;
                super.onPostExecute(success);
                boolean booleanValue = success;
                AgreementErrorHandler errorHandler = (AgreementErrorHandler) acitivityobject;
                if (booleanValue) {
                    RensaTecSickRecordFragment fragment_0 = (RensaTecSickRecordFragment) errorHandler.context.sickRecordFragment;
                    if (fragment_0 != null) {
                        fragment_0.refresh(false);
                    }
                } else {
                    RensaTecSickRecordFragment fragment_0 = (RensaTecSickRecordFragment) errorHandler.context.sickRecordFragment;
                    if (fragment_0 != null) {
                        fragment_0.refresh(false);
                    }
                }
                break;
            }
        }
    }

    /**
     * Runs on the UI thread before the work starts. Task 18 sets hasLoaded first, so the flag
     * stays set for the whole background run; task 16 skips the super call.
     */
    @Override
    public void onPreExecute() {
        switch (taskType) {
            case 16:
                break;
            case 18:
                super.onPreExecute();
                ((MessagingFragment) target).hasLoaded = true;
                break;
            default:
                super.onPreExecute();
                break;
        }
    }

    /**
     * Receives the values given to publishProgress, and only task 15 uses them. It forwards the
     * first Float to the download fragment through ProgressRunnable while the fragment has an
     * activity. This callback already runs on the UI thread, where runOnUiThread runs the runnable
     * at once.
     */
    @Override
    public void onProgressUpdate(Object[] params) {
        switch (taskType) {
            default:
                super.onProgressUpdate(params);
                break;
            case 15:
                Float[] values = (Float[]) params;
                SwitchDispatcher callback = ((EbookDownloadTask) target).callback;
                if (callback != null) {
                    float progress = values[0];
                    Fragment callbackFragment = (EbookDownloadFragment) callback.target;
                    if (callbackFragment.getActivity() != null) {
                        callbackFragment.getActivity().runOnUiThread(new ProgressRunnable(callback, progress));
                    }
                }
                break;
        }
    }
}
