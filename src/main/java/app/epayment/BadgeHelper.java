/*
 * Computes the counts shown on the app's badges and posts a few network requests for settings and
 * submissions. Every field is typed Object and holds different things depending on the
 * constructor. The first constructor fills what the badge getters, storeRecords and the two
 * settings requests cast, and the second fills what submitRecord casts. broadcastBadges gathers
 * the push-message count and the four getter results into one local broadcast. Each getter reads a
 * database or the preferences file on the calling thread and shows counts above 99 as "99+".
 */
package app.epayment;

import com.android.volley.toolbox.JsonObjectRequest;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.model.AccountInfo;
import app.model.BilingualItem;
import app.model.LocalizedOption;
import app.model.NoticeDetail;
import app.model.SchoolInfo;
import app.model.Survey;
import app.model.TeacherComment;

import app.model2.AppUtils;

import app.core.EClassDatabase;
import app.core.PushMessageDb;
import app.core.SurveyDao;

import app.data.AppDataHelper;
import app.dispatch4.ImageHelper;
import app.dispatch4.JsonModelParser;

import app.groupmessage.DisagreeListener;
import app.rensatec.AgreementCallback;
import app.rensatec.AgreementResponseHandler;
import app.audio.AudioPlayer;
import app.net.ToolbarHelper;
import app.request.EClassRequestBuilder;
import app.store.CompositeHandler;
import app.store.SqliteStore;
import app.ui.TaskHolder;

