/*
 * Runs one of several background jobs on an AsyncTask, chosen by the integer taskType that each
 * constructor fixes. The jobs are: reloading payment records and outstanding payments for two
 * payment screens, replacing a month of school bus records or all of a student's temperature
 * records in SQLite and reading them back, saving base64 attachments from a JSON reply to disk and
 * recording their paths, and decoding a downsampled bitmap into a cache. doInBackground does the
 * slow work off the main thread and leaves what it loads in the shared result and argument fields.
 * onPostExecute then runs on the main thread and switches on the same taskType to push that data
 * into the owner's lists, adapters and views. The owner field is cast to a different type in each
 * branch, so the constructor used must match the taskType it sets.
 */
package app.epayment;

import com.android.volley.Response;
import app.audio.AudioRecorder;

import app.background.RecordListAdapter;
import app.background.ViewUtils;

import app.cache.BitmapCache;

import app.callback.MultiCallback;

import app.compat.ShapeAppearanceBuilder;

import app.core.GroupMessageDao;
import app.core.LeaveAttendanceDao;

import app.device.RequestFactory;

import app.dispatch3.SwitchDispatcher;

import app.dispatch4.ImageHelper;

import app.groupmessage.ListUpdateCallback;
import app.groupmessage.MediaScanListener;

import app.media.TextBuilder;

import app.model.BusRecord;
import app.model.ReportRecord;
import app.model.MessageGroup;
import app.model.TemperatureRecord;

import app.model2.AppUtils;

import app.net.ToolbarHelper;

import app.temperature.ApplyTemperatureRecordFragment;

import app.util.StringUtils;

import app.ui.TaskHolder;

import com.ralravik.eclass.includes.MyApplication;
import com.google.android.gms.internal.measurement.OutlinedHelpers;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Raw AsyncTask, so parameters and results are plain Objects and each branch casts them itself;
 * whatever doInBackground returns reaches onPostExecute as obj.
 */
public final class MultiPurposeAsyncTask extends AsyncTask
{
    /**
     * Selects the branch in both doInBackground and onPostExecute: 0 and 2 load payment data, 1
     * handles bus records, 3 temperature records, 4 attachments, and every other value, including
     * the 5 set for an ImageView, runs the bitmap decode.
     */
    public final int taskType;
    /**
     * The object the task works for; each branch casts it to the type it expects, such as a
     * PaymentRecordFragment for type 0 or a TaskHolder whose target is a BitmapCache for the
     * default branch.
     */
    public final Object owner;
    /**
     * Shared slot whose meaning depends on the task: loaded records for types 0 to 3, the JSON
     * reply for type 4, and a WeakReference to the target ImageView for the default branch.
     */
    public Object result;
    /**
     * Second shared slot: outstanding payments for types 0 and 2, records waiting to be stored for
     * types 1 and 3, the MessageGroup for type 4, and the decoded file path for the default
     * branch.
     */
    public Object argument;

    /**
     * Type 0 task; both slots start as empty lists and are replaced by the loaded data in
     * doInBackground.
     */
    public MultiPurposeAsyncTask(PaymentRecordFragment paymentRecordFragment)
    {
        this.taskType = 0;
        this.owner = paymentRecordFragment;
        this.result = new ArrayList();
        this.argument = new ArrayList();
    }

    /**
     * Type 2 task for the second payment record screen; same flow as type 0, but it reads through
     * the fragment's settingsHelper and studentId.
     */
    public MultiPurposeAsyncTask(com.ralravik.eclass.paymentByTng.EPaymentRecordFragment listFragment)
    {
        this.taskType = 2;
        this.owner = listFragment;
        this.result = new ArrayList();
        this.argument = new ArrayList();
    }

    /**
     * Default-branch task. The ImageView is held only weakly, so a running decode does not keep a
     * discarded view from being garbage collected; argument is set later to the path passed to
     * execute.
     */
    public MultiPurposeAsyncTask(TaskHolder taskHolder, ImageView imageView)
    {
        this.taskType = 5;
        this.owner = taskHolder;
        this.result = new WeakReference(imageView);
    }

    /**
     * Type 4 task: the JSON reply carries the attachments, and the MessageGroup supplies the group
     * id used to find each attachment's message.
     */
    public MultiPurposeAsyncTask(ShapeAppearanceBuilder shapeAppearanceBuilder, JSONObject jsonObject, MessageGroup messageGroup)
    {
        this.taskType = 4;
        this.owner = shapeAppearanceBuilder;
        this.result = jsonObject;
        this.argument = messageGroup;
    }

    /**
     * Used for types 1 and 3, with the records to save in argument. The listener must be a
     * MultiCallback for type 1 and a SwitchDispatcher for type 3, because those are the casts the
     * branches make; result stays null until doInBackground assigns it.
     */
    public MultiPurposeAsyncTask(Response.Listener responseListener, ArrayList arrayList, int taskType)
    {
        this.taskType = taskType;
        this.owner = responseListener;
        this.argument = arrayList;
    }

    // Doubles single quotes so that text values cannot break out of the SQL literal they are placed in
    private static String escapeSql(String value)
    {
        // Null passes through as null, and a value such as it's becomes it''s, which SQL reads
        // back as a single quote.
        return value == null ? null : value.replace("'", "''");
    }

    // Checks that the given file resolves to a location below the given directory
    private static boolean isInsideDir(File dir, File file)
    {
        try
        {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            // A separator is added before the prefix test so that a sibling such as /x/img2/a.png
            // does not count as inside /x/img. Names containing .. are resolved by
            // getCanonicalPath first, so they are judged by where they actually point.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        }
        catch (IOException e)
        {
            // If either path cannot be resolved, the file counts as outside and the caller skips
            // that attachment.
            return false;
        }
    }

    /**
     * Runs on a worker thread. Only type 4 and the default branch return a value; the other
     * branches return null and leave their data in result and argument for onPostExecute.
     */
    @Override
    public final Object doInBackground(Object[] values)
    {
        switch(this.taskType)
        {
            case 0:
            {
                String[] params = (String[])values;
                PaymentRecordFragment fragment = (PaymentRecordFragment) this.owner;
                // Both queries are keyed by the fragment's appStudentId; the outstanding payments
                // go into argument for the badge update in onPostExecute.
                this.result = fragment.dataStore.getTransactionRecords(fragment.appStudentId);
                this.argument = fragment.dataStore.getOutstandingPayments(fragment.appStudentId);
                return null;
            }
            // Replaces one month of bus records for one student in three steps: delete that
            // month's rows, insert the downloaded rows in a single statement, then read the month
            // back so that result holds rows with their database ids.
            case 1:
            {
                Object[] params = values;
                MultiCallback task = (MultiCallback) this.owner;
                com.ralravik.eclass.eschoolbus.RidingRecordFragment fragment = (com.ralravik.eclass.eschoolbus.RidingRecordFragment) task.target;
                LeaveAttendanceDao leaveAttendanceDao = fragment.requestCache;
                int year = fragment.year;
                int month = fragment.month;
                int studentId = fragment.studentId;
                String key = leaveAttendanceDao.aesKey;
                leaveAttendanceDao.openDatabase();
                String monthText = "" + month;
                // Months below 10 are zero-padded so the LIKE pattern matches stored dates; for
                // year Y, month 3 gives the pattern Y-03-% and month 11 gives Y-11-%.
                String deleteQuery = "DELETE FROM school_bus_record WHERE Date LIKE '" + year + "-"
                        + (month < 10 ? OutlinedHelpers.prefixed(month, "0") : monthText) + "-%' AND AppStudentID = " + studentId;
                // The delete runs even when no new records arrived, so an empty download clears
                // the month and result becomes an empty list.
                leaveAttendanceDao.database.execSQL(deleteQuery);
                LeaveAttendanceDao.releaseConnection();
                ArrayList<BusRecord> busRecords = (ArrayList) this.argument;
                if (busRecords.size() > 0)
                {
                    com.ralravik.eclass.eschoolbus.RidingRecordFragment f = (com.ralravik.eclass.eschoolbus.RidingRecordFragment) task.target;
                    LeaveAttendanceDao leaveAttendanceDao2 = f.requestCache;
                    String key2 = leaveAttendanceDao2.aesKey;
                    leaveAttendanceDao2.openDatabase();
                    Iterator<BusRecord> it = busRecords.iterator();
                    long size = busRecords.size();
                    // Each loop pass rebuilds insertQuery as the previous text plus one more
                    // parenthesised row, so after the loop it holds a single multi-row INSERT.
                    String insertQuery = "INSERT INTO school_bus_record(Date, AttendArriveTime, AttendTakeTime, LeaveArriveTime, LeaveTakeTime, AttendReason, AttendRidingLocation, AttendSchoolBusLine, LeaveReason, LeaveRidingLocation, LeaveSchoolBusLine, AttendStatus, LeaveStatus, RecordStatus, AppStudentID) VALUES";
                    long index = 0;
                    while (it.hasNext()) {
                        BusRecord entry = (BusRecord) it.next();
                        index++;
                        // Text columns are wrapped in single quotes. The four time values are
                        // appended without escaping, and StringBuilder writes a null one as the
                        // text null.
                        StringBuilder builder = TextBuilder.builderOf(insertQuery, "('");
                        builder.append(entry.date);
                        builder.append("','");
                        builder.append(entry.attendArriveTime);
                        builder.append("','");
                        builder.append(entry.attendTakeTime);
                        builder.append("','");
                        builder.append(entry.leaveArriveTime);
                        builder.append("','");
                        builder.append(entry.leaveTakeTime);
                        builder.append("','");
                        // Free text fields go through escapeSql before they are quoted.
                        ToolbarHelper.appendWithSuffix(builder, escapeSql(entry.attendReason), "','");
                        ToolbarHelper.appendWithSuffix(builder, escapeSql(entry.attendRidingLocation), "','");
                        ToolbarHelper.appendWithSuffix(builder, escapeSql(entry.attendSchoolBusLine), "','");
                        ToolbarHelper.appendWithSuffix(builder, escapeSql(entry.leaveReason), "','");
                        ToolbarHelper.appendWithSuffix(builder, escapeSql(entry.leaveRidingLocation), "','");
                        // This last quoted field ends with ', because the three status columns and
                        // the student id that follow are written as bare numbers.
                        ToolbarHelper.appendWithSuffix(builder, escapeSql(entry.leaveSchoolBusLine), "',");
                        insertQuery = ViewUtils.appendIntAndString(builder.append(entry.attendStatus).append(",").append(entry.leaveStatus).append(",").append(entry.recordStatus)
                                .append(","), entry.appStudentId, ")");
                        // A comma separates rows but is not added after the last one; with three
                        // records, rows one and two are followed by a comma and row three is not.
                        if (index < size) {
                            insertQuery = StringUtils.concat(insertQuery, ",");
                        }
                    }

                    if (size > 0) {
                        leaveAttendanceDao2.database.execSQL(insertQuery);
                    }

                    LeaveAttendanceDao.releaseConnection();
                    LeaveAttendanceDao leaveAttendanceDao3 = f.requestCache;
                    int year2 = f.year;
                    int month2 = f.month;
                    int studentId2 = f.studentId;

                    String monthText2 = "" + month2;
                    String paddedMonth = month2 < 10 ? OutlinedHelpers.prefixed(month2, "0") : monthText2;
                    leaveAttendanceDao3.openDatabase();
                    ArrayList busRecordList = new ArrayList();
                    // Reads back only the year, month and student that were just replaced, ordered
                    // by Date ascending so the list runs from the start of the month.
                    String query = ViewUtils.appendIntAndString(new StringBuilder("select * from school_bus_record WHERE Date LIKE '")
                            .append(year2).append("-").append(paddedMonth).append("-%' AND AppStudentID = "), studentId2, " ORDER BY Date ASC;");

                    Cursor cursor = leaveAttendanceDao3.database.rawQuery(query, null);

                    if (cursor.moveToFirst())
                    {
                        do
                        {
                            int appSchoolBusRecordId = cursor.getInt(cursor.getColumnIndex("AppSchoolBusRecordID"));
                            String dateString = ToolbarHelper.getStringColumn(cursor,"Date");
                            // Each timestamp stays null unless its text parses successfully.
                            Timestamp dateTime = null;
                            String attendArriveTimeStr = cursor.getString(cursor.getColumnIndex("AttendArriveTime"));
                            Timestamp attendArriveTime = null;
                            String attendTakeTimeStr = cursor.getString(cursor.getColumnIndex("AttendTakeTime"));
                            Timestamp attendTakeTime = null;
                            String leaveArriveTimeStr = cursor.getString(cursor.getColumnIndex("LeaveArriveTime"));
                            Timestamp leaveArriveTime = null;
                            String leaveTakeTimeStr = cursor.getString(cursor.getColumnIndex("LeaveTakeTime"));
                            Timestamp leaveTakeTime = null;
                            String attendReason = ToolbarHelper.getStringColumn(cursor,"AttendReason");
                            String attendRidingLocation = ToolbarHelper.getStringColumn(cursor,"AttendRidingLocation");
                            String attendSchoolBusLine = ToolbarHelper.getStringColumn(cursor,"AttendSchoolBusLine");
                            String leaveReason = ToolbarHelper.getStringColumn(cursor,"LeaveReason");
                            String leaveRidingLocation = ToolbarHelper.getStringColumn(cursor,"LeaveRidingLocation");
                            String leaveSchoolBusLine = ToolbarHelper.getStringColumn(cursor,"LeaveSchoolBusLine");
                            int attendStatus = 0;
                            int leaveStatus = 0;
                            int recordStatus = 0;
                            // Stored dates and times are expected in the form yyyy-MM-dd HH:mm:ss;
                            // a Date value without a time part does not match this pattern and
                            // raises a parse error.
                            java.text.DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date date = new Date();

                            try
                            {
                                // The three status columns are read before any parsing, so they
                                // keep their values even if a later parse throws.
                                attendStatus = cursor.getInt(cursor.getColumnIndex("AttendStatus"));
                                leaveStatus = cursor.getInt(cursor.getColumnIndex("LeaveStatus"));
                                recordStatus = cursor.getInt(cursor.getColumnIndex("RecordStatus"));
                                dateTime = new Timestamp(df.parse(dateString).getTime());
                                // The literal text null is skipped as well as SQL NULL, because a
                                // null time appended during the insert is stored as that text.
                                if (attendArriveTimeStr != null && !attendArriveTimeStr.equals("null"))
                                {
                                    attendArriveTime = new Timestamp(df.parse(attendArriveTimeStr).getTime());
                                }

                                if (attendTakeTimeStr != null && !attendTakeTimeStr.equals("null"))
                                {
                                    attendTakeTime = new Timestamp(df.parse(attendTakeTimeStr).getTime());
                                }

                                if (leaveArriveTimeStr != null && !leaveArriveTimeStr.equals("null"))
                                {
                                    leaveArriveTime = new Timestamp(df.parse(leaveArriveTimeStr).getTime());
                                }

                                if (leaveTakeTimeStr != null && !leaveTakeTimeStr.equals("null"))
                                {
                                    leaveTakeTime = new Timestamp(df.parse(leaveTakeTimeStr).getTime());
                                }
                            }
                            catch (Exception e)
                            {
                                // A parse failure stops the remaining parses for this row only.
                                // The record is still added with whatever fields were set, and
                                // later rows are read normally.
                                e.printStackTrace();
                            }

                            // The student id comes from the fragment rather than the row, which
                            // matches because the WHERE clause restricted AppStudentID to that
                            // same value.
                            busRecordList.add(new BusRecord(studentId2,appSchoolBusRecordId, dateTime, attendArriveTime, attendTakeTime, leaveArriveTime, leaveTakeTime, attendReason, attendRidingLocation, attendSchoolBusLine, leaveReason, leaveRidingLocation, leaveSchoolBusLine, attendStatus, leaveStatus, recordStatus));
                        } while (cursor.moveToNext());
                    }

                    // The cursor is closed and the connection released before result is published.
                    cursor.close();
                    LeaveAttendanceDao.releaseConnection();
                    this.result = busRecordList;
                }
                else this.result = new ArrayList();
                return null;
            }
            case 2:
            {
                String[] params = (String[])values;
                com.ralravik.eclass.paymentByTng.EPaymentRecordFragment fragment = (com.ralravik.eclass.paymentByTng.EPaymentRecordFragment)this.owner;
                // Same pair of loads as type 0, keyed by studentId; outstanding payments go into
                // argument for updateCounter.
                this.result = fragment.settingsHelper.getTransactionRecords(fragment.studentId);
                this.argument = fragment.settingsHelper.getOutstandingPayments(fragment.studentId);
                return null;
            }
            // Replaces every temperature record of the student, not just one month: delete all
            // rows for AppStudentID, insert the downloaded rows, then reload them through
            // getTemperatureRecords.
            case 3:
            {
                SwitchDispatcher data = (SwitchDispatcher) this.owner;
                ApplyTemperatureRecordFragment fragment = (ApplyTemperatureRecordFragment) data.target;
                GroupMessageDao groupMessageDao = fragment.recordDatabase;
                int studentId = fragment.studentId;
                String key = groupMessageDao.aesKey;
                // Opens the connection through the shared app.core.TaskHolder instance and closes
                // it the same way; the insert phase below reopens it.
                groupMessageDao.database = app.core.TaskHolder.getInstance().openDatabase();
                groupMessageDao.database.execSQL(OutlinedHelpers.prefixed(studentId, "DELETE FROM temperature_record WHERE AppStudentID="));
                app.core.TaskHolder.getInstance().closeDatabase();
                ArrayList<TemperatureRecord> items = (ArrayList) this.argument;
                if (items.size() > 0)
                {
                    ApplyTemperatureRecordFragment f = (ApplyTemperatureRecordFragment) data.target;
                    GroupMessageDao groupMessageDao2 = f.recordDatabase;
                    String key2 = groupMessageDao2.aesKey;
                    groupMessageDao2.database = app.core.TaskHolder.getInstance().openDatabase();
                    Iterator<TemperatureRecord> it = items.iterator();
                    long size = items.size();
                    String insertQuery = "INSERT INTO temperature_record(AppTemperatureRecordID, AppStudentID, RecordID, Date, Time, TemperatureValue, CanEdit, HealthCodeRecordID, HealthCodeCanEdit, RapidStatus) VALUES";
                    long index = 0;
                    while (it.hasNext()) {
                        TemperatureRecord entry = (TemperatureRecord) it.next();
                        index++;
                        int recordId = entry.appTemperatureRecordId;
                        // An id of 0 is written as an unquoted null, so the column gets SQL NULL;
                        // an id of 17 is written as 17.
                        String recordIdText = recordId != 0 ? String.valueOf(recordId) : "null";
                        StringBuilder builder = new StringBuilder();
                        builder.append(insertQuery);
                        builder.append("(");
                        builder.append(recordIdText);
                        builder.append(",");
                        builder.append(entry.appStudentId);
                        builder.append(",");
                        builder.append(entry.recordId);
                        builder.append(",'");
                        // Date, time and temperature text are escaped and quoted. canEdit,
                        // healthCodeRecordId, healthCodeCanEdit and rapidStatus are also written
                        // inside quotes.
                        ToolbarHelper.appendWithSuffix(builder, escapeSql(entry.date), "','");
                        ToolbarHelper.appendWithSuffix(builder, escapeSql(entry.time), "','");
                        ToolbarHelper.appendWithSuffix(builder, escapeSql(entry.temperatureValue), "','");
                        insertQuery = ViewUtils.appendIntAndString(builder.append(entry.canEdit).append("','").append(entry.healthCodeRecordId).append("','").append(entry.healthCodeCanEdit)
                                .append("','"), entry.rapidStatus, "')");
                        // Same row separator rule as the bus records: a comma after every row
                        // except the last.
                        if (index < size) {
                            insertQuery = StringUtils.concat(insertQuery, ",");
                        }
                    }

                    if (size > 0) {
                        groupMessageDao2.database.execSQL(insertQuery);
                    }

                    app.core.TaskHolder.getInstance().closeDatabase();
                    // The rows are reloaded rather than reusing items, so result reflects what the
                    // table now holds for that student.
                    this.result = f.recordDatabase.getTemperatureRecords(f.studentId);
                }
                else this.result = new ArrayList();

                return null;
            }
            // Saves every attachment in the reply's MethodResult.AttachmentAry object. Each key is
            // a group message id, and each value holds base64 FileData, FileExt and FileName.
            case 4:
            {
                Object[] params = values;
                ShapeAppearanceBuilder builder = (ShapeAppearanceBuilder)this.owner;

                try
                {
                    JSONObject attachments = ((JSONObject)this.result).getJSONObject("MethodResult").getJSONObject("AttachmentAry");
                    Iterator<String> keys = attachments.keys();
                    MyApplication myApplication = (MyApplication)builder.bottomLeftCornerSize;
                    GroupMessageDao msgDao = (GroupMessageDao)builder.topRightCornerSize;
                    // The three target folders are resolved once, before the loop.
                    File imageDir = ImageHelper.getHiddenImageDir(myApplication);
                    File audioDir = AudioRecorder.getOutputDir(myApplication);
                    File documentDir = RequestFactory.getDocumentDir(myApplication);
                    // Only image paths are collected, so only saved images are passed to the media
                    // scanner.
                    ArrayList scanPaths = new ArrayList();
                    while (keys.hasNext())
                    {
                        String attachmentKey = keys.next();
                        JSONObject attachment;
                        try
                        {
                            attachment = attachments.getJSONObject(attachmentKey);
                        }
                        catch (JSONException jsonException)
                        {
                            String logTag = MyApplication.logTag;
                            // An entry that is not a JSON object is skipped instead of ending the
                            // whole loop.
                            attachment = null;
                        }

                        if (attachment == null)
                        {
                            continue;
                        }

                        try
                        {
                            String fileData = attachment.getString("FileData");
                            String fileExt = attachment.getString("FileExt");
                            String fileName = attachment.getString("FileName");
                            String logTag = MyApplication.logTag;

                            Boolean isSupported = Boolean.TRUE;
                            String fileType;
                            Bitmap.CompressFormat format;

                            // The extension decides the kind of file. .png, .jpg and .jpeg are
                            // images with the matching compress format, .m4a is audio, the listed
                            // office and PDF types are documents, and anything else is marked
                            // unsupported and skipped. Comparisons ignore case, so .PNG counts as
                            // .png.
                            if (fileExt.equalsIgnoreCase(".png"))
                            {
                                format = Bitmap.CompressFormat.PNG;
                                fileType = "I";
                            }
                            else if (!fileExt.equalsIgnoreCase(".jpg") && !fileExt.equalsIgnoreCase(".jpeg"))
                            {
                                if (fileExt.equalsIgnoreCase(".m4a"))
                                {
                                    format = null;
                                    fileType = "A";
                                }
                                else if (!fileExt.equalsIgnoreCase(".doc") && !fileExt.equalsIgnoreCase(".docx") && !fileExt.equalsIgnoreCase(".xls") && !fileExt.equalsIgnoreCase(".xlsx") && !fileExt.equalsIgnoreCase(".ppt") && !fileExt.equalsIgnoreCase(".pptx") && !fileExt.equalsIgnoreCase(".pdf"))
                                {
                                    isSupported = Boolean.FALSE;
                                    format = null;
                                    fileType = "T";
                                }
                                else
                                {
                                    format = null;
                                    fileType = "F";
                                }
                            }
                            else
                            {
                                format = Bitmap.CompressFormat.JPEG;
                                fileType = "I";
                            }

                            if (!isSupported)
                            {
                                continue;
                            }

                            // Images go to the hidden image folder, audio to the recorder's output
                            // folder, and documents to the document folder.
                            File targetDir = fileType.equals("I") ? imageDir : (fileType.equals("A") ? audioDir : documentDir);
                            // The containment check tests the name as it will begin on disk:
                            // documents get an underscore in place of the extension, while the
                            // others keep name plus extension. If FileName leads out of the
                            // folder, the entry is skipped before any database or file work.
                            String targetName = fileType.equals("F") ? fileName + "_" : fileName + fileExt;
                            if (!isInsideDir(targetDir, new File(targetDir.getAbsolutePath() + "/" + targetName)))
                            {
                                continue;
                            }

                            String key = msgDao.aesKey;
                            // Each attachment gets its own open and transaction, which are ended
                            // and released after its path is stored.
                            msgDao.openDatabase();
                            msgDao.beginTransaction2();
                            // The key is parsed as an int and looked up as a message id within the
                            // task's MessageGroup.
                            ReportRecord message = msgDao.getMessageByGroupAndId(((MessageGroup)this.argument).id, Integer.parseInt(attachmentKey));
                            // Messages with flags 1 or 2 (deleted) are left untouched
                            if (message != null && message.flags != 1 && message.flags != 2)
                            {
                                String filePath;
                                if (fileType.equals("I"))
                                {
                                    filePath = imageDir.getAbsolutePath() + "/" + fileName + fileExt;
                                    scanPaths.add(filePath);
                                    // An existing file at the same path is kept as it is and only
                                    // the stored path is refreshed, so running the task again does
                                    // not rewrite image files.
                                    if (!new File(filePath).exists())
                                    {
                                        FileOutputStream outStream = null;
                                        try
                                        {
                                            outStream = new FileOutputStream(filePath);
                                            // Images are decoded into a Bitmap and re-encoded at
                                            // quality 100 in the chosen format instead of being
                                            // written as raw bytes; flag 0 is Base64.DEFAULT.
                                            byte[] imageBytes = Base64.decode(fileData, 0);
                                            BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length).compress(format, 100, outStream);
                                        }
                                        catch (Exception error)
                                        {
                                            // A decode or write failure is printed, and the method
                                            // still goes on to record the path below.
                                            error.printStackTrace();
                                        }
                                        finally
                                        {
                                            if (outStream != null)
                                            {
                                                try
                                                {
                                                    outStream.close();
                                                }
                                                catch (Exception closeError)
                                                {
                                                    closeError.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }
                                else if (fileType.equals("A"))
                                {
                                    filePath = audioDir.getAbsolutePath() + "/" + fileName + fileExt;
                                    if (!new File(filePath).exists())
                                    {
                                        try
                                        {
                                            // Audio bytes are written to the file exactly as
                                            // decoded, with no re-encoding.
                                            byte[] audioBytes = Base64.decode(fileData, 0);
                                            File audioFile = new File(filePath);
                                            try
                                            {
                                                FileOutputStream outStream = new FileOutputStream(audioFile);
                                                try
                                                {
                                                    outStream.write(audioBytes);
                                                }
                                                finally
                                                {
                                                    outStream.close();
                                                }
                                            }
                                            catch (FileNotFoundException notFound)
                                            {
                                                notFound.printStackTrace();
                                            }
                                            catch (IOException ioException)
                                            {
                                                ioException.printStackTrace();
                                            }
                                        }
                                        catch (Exception error)
                                        {
                                            error.printStackTrace();
                                        }
                                    }
                                }
                                else if (fileType.equals("F"))
                                {
                                    // Document files are named FileName, then an underscore, then
                                    // the message's label; the extension is not part of the name.
                                    filePath = documentDir.getAbsolutePath() + "/" + fileName + "_" + message.label;
                                    if (!new File(filePath).exists())
                                    {
                                        try
                                        {
                                            byte[] documentBytes = Base64.decode(fileData, 0);
                                            File documentFile = new File(filePath);
                                            try
                                            {
                                                FileOutputStream outStream = new FileOutputStream(documentFile);
                                                try
                                                {
                                                    outStream.write(documentBytes);
                                                }
                                                finally
                                                {
                                                    outStream.close();
                                                }
                                            }
                                            catch (FileNotFoundException notFound)
                                            {
                                                notFound.printStackTrace();
                                            }
                                            catch (IOException ioException)
                                            {
                                                ioException.printStackTrace();
                                            }
                                        }
                                        catch (Exception error)
                                        {
                                            error.printStackTrace();
                                        }
                                    }
                                }
                                else
                                {
                                    filePath = "";
                                }

                                // Keeps one attachment row per message: insert one when no path is
                                // stored yet, otherwise overwrite the stored path.
                                if (msgDao.getAttachmentPath(message.id) == null)
                                {
                                    int groupMessageId = message.id;
                                    msgDao.openDatabase();
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("FilePath", filePath);
                                    contentValues.put("AppGroupMessageID", Integer.valueOf(groupMessageId));
                                    msgDao.database.insertOrThrow("group_message_attachment", null, contentValues);
                                    GroupMessageDao.release();
                                }
                                else
                                {
                                    msgDao.updateAttachmentPath(message.id, filePath);
                                }
                            }

                            // Commits the per-attachment transaction. This also runs when the
                            // message was missing or flagged, so those entries end their
                            // transaction without changes.
                            msgDao.markTransactionSuccessful();
                            msgDao.endTransaction();
                            GroupMessageDao.release();
                        }
                        catch (JSONException jsonException)
                        {
                            jsonException.printStackTrace();
                        }
                    }

                    String[] paths = new String[scanPaths.size()];
                    for (int i = 0; i < scanPaths.size(); i++)
                    {
                        paths[i] = (String) scanPaths.get(i);
                    }
                    // Only image files are announced to the media scanner; the scan runs
                    // asynchronously and reports to a MediaScanListener.
                    MediaScannerConnection.scanFile(myApplication, paths, null, new MediaScanListener(0));
                    // TRUE means the attachment object was read, even if single entries were
                    // skipped along the way; FALSE comes only when MethodResult or AttachmentAry
                    // cannot be read.
                    return Boolean.TRUE;
                }
                catch (JSONException jsonException1)
                {
                    jsonException1.printStackTrace();
                    return Boolean.FALSE;
                }
            }
            default:
            {
                // Decodes the file at values[0] at a reduced size and caches it under its path.
                String path = (String) values[0];
                this.argument = path;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This first decode only reads the dimensions into options, without allocating
                // pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                int widthFactor = options.outWidth / 200;
                int heightFactor = options.outHeight / 200;
                // The sample size is the smaller of width/200 and height/200, so the shorter side
                // stays at about 200 pixels or more. A 1000 by 600 image gives 5 and 3, so 3,
                // which the decoder may round down to a power of two, here 2. Images below 200 on
                // either side give 0, which BitmapFactory treats as no subsampling.
                int scale = Math.min(widthFactor, heightFactor);
                options.inJustDecodeBounds = false;
                options.inSampleSize = scale;
                options.inPurgeable = true;
                Bitmap decodeFile = BitmapFactory.decodeFile(path, options);
                if (decodeFile != null)
                {
                    String cacheKey = (String)this.argument;
                    TaskHolder task = (TaskHolder)this.owner;
                    // An existing cache entry for the same path is kept, but the freshly decoded
                    // bitmap is still returned for display.
                    if ((Bitmap)((BitmapCache)task.target).get(cacheKey) == null)
                    {
                        ((BitmapCache)task.target).put(cacheKey, decodeFile);
                    }
                }

                // Null when the file could not be decoded; onPostExecute then leaves the view
                // untouched.
                return decodeFile;
            }
        }
    }

    @Override
    public final void onPostExecute(Object obj)
    {
        Bitmap bitmap;
        switch (this.taskType)
        {
            case 0:
                String paymentResult = (String) obj;
                PaymentRecordFragment fragment = (PaymentRecordFragment) this.owner;
                // The fragment's list is cleared and refilled in place, so the adapter bound to it
                // sees the new rows after notifyDataSetChanged.
                fragment.records.clear();
                fragment.records.addAll((ArrayList) this.result);
                fragment.adapter.notifyDataSetChanged();
                // The balance comes from shared preferences under EPaymentBalance plus the student
                // id: id 42 reads EPaymentBalance42, and $0.00 is shown if that key is absent.
                EPaymentFragment.balanceText.setText(new StringBuilder().append("$").append(EPaymentFragment.prefs.getString( "EPaymentBalance" + fragment.appStudentId, "0.00")).toString());
                PaymentRecordFragment.updateBadge(fragment,(ArrayList)this.argument);
                PaymentRecordFragment.updateFooter(fragment);
                return;

            case 1:
                // obj is null here because this branch's doInBackground returns null; AsyncTask's
                // own onPostExecute does nothing.
                super.onPostExecute((String)obj);
                MultiCallback task = (MultiCallback) this.owner;
                ((com.ralravik.eclass.eschoolbus.RidingRecordFragment) task.target).items.clear();
                com.ralravik.eclass.eschoolbus.RidingRecordFragment fragment2 = (com.ralravik.eclass.eschoolbus.RidingRecordFragment) task.target;
                fragment2.items.addAll((ArrayList) this.result);
                // Finds the first record dated today, comparing only the yyyy-MM-dd part, and
                // makes its index the position to scroll to. If none matches, pageNumber keeps its
                // previous value.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date  date = new Date();
                int i;
                for (i = 0; i < fragment2.items.size(); i++)
                {
                    if (dateFormat.format(((BusRecord) fragment2.items.get(i)).date).equals(dateFormat.format(date)))
                    {
                        fragment2.pageNumber = i;
                        break;
                    }
                }

                fragment2.adapter.notifyDataSetChanged();
                com.ralravik.eclass.eschoolbus.RidingRecordFragment.updateEmptyState(fragment2);
                LinearLayoutManager linearLayoutManager = fragment2.layoutManager;
                // The layout manager may not exist yet, in which case no scroll happens.
                if (linearLayoutManager != null)
                {
                    linearLayoutManager.scrollToPositionWithOffset(fragment2.pageNumber, 0);
                }
                return;

            case 2:
                String tngPaymentResult = (String) obj;
                com.ralravik.eclass.paymentByTng.EPaymentRecordFragment fragment4 = (com.ralravik.eclass.paymentByTng.EPaymentRecordFragment) this.owner;
                fragment4.records.clear();
                fragment4.records.addAll((ArrayList) this.result);
                fragment4.adapter.notifyDataSetChanged();
                // Besides records, the adapter's allItems list is refilled with the same rows, so
                // both lists hold the same records after a reload.
                RecordListAdapter recordAdapter = fragment4.adapter;
                ArrayList records = fragment4.records;
                ArrayList adapterRecords = recordAdapter.allItems;
                adapterRecords.clear();
                adapterRecords.addAll(records);
                com.ralravik.eclass.paymentByTng.EPaymentFragment.balanceView.setText("$"
                        + com.ralravik.eclass.paymentByTng.EPaymentFragment.prefs.getString("EPaymentBalance" + fragment4.studentId, "0.00"));
                // argument holds the outstanding payments loaded in doInBackground, which
                // updateCounter receives together with the fragment.
                com.ralravik.eclass.paymentByTng.EPaymentRecordFragment.updateCounter(fragment4, (ArrayList) this.argument);
                com.ralravik.eclass.paymentByTng.EPaymentRecordFragment.updateFooter(fragment4);
                return;

            case 3:
                // The menu item is first made visible and then hidden below if the record for the
                // calendar's selected day already holds the data that the enabled checks look for.
                super.onPostExecute((String)obj);
                SwitchDispatcher data = (SwitchDispatcher) this.owner;
                ((ApplyTemperatureRecordFragment) data.target).records.clear();
                ApplyTemperatureRecordFragment fragment3 = (ApplyTemperatureRecordFragment) data.target;
                fragment3.records.addAll((ArrayList) this.result);
                fragment3.adapter.notifyDataSetChanged();
                fragment3.newApplyMenuItem.setVisible(true);
                Iterator<TemperatureRecord> it = fragment3.records.iterator();
                // The date string is built from the fragment's calendar and compared as text with
                // each record's date field.
                String dateToCompare = AppUtils.formatDate(fragment3.calendar.get(Calendar.YEAR), fragment3.calendar.get(Calendar.MONTH), fragment3.calendar.get(Calendar.DATE));
                while (it.hasNext())
                {
                    TemperatureRecord body = it.next();
                    if (!dateToCompare.equals(body.date))
                    {
                        continue;
                    }

                    // Only the first record of the selected day decides whether a new application is allowed
                    if (fragment3.macauHealthCode)
                    {
                        if (fragment3.hasBodyTemperature)
                        {
                            if ((!body.temperatureValue.equals("0.0") && !body.temperatureValue.equals("")) || body.healthCodeRecordId != 0)
                            {
                                fragment3.newApplyMenuItem.setVisible(false);
                            }
                        }
                        else if (body.healthCodeRecordId != 0)
                        {
                            fragment3.newApplyMenuItem.setVisible(false);
                        }
                    }
                    else if (fragment3.hasRapidAntigenTest)
                    {
                        if (fragment3.hasBodyTemperature)
                        {
                            if ((!body.temperatureValue.equals("0.0") && !body.temperatureValue.equals("")) || body.healthCodeRecordId != 0)
                            {
                                fragment3.newApplyMenuItem.setVisible(false);
                            }
                        }
                        else if (body.healthCodeRecordId != 0)
                        {
                            fragment3.newApplyMenuItem.setVisible(false);
                        }
                    }
                    else if (!body.temperatureValue.equals("0.0") && !body.temperatureValue.equals(""))
                    {
                        fragment3.newApplyMenuItem.setVisible(false);
                    }

                    // Stops after the first matching record, whether or not it hid the item.
                    break;
                }

                // Footer and headers are refreshed after the list and menu item, so they reflect
                // the reloaded records.
                fragment3.updateFooter();
                ApplyTemperatureRecordFragment.updateHeaders(fragment3);
                return;

            case 4:
                // The Boolean from doInBackground picks the callback: onUpdated once the
                // attachment list was processed, onFailed when the JSON lacked it.
                Boolean success = (Boolean)obj;
                super.onPostExecute(success);
                boolean tar = success;
                ShapeAppearanceBuilder shapeBuilder = (ShapeAppearanceBuilder) this.owner;

                if (tar) {
                    ((ListUpdateCallback) shapeBuilder.topRightCorner).onUpdated();
                } else {
                    ((ListUpdateCallback) shapeBuilder.topRightCorner).onFailed();
                }
                return;

            default:
                // Sets the bitmap only if one was decoded and the ImageView has not been collected
                // since the task started.
                bitmap = (Bitmap)obj;
                Reference imageViewReference = (WeakReference)this.result;
                if (imageViewReference != null && bitmap != null)
                {
                    ImageView imageView = (ImageView)imageViewReference.get();
                    if (imageView != null)
                    {
                        imageView.setImageBitmap(bitmap);
                    }
                }
                return;
        }
    }
}