import com.android.volley.DefaultRetryPolicy;
import com.ralravik.eclass.includes.MyApplication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BadgeHelper
{

    /**
     * Each method casts these fields to the types that one constructor stores, so an instance must
     * come from the constructor that matches the methods it will call.
     */
    public Object context;
    public Object database;
    public Object db;
    public Object sqlHelper;
    public Object mailStore;
    public Object noticeStore;
    public Object account;
    public Object accountStore;
    public Object school;
    public Object schoolInfo;
    public Object student;
    public Object currentStudent;
    public Object option;
    public Object session;

    /**
     * Layout for the badge getters, storeRecords, requestMuteTime, requestPushSettings and
     * broadcastBadges: context holds the application, and session holds the LocalizedOption rather
     * than a session string.
     */
    public BadgeHelper(AccountInfo accountinfo, SchoolInfo schoolinfo, BilingualItem bilingualitem, LocalizedOption localizedoption, MyApplication myapplication)
    {
        context = myapplication;
        String s = myapplication.getAesKey();
        database = new AppDataHelper(s);
        noticeStore = new PushMessageDb(myapplication, 3);
        sqlHelper = new AppDataHelper(myapplication);
        mailStore = new PushMessageDb(myapplication);
        student = new SurveyDao(myapplication, 0);
        option = new DisagreeListener(myapplication);
        accountStore = new EClassDatabase(myapplication);
        schoolInfo = new EClassRequestBuilder();
        db = new JsonModelParser(12);
        account = accountinfo;
        school = schoolinfo;
        currentStudent = bilingualitem;
        session = localizedoption;
    }

    /**
     * Layout read by submitRecord: mailStore holds the application, db holds the key-built
     * AppDataHelper that encrypts the body, student and option hold the item and the option,
     * schoolInfo holds the target school, and session holds the account's session id string.
     */
    public BadgeHelper(MyApplication myapplication, AccountInfo accountinfo, SchoolInfo schoolinfo, LocalizedOption localizedoption, BilingualItem bilingualitem)
    {
        mailStore = myapplication;
        String s = myapplication.getAesKey();
        db = new AppDataHelper(s);
        account = new PushMessageDb(myapplication, 2);
        school = new JsonModelParser(12);
        currentStudent = new EClassRequestBuilder();
        schoolInfo = schoolinfo;
        option = localizedoption;
        student = bilingualitem;
        session = MyApplication.getSessionId(accountinfo.appAccountId, myapplication);
    }

    /**
     * Leaves every field null, and the methods dereference their fields, so the fields must be
     * assigned first.
     */
    public BadgeHelper()
    {
    }

    /**
     * Parses a notification array for the account's id and school code through
     * JsonModelParser.getNotifications, which also receives the notice and account stores, and
     * inserts any resulting messages into the notice store.
     */
    public static void storeRecords(BadgeHelper badgehelper, JSONArray jsonarray, String s)
    {
        AccountInfo accountinfo = (AccountInfo)badgehelper.account;
        int i = accountinfo.appAccountId;
        String key = accountinfo.schoolCode;
        EClassDatabase eclassdatabase = (EClassDatabase)badgehelper.accountStore;
        PushMessageDb pushmessagedb = (PushMessageDb)badgehelper.noticeStore;
        ArrayList arraylist = ((JsonModelParser)badgehelper.db).getNotifications(i, key, jsonarray, pushmessagedb, eclassdatabase);
        if (!arraylist.isEmpty())
        {
            ((PushMessageDb)badgehelper.noticeStore).insertMessages(arraylist);
        }
        // The current local time, formatted yyyy-MM-dd HH:mm:ss with US symbols, is saved under
        // the caller's key s even when nothing was inserted; commit writes synchronously.
        Date date = new Date();
        String s1 = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)).format(date);
        ((MyApplication)badgehelper.context).getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putString(s, s1).commit();
    }

    /**
     * Counts the student's surveys, fetched by typeCode, that can still be answered. As in every
     * badge here, more than 99 gives "99+", otherwise the decimal count, and none gives "0".
     */
    public final String getESurveyBadge()
    {
        int i = ((BilingualItem)currentStudent).typeCode;
        ArrayList arraylist = ((SurveyDao)student).getSurveys(i);
        ArrayList arraylist1 = new ArrayList();
        Date date = new Date();
        for (Survey survey : (ArrayList<Survey>)arraylist)
        {
            Date date1 = survey.dateEnd;
            // Year, month and day come from the deprecated Date getters, which use the default
            // time zone, so a survey that ends earlier today still counts.
            boolean sameDay = date.getYear() == date1.getYear() && date.getMonth() == date1.getMonth() && date.getDate() == date1.getDate();
            // Checked at 15:00, an end of 09:00 today gives false and keeps the survey, while any
            // end on yesterday gives true and drops it unless late signing is allowed.
            boolean flag = date1.before(date) && !sameDay;
            if (survey.allowLateSigning == 1)
            {
                arraylist1.add(survey);
            } else
            if (!flag)
            {
                arraylist1.add(survey);
            }
        }

        arraylist.clear();
        arraylist.addAll(arraylist1);
        if (arraylist.size() > 99)
        {
            return "99+";
        }
        if (!arraylist.isEmpty())
        {
            return (new StringBuilder()).append(arraylist.size()).toString();
        } else
        {
            return "0";
        }
    }

    /**
     * Reads the cached count under "unreadIMailCount" instead of asking a server. A missing key or
     * any value of zero or below gives "0", and 150 gives "99+".
     */
    public final String getIMailBadge()
    {
        int i = ((MyApplication)context).getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getInt("unreadIMailCount", 0);
        if (i > 99)
        {
            return "99+";
        }
        if (i > 0)
        {
            return (new StringBuilder()).append(i).toString();
        } else
        {
            return "0";
        }
    }

    /**
     * Counts unread "S" announcements for the student's typeCode. When schoolType is "P" it also
     * adds unread "C" announcements and unread teacher comments, so the badge is the sum of the
     * three lists: for example, 2 + 1 + 4 gives "7".
     */
    public final String getAnnouncementBadge()
    {
        ArrayList arraylist = new ArrayList();
        BilingualItem bilingualitem = (BilingualItem)currentStudent;
        int i = bilingualitem.typeCode;
        AppDataHelper appdatahelper = (AppDataHelper)sqlHelper;
        arraylist.addAll(appdatahelper.getUnreadAnnouncements(i, "S"));
        if (((SchoolInfo)school).schoolType.equals("P"))
        {
            arraylist.addAll(appdatahelper.getUnreadAnnouncements(bilingualitem.typeCode, "C"));
            int j = bilingualitem.typeCode;
            appdatahelper.openDatabase();
            ArrayList comments = new ArrayList();
            // Unread comments for the student, newest first. Each row becomes a full
            // TeacherComment, but only the number of rows reaches the badge.
            String s = "SELECT * FROM teacher_comment_messages WHERE AppStudentID = " + j + " AND isRead = 0 ORDER BY DateModified DESC,Content ASC";
            Cursor cursor = ((SQLiteDatabase)appdatahelper.data).rawQuery(s, null);
            if (cursor.moveToFirst())
            {
                do
                {
                    String content = AppUtils.unescapeNewlines(AppUtils.htmlToPlainText(cursor.getString(cursor.getColumnIndex("Content"))));
                    String dateModified = cursor.getString(cursor.getColumnIndex("DateModified"));
                    String poster = cursor.getString(cursor.getColumnIndex("PostUserDisplayName"));
                    Timestamp timestamp = Timestamp.valueOf(dateModified);
                    int isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
                    int onTop = cursor.getInt(cursor.getColumnIndex("OnTop"));
                    comments.add(new TeacherComment(content, dateModified, poster, j, isRead, onTop, timestamp));
                } while (cursor.moveToNext());
            }
            cursor.close();
            AppDataHelper.commitChanges();
            arraylist.addAll(comments);
        }
        if (arraylist.size() > 99)
        {
            return "99+";
        }
        if (arraylist.size() > 0)
        {
            return (new StringBuilder()).append(arraylist.size()).toString();
        } else
        {
            return "0";
        }
    }

    /**
     * Counts the student's unsigned e-notices that can still be signed. The rows are read from the
     * store in mailStore, the cursor is closed and the store released, and then the list is
     * filtered in memory.
     */
    public final String getNoticeBadge()
    {
        int i = ((BilingualItem)currentStudent).typeCode;
        PushMessageDb pushmessagedb = (PushMessageDb)mailStore;
        pushmessagedb.openDatabase();
        ArrayList arraylist = new ArrayList();
        String s = "SELECT * FROM enotice WHERE AppStudentID = " + i + " AND IsSigned = 0 ORDER BY DateStart DESC, Title ASC";
        Cursor cursor = pushmessagedb.database.rawQuery(s, null);
        if (cursor.moveToFirst())
        {
            do
            {
                int appNoticeId = cursor.getInt(cursor.getColumnIndex("AppNoticeID"));
                int intranetNoticeId = cursor.getInt(cursor.getColumnIndex("IntranetNoticeID"));
                int appStudentId = cursor.getInt(cursor.getColumnIndex("AppStudentID"));
                String title = cursor.getString(cursor.getColumnIndex("Title"));
                String noticeNumber = cursor.getString(cursor.getColumnIndex("NoticeNumber"));
                String signUrl = cursor.getString(cursor.getColumnIndex("SignURL"));
                String module = cursor.getString(cursor.getColumnIndex("Module"));
                // Both dates pass through htmlToPlainText before Timestamp.valueOf, which accepts
                // only yyyy-mm-dd hh:mm:ss[.f] text and otherwise throws IllegalArgumentException.
                Timestamp timestamp = Timestamp.valueOf(AppUtils.htmlToPlainText(cursor.getString(cursor.getColumnIndex("DateStart"))));
                Timestamp timestamp1 = Timestamp.valueOf(AppUtils.htmlToPlainText(cursor.getString(cursor.getColumnIndex("DateEnd"))));
                int isSigned = cursor.getInt(cursor.getColumnIndex("IsSigned"));
                int allowLateSigning = cursor.getInt(cursor.getColumnIndex("AllowLateSigning"));
                String targetType = cursor.getString(cursor.getColumnIndex("TargetType"));
                int isHighlighted = cursor.getInt(cursor.getColumnIndex("IsHighlighted"));
                int isExpired = cursor.getInt(cursor.getColumnIndex("IsExpired"));
                int showDot = cursor.getInt(cursor.getColumnIndex("ShowDot"));
                arraylist.add(new NoticeDetail(appNoticeId, title, noticeNumber, appStudentId, intranetNoticeId, module, timestamp, timestamp1, signUrl, isSigned, allowLateSigning, targetType, isHighlighted, isExpired, showDot));
            } while (cursor.moveToNext());
        }
        cursor.close();
        PushMessageDb.releaseAfterWrite();
        ArrayList arraylist1 = new ArrayList();
        Date date = new Date();
        for (NoticeDetail noticedetail : (ArrayList<NoticeDetail>)arraylist)
        {
            // Unlike the survey badge, there is no same-day allowance: checked at 15:00, a notice
            // ending at 09:00 today is past and drops out unless allowLateSigning is 1.
            boolean flag = noticedetail.dateEnd.before(date);
            if (noticedetail.allowLateSigning == 1)
            {
                arraylist1.add(noticedetail);
            } else
            if (!flag)
            {
                arraylist1.add(noticedetail);
            }
        }

        arraylist.clear();
        arraylist.addAll(arraylist1);
        if (arraylist.size() > 99)
        {
            return "99+";
        }
        if (arraylist.size() > 0)
        {
            return (new StringBuilder()).append(arraylist.size()).toString();
        } else
        {
            return "0";
        }
    }

    /**
     * Asks the notification service for this device's mute time. The body carries the stored
     * DeviceID, which is empty when none was saved, plus the option's id and school code. A
     * JSONException is only printed, so the request still goes out with the keys put so far. The
     * URL comes from a system property, with a fixed default.
     */
    public final void requestMuteTime()
    {
        new EClassRequestBuilder();
        MyApplication myapplication = (MyApplication)context;
        String s = myapplication.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("DeviceID", "");
        LocalizedOption localizedoption = (LocalizedOption)session;
        JSONObject jsonobject = new JSONObject();
        try
        {
            jsonobject.put("RequestMethod", "getMuteTimeByDeviceID");
            jsonobject.put("DeviceID", s);
            jsonobject.put("IntranetUserID", localizedoption.id);
            jsonobject.put("SchoolCode", localizedoption.schoolCode);
        }
        catch (JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        jsonobject.toString();
        JsonObjectRequest request = new JsonObjectRequest(System.getProperty("eclass.muteUrl", "https://notification.example/webserviceapi/index.php?reqtype=json"), jsonobject, new TaskHolder(this, 7), new ImageHelper(5));
        // One retry is allowed, and its timeout grows by the 1.0 multiplier from 20 s to 40 s.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
        ToolbarHelper.enqueue(myapplication, request);
    }

    /**
     * Requests the unread iMail count with the account's session id. The path is appended to
     * intranetUrl with no separator, so intranetUrl must end in a slash. Both listeners are
     * IMailUnreadCountHandler objects holding an editor on the file that getIMailBadge reads.
     */
    public final void requestPushSettings()
    {
        int i = ((AccountInfo)account).appAccountId;
        MyApplication myapplication = (MyApplication)context;
        String s = MyApplication.getSessionId(i, myapplication);
        new EClassRequestBuilder();
        SharedPreferences.Editor editor = myapplication.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
        JSONObject jsonobject = EClassRequestBuilder.buildIMailUnreadCountRequest((LocalizedOption)session, s);
        String url = (new StringBuilder()).append(((SchoolInfo)school).intranetUrl).append("eclassappapi/index.php").toString();
        JsonObjectRequest request = new JsonObjectRequest(url, jsonobject, new IMailUnreadCountHandler(this, editor), new IMailUnreadCountHandler(this, editor));
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
        ToolbarHelper.enqueue(myapplication, request);
    }

    /**
     * Builds a request from the item's id, the option's id, the seven arguments and the session
     * string, then encrypts its JSON text with db. A JSONException posts an empty object instead.
     * The request goes to the school's intranet API through the AudioPlayer queue.
     */
    public final void submitRecord(int i, String s, String s1, String s2, String s3, boolean flag, String s4)
    {
        JSONObject jsonobject;
        try
        {
            int j = ((BilingualItem)student).id;
            int k = ((LocalizedOption)option).id;
            String s5 = (String)session;
            JSONObject jsonobject1 = EClassRequestBuilder.buildNewRensaTecSickLeaveRequest(j, k, i, s, s1, s2, s3, s5, flag, s4);
            jsonobject = ((AppDataHelper)db).encryptRequest(jsonobject1.toString());
        }
        catch (JSONException jsonexception)
        {
            jsonobject = new JSONObject();
            jsonexception.printStackTrace();
        }
        String url = (new StringBuilder()).append(((SchoolInfo)schoolInfo).intranetUrl).append("eclassappapi/index.php").toString();
        JsonObjectRequest request = new JsonObjectRequest(url, jsonobject, new AgreementResponseHandler(this, 2), new AgreementResponseHandler(this, 2));
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
        AudioPlayer.getInstance((MyApplication)mailStore).addToRequestQueue(request);
    }

    /**
     * Sends one local "ReloadBadge" broadcast. PushMessage comes from the unread push messages for
     * the student's typeCode, and Notice, Announcement, iMail and eSurvey come from the getters.
     * Every query runs on the caller's thread before sending.
     */
    public final void broadcastBadges()
    {
        Intent intent = new Intent("ReloadBadge");
        int i = ((BilingualItem)currentStudent).typeCode;
        ArrayList arraylist = ((PushMessageDb)noticeStore).getUnreadMessages(i);
        String s;
        if (arraylist.size() > 99)
        {
            s = "99+";
        } else
        if (arraylist.size() > 0)
        {
            s = (new StringBuilder()).append(arraylist.size()).toString();
        } else
        {
            s = "0";
        }
        intent.putExtra("PushMessage", s);
        intent.putExtra("Notice", getNoticeBadge());
        intent.putExtra("Announcement", getAnnouncementBadge());
        intent.putExtra("iMail", getIMailBadge());
        intent.putExtra("eSurvey", getESurveyBadge());
        LocalBroadcastManager.getInstance((MyApplication)context).sendBroadcast(intent);
    }
}
