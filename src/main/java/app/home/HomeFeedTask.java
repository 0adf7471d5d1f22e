/*
 * Builds the home screen feed for one student off the main thread. doInBackground first reads
 * today's attendance and the unread push messages. It then reads school news, e-notices, homework,
 * outstanding payments, medical caring and eLibrary Plus records, but only for the features the
 * fragment has switched on, and stores each list in a field after topFive cuts it to five entries.
 * onPostExecute runs on the UI thread after doInBackground returns. It turns each non-empty field
 * into a HomeCardSection under a fixed key of the fragment's section adapter, or removes that key
 * when the list is empty, and then ends or restarts the refresh.
 */
package app.home;

import app.attendance.AttendanceStatusInfo;
import app.media.RecordComparator;
import app.core.TaskHolder;
import app.core.EClassDatabase;
import app.core.PushMessageDb;
import app.model.ValriVo;
import app.model.NoticeDetail;
import app.model.PushMessage;
import app.model2.AppUtils;
import app.net.ToolbarHelper;

import android.database.Cursor;
import android.os.AsyncTask;

import com.ralravik.eclass.R;
import com.google.android.gms.internal.measurement.OutlinedHelpers;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Task class to load feed list in background.
 */
public final class HomeFeedTask extends AsyncTask<String, Void, String> {
  /**
   * Holds today's attendance row, or null when the query finds none; onPostExecute passes it to
   * fragment.setupHeader either way.
   */
  public AttendanceStatusInfo attendance;
  public final HomeFragment fragment;
  /**
   * Chooses how onPostExecute finishes: true calls fragment.onRefresh and clears
   * loadOnViewCreated, false only stops the swipe-refresh spinner.
   */
  public final boolean refresh;
  /**
   * Holds every unread message of the student, newest first; unlike the other lists it is not cut
   * to five.
   */
  public final ArrayList<PushMessage> pushMessages = new ArrayList<>();
  /**
   * The feature lists start empty, so a feature whose fragment flag is off leaves its list empty
   * and onPostExecute removes that card.
   */
  public List schoolNews = new ArrayList<>();
  public List<NoticeDetail> eNotices = new ArrayList<>();
  public List homework = new ArrayList<>();
  public List payments = new ArrayList<>();
  public List<ValriVo> valriVo = new ArrayList<>();
  public List library = new ArrayList<>();

  public HomeFeedTask(HomeFragment fragment, boolean refresh) {
    this.fragment = fragment;
    this.refresh = refresh;
  }

  // Sorts the records and keeps at most the first five.
  public static List topFive(ArrayList list) {
    // Sorts the caller's list in place. Collections.sort is stable, so records that compare equal
    // keep the order in which they were added.
    Collections.sort(list, new RecordComparator(14));
    // Returns a subList view backed by the sorted list. For example, 8 records give entries 0 to
    // 4, 3 records give all 3, and an empty list gives an empty view.
    return list.size() <= 5 ? list.subList(0, list.size()) : list.subList(0, 5);
  }

  @Override
  public final String doInBackground(String... args) {
    // Attendance
    fragment.accountDb.openDatabase();
    // Matches only rows whose RecordDate equals today's local date, formatted as yyyy-MM-dd.
    String selectQuery = "SELECT * FROM student_attendance WHERE AppStudentID = " + fragment.studentId + " AND RecordDate = '" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "'";
    Cursor c = fragment.accountDb.db.rawQuery(selectQuery, null);
    AttendanceStatusInfo attendanceRecord = null;
    // Each row builds a fresh AttendanceStatusInfo, so when several rows match, the last one read
    // is the one kept.
    if (c.moveToFirst()) {
      do {
        int Id = c.getInt(c.getColumnIndex("StudentAttendanceID"));
        String recordDate = AppUtils.unescapeNewlines(c.getString(c.getColumnIndex("RecordDate")));
        String attendanceStatus = AppUtils.unescapeNewlines(c.getString(c.getColumnIndex("AttendanceStatus")));

        String arrTime = ToolbarHelper.getColumnString(c, "ArrivalTime");
        String leaveTime = ToolbarHelper.getColumnString(c, "LeaveTime");
        String lunchOutTime = ToolbarHelper.getColumnString(c, "LunchOutTime");
        String lunchBackTime = ToolbarHelper.getColumnString(c, "LunchBackTime");
        // The homepage lunch flag counts as set only when the stored integer is exactly 1.
        boolean showLunch = c.getInt(c.getColumnIndex("showLunchTimeInOutAtHomepage")) == 1;
        attendanceRecord = new AttendanceStatusInfo();

        attendanceRecord.statusCodes = attendanceStatus;
        attendanceRecord.arriveTime = arrTime;
        attendanceRecord.leaveTime = leaveTime;
        // The lunch-out and lunch-back times are stored in arriveRemark and leaveRemark of the
        // record.
        attendanceRecord.arriveRemark = lunchOutTime;
        attendanceRecord.leaveRemark = lunchBackTime;
        attendanceRecord.detailedMode = showLunch;

      } while (c.moveToNext());
    }
    // The cursor is closed before EClassDatabase.release so that no open cursor outlives the
    // database handle.
    c.close();
    EClassDatabase.release();
    attendance = attendanceRecord;

    // Push message.
    fragment.attendanceRecords.openDatabase();
    ArrayList<PushMessage> messages = new ArrayList<>();
    // The query keeps the student's messages with isRead and isDeleted both 0, ordered by
    // TimeStamp from newest to oldest.
    String pushQuery = OutlinedHelpers.surrounded(fragment.studentId, "SELECT * FROM push_message WHERE isRead=0 AND isDeleted = 0 AND AppStudentID = ", " ORDER BY TimeStamp DESC");
    Cursor pushCursor = fragment.attendanceRecords.database.rawQuery(pushQuery, null);
    if (pushCursor.moveToFirst()) {
      do {
        int messageId = pushCursor.getInt(pushCursor.getColumnIndex("MessageID"));
        String schoolCode = pushCursor.getString(pushCursor.getColumnIndex("SchoolCode"));
        pushCursor.getInt(pushCursor.getColumnIndex("AppAccountID"));
        int categoryId = pushCursor.getInt(pushCursor.getColumnIndex("CategoryID"));
        int intranetReferenceId = pushCursor.getInt(pushCursor.getColumnIndex("IntranetReferenceID"));
        String title = AppUtils.unescapeNewlines(pushCursor.getString(pushCursor.getColumnIndex("Title")));
        String content = AppUtils.unescapeNewlines(pushCursor.getString(pushCursor.getColumnIndex("Content")));
        // Timestamp.valueOf throws IllegalArgumentException unless the stored text has the
        // yyyy-mm-dd hh:mm:ss[.f] form, so one malformed row stops the whole background load.
        Timestamp timestamp = Timestamp.valueOf(pushCursor.getString(pushCursor.getColumnIndex("TimeStamp")));
        int isRead = pushCursor.getInt(pushCursor.getColumnIndex("isRead"));
        int isReadStatusSent = pushCursor.getInt(pushCursor.getColumnIndex("isReadStatusSent"));
        int isDeleted = pushCursor.getInt(pushCursor.getColumnIndex("isDeleted"));
        String fromModule = pushCursor.getString(pushCursor.getColumnIndex("FromModule"));
        String moduleRecordId = pushCursor.getString(pushCursor.getColumnIndex("ModuleRecordID"));
        int recordEntered = pushCursor.getInt(pushCursor.getColumnIndex("HKUSPHRecordEntered"));
        String attachmentUrl = ToolbarHelper.getColumnString(pushCursor, "AttachmentUrl");
        int responseNoted = pushCursor.getInt(pushCursor.getColumnIndex("ResponseNoted"));
        Date responseNotedTime = PushMessageDb.parseDate(pushCursor.getString(pushCursor.getColumnIndex("ResponseNotedTime")));
        int isImportant = pushCursor.getInt(pushCursor.getColumnIndex("IsImportant"));
        int isStarred = pushCursor.getInt(pushCursor.getColumnIndex("IsStarred"));
        int isPinned = pushCursor.getInt(pushCursor.getColumnIndex("IsPinned"));
        String meetingUrl = pushCursor.getString(pushCursor.getColumnIndex("MeetingUrl"));
        String fileAttachmentUrl = ToolbarHelper.getColumnString(pushCursor, "FileAttachmentUrl");
        String fileName = ToolbarHelper.getColumnString(pushCursor, "FileName");
        PushMessage pushMessage = new PushMessage(messageId, fragment.studentId, schoolCode, intranetReferenceId, title, content, timestamp, isRead, isReadStatusSent, fromModule, moduleRecordId, recordEntered, attachmentUrl, responseNoted, responseNotedTime,
                isImportant, isStarred, isPinned, meetingUrl, fileAttachmentUrl, fileName, categoryId);
        if (isDeleted == 0) {
          messages.add(pushMessage);
        }
      } while (pushCursor.moveToNext());
    }
    pushCursor.close();
    PushMessageDb.releaseAfterWrite();
    if (messages.equals(null)) {
      messages.add(new PushMessage(0, null, 0, null, null, null, "", "", "", 0, null, 0, 0, 0, "", "", "", -1));
    }
    // Copies the collected messages into the field that onPostExecute reads for the section keyed
    // "1".
    pushMessages.addAll(messages);

    // Library.
    if (fragment.hasSchoolNews) {
      ArrayList records = new ArrayList<>();
      // Group "S" announcements are always read. For school type "P", group "C" announcements and
      // teacher comments are added too, and topFive then sorts all three sources together before
      // keeping five.
      records.addAll(fragment.libraryRecords.getAnnouncementsByGroup(fragment.studentId, "S"));
      if (fragment.userInfo.schoolType.equals("P")) {
        records.addAll(fragment.libraryRecords.getAnnouncementsByGroup(fragment.studentId, "C"));
        records.addAll(fragment.libraryRecords.getTeacherComments(fragment.studentId));
      }
      schoolNews = topFive(records);
    }

    // e-Notice.
    if (fragment.hasNotice) {
      ArrayList<NoticeDetail> enotices = new ArrayList<>();
      Calendar cal = Calendar.getInstance();
      // Takes the current moment once, so every notice in this pass is checked against the same
      // instant.
      java.sql.Timestamp current_date = new java.sql.Timestamp(cal.getTime().getTime());
      fragment.noticeRecords.openDatabase();
      ArrayList<NoticeDetail> notices = new ArrayList<>();
      // Keeps unsigned notices of the student whose TargetType is not 'S' and that either allow
      // late signing or have not yet ended in local time, newest DateStart first and then by
      // Title.
      String noticeQuery = OutlinedHelpers.surrounded(fragment.studentId, "SELECT * FROM enotice WHERE AppStudentID = ",
              " AND IsSigned = 0 AND (TargetType != 'S') AND (AllowLateSigning = 1 OR DateEnd >= datetime('now', 'localtime')) ORDER BY DateStart DESC, Title ASC");
      Cursor noticeCursor = fragment.noticeRecords.database.rawQuery(noticeQuery, null);
      if (noticeCursor.moveToFirst()) {
        do {
          int appNoticeId = noticeCursor.getInt(noticeCursor.getColumnIndex("AppNoticeID"));
          int intranetNoticeId = noticeCursor.getInt(noticeCursor.getColumnIndex("IntranetNoticeID"));
          int appStudentId = noticeCursor.getInt(noticeCursor.getColumnIndex("AppStudentID"));
          String title = ToolbarHelper.getColumnString(noticeCursor, "Title");
          String noticeNumber = ToolbarHelper.getColumnString(noticeCursor, "NoticeNumber");
          String signUrl = ToolbarHelper.getColumnString(noticeCursor, "SignURL");
          String module = ToolbarHelper.getColumnString(noticeCursor, "Module");
          // Both dates go through Timestamp.valueOf and throw on text that is not in JDBC
          // timestamp form.
          Timestamp dateStart = Timestamp.valueOf(AppUtils.unescapeNewlines(noticeCursor.getString(noticeCursor.getColumnIndex("DateStart"))));
          Timestamp dateEnd = Timestamp.valueOf(AppUtils.unescapeNewlines(noticeCursor.getString(noticeCursor.getColumnIndex("DateEnd"))));
          int isSigned = noticeCursor.getInt(noticeCursor.getColumnIndex("IsSigned"));
          int allowLateSigning = noticeCursor.getInt(noticeCursor.getColumnIndex("AllowLateSigning"));
          String targetType = noticeCursor.getString(noticeCursor.getColumnIndex("TargetType"));
          int isHighlighted = noticeCursor.getInt(noticeCursor.getColumnIndex("IsHighlighted"));
          int isExpired = noticeCursor.getInt(noticeCursor.getColumnIndex("IsExpired"));
          int showDot = noticeCursor.getInt(noticeCursor.getColumnIndex("ShowDot"));
          // Skip notices past their end date unless late signing is allowed.
          if (!dateEnd.before(current_date) || allowLateSigning != 0) {
            notices.add(new NoticeDetail(appNoticeId, title, noticeNumber, appStudentId, intranetNoticeId, module, dateStart, dateEnd, signUrl, isSigned, allowLateSigning, targetType, isHighlighted, isExpired,
                    showDot));
          }
        } while (noticeCursor.moveToNext());
      }
      noticeCursor.close();
      // The notice database is released through PushMessageDb.releaseAfterWrite, the same call the
      // push-message block uses.
      PushMessageDb.releaseAfterWrite();
      enotices.addAll(notices);
      // topFive re-sorts the notices with its comparator, so the SQL order (DateStart, then Title)
      // survives only among notices that compare equal.
      eNotices = topFive(enotices);
    }

    // Homework.
    if (fragment.hasHomework) {
      ArrayList homeworkList = new ArrayList<>();
      if (fragment.userInfo.schoolType.equals("P")) {
        // Show latest 7 days for parent only.
        Date date = new Date();
        DateFormat df3 = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c3 = Calendar.getInstance();
        c3.setTime(date);
        // Subtracting 7 from DAY_OF_YEAR rolls back across month and year boundaries, so the start
        // date is always exactly seven calendar days before today.
        c3.add(Calendar.DAY_OF_YEAR, -7);
        String submissionStartDate = df3.format(c3.getTime());
        homeworkList.addAll(fragment.surveyRecords.getHomeworksByStartDate(fragment.studentId, submissionStartDate));
      } else {
        // Other school types pass null as the start date instead of a seven-day cutoff.
        homeworkList.addAll(fragment.surveyRecords.getHomeworksByStartDate(fragment.studentId, null));
      }
      homework = topFive(homeworkList);
    }

    // Payment.
    if (fragment.hasPayment) {
      ArrayList records = new ArrayList<>();
      records.addAll(fragment.paymentRecords.getOutstandingPayments(fragment.studentId));
      payments = topFive(records);
    }

    //medical caring
    if (fragment.hasValriVo){
      ArrayList<ValriVo> records = new ArrayList<>();
      // Stores the opened handle in eventRecords.database before querying;
      // TaskHolder.closeDatabase below must run only after the cursor is closed.
      fragment.eventRecords.database = TaskHolder.getInstance().openDatabase();
      ArrayList<ValriVo> caringList = new ArrayList<>();
      // Reads all caring records of the student, newest RecordDate first, before topFive keeps
      // five.
      String caringQuery = OutlinedHelpers.surrounded(fragment.studentId, "select * from medical_caring WHERE  AppStudentID=", " ORDER BY RecordDate DESC");
      Cursor caringCursor = fragment.eventRecords.database.rawQuery(caringQuery, null);
      if (caringCursor.moveToFirst()) {
        do {
          int appValriVoId = caringCursor.getInt(caringCursor.getColumnIndex("AppValriVoID"));
          int recordId = caringCursor.getInt(caringCursor.getColumnIndex("RecordID"));
          String recordDate = caringCursor.getString(caringCursor.getColumnIndex("RecordDate"));
          String recordTime = caringCursor.getString(caringCursor.getColumnIndex("RecordTime"));
          String statusName = caringCursor.getString(caringCursor.getColumnIndex("StatusName"));
          String charactor = caringCursor.getString(caringCursor.getColumnIndex("Charactor"));
          String color = caringCursor.getString(caringCursor.getColumnIndex("Color"));
          String behaviourOne = caringCursor.getString(caringCursor.getColumnIndex("BehaviourOne"));
          String behaviourTwo = caringCursor.getString(caringCursor.getColumnIndex("BehaviourTwo"));
          String mealSection = caringCursor.getString(caringCursor.getColumnIndex("MealSection"));
          String duration = caringCursor.getString(caringCursor.getColumnIndex("Duration"));
          String url = caringCursor.getString(caringCursor.getColumnIndex("url"));
          caringList.add(new ValriVo(appValriVoId, recordId, recordDate, recordTime, statusName, charactor, color, behaviourOne, behaviourTwo, mealSection,
                  duration, url, fragment.studentId));
        } while (caringCursor.moveToNext());
      }
      caringCursor.close();
      TaskHolder.getInstance().closeDatabase();
      records.addAll(caringList);
      valriVo = topFive(records);
    }

    // eLibrary Plus: the books borrowed (by due date), reserved (by request date) and with a
    // penalty (by due date), as the last sync stored them; a tap opens the pager at that tab.
    if (fragment.hasLibrary) {
      ArrayList records = new ArrayList<>();
      // One database handle serves all three tables and is closed once, after the loop.
      net.zetetic.database.sqlcipher.SQLiteDatabase database = TaskHolder.getInstance().openDatabase();
      // Each pair names a table and the date column used as the record's timestamp: DueDate for
      // checked-out books and penalties, RequestedDate for reservations.
      String[][] tables = {{"elibrary_plus_checked_out_info", "DueDate"}, {"elibrary_plus_reserved_info", "RequestedDate"},
              {"elibrary_plus_outstanding_penalty_info", "DueDate"}};
      for (int t = 0; t < tables.length; t++) {
        // The student id is bound as a selection argument here rather than joined into the SQL
        // text.
        Cursor cursor = database.query(tables[t][0], null, "AppStudentID = ?", new String[] {String.valueOf(fragment.studentId)}, null, null, null, null);
        while (cursor.moveToNext()) {
          // The table index picks the record type: 0 gives Event, 1 gives Report and 2 gives
          // Schedule, so a card entry keeps track of which table it came from.
          app.model.BaseRecord record = t == 0 ? new app.model.Event() : t == 1 ? new app.model.Report() : new app.model.Schedule();
          record.name = cursor.getString(cursor.getColumnIndex("BookTitle"));
          // The timestamps from different columns are sorted together by topFive, so the five kept
          // books can mix all three tables.
          record.timestamp = AppUtils.parseTimestamp(cursor.getString(cursor.getColumnIndex(tables[t][1])));
          records.add(record);
        }
        cursor.close();
      }
      TaskHolder.getInstance().closeDatabase();
      library = topFive(records);
    }

    // The result string is not used; onPostExecute reads the task's fields instead.
    return null;
  }

  @Override
  public final void onPostExecute(String result) {
    super.onPostExecute(result);
    // attendance is null when there is no row for today, and setupHeader is called with it in that
    // case too.
    fragment.setupHeader(attendance);

    if (!pushMessages.isEmpty()) {
      // If there are unread push messages, then show it in the feed.
      String title = fragment.app.getString(R.string.push_message);
      // Removing the key before adding it makes each run replace the previous card instead of
      // stacking a second card under the same key.
      fragment.sectionAdapter.removeSection("1");
      HomeCardSection homeCardSection = new HomeCardSection(fragment.getContext(), title, R.drawable.icon_pushmessage, pushMessages, 0);
      homeCardSection.footerListener = fragment.refreshResponseListener;
      homeCardSection.headerListener = fragment.loadResponseListener;
      fragment.sectionAdapter.addSection("1", homeCardSection);
    } else {
      fragment.sectionAdapter.removeSection("1");
    }

    if (!schoolNews.isEmpty()) {
      String schoolNewsTabName;
      // For the two school codes compared here, the card title uses the efolder string instead of
      // school_news.
      if (fragment.userInfo.schoolCode.equals("216003") || fragment.userInfo.schoolCode.equals("SIS_UAT"))
        schoolNewsTabName = fragment.app.getString(R.string.efolder);
      else
        schoolNewsTabName = fragment.app.getString(R.string.school_news);

      fragment.sectionAdapter.removeSection("2");
      HomeCardSection homeCardSection = new HomeCardSection(fragment.getContext(), schoolNewsTabName, R.drawable.icon_annoucement, schoolNews, 1);
      homeCardSection.footerListener = fragment.refreshResponseListener;
      homeCardSection.headerListener = fragment.loadResponseListener;
      fragment.sectionAdapter.addSection("2", homeCardSection);
    } else {
      fragment.sectionAdapter.removeSection("2");
    }

    if (!eNotices.isEmpty()) {
      String enoticeTabName;
      if (fragment.userInfo.schoolCode.equals("216003") || fragment.userInfo.schoolCode.equals("SIS_UAT"))
        enoticeTabName = fragment.app.getString(R.string.ecircular);
      else
        enoticeTabName = fragment.app.getString(R.string.enotice);

      fragment.sectionAdapter.removeSection("3");
      // The last constructor argument is the section id; the cards use 0, 1, 2, 3, 4, 7 and 8,
      // while the adapter keys are "1", "2", "3", "12", "13", "26" and "42".
      HomeCardSection homeCardSection = new HomeCardSection(fragment.getContext(), enoticeTabName, R.drawable.icon_enotice, eNotices, 2);
      homeCardSection.footerListener = fragment.refreshResponseListener;
      homeCardSection.headerListener = fragment.loadResponseListener;
      fragment.sectionAdapter.addSection("3", homeCardSection);
    } else {
      fragment.sectionAdapter.removeSection("3");
    }

    if (!homework.isEmpty()) {
      String title = fragment.app.getString(R.string.ehomework);
      fragment.sectionAdapter.removeSection("12");
      HomeCardSection homeCardSection = new HomeCardSection(fragment.getContext(), title, R.drawable.icon_homework, homework, 3);
      homeCardSection.footerListener = fragment.refreshResponseListener;
      homeCardSection.headerListener = fragment.loadResponseListener;
      fragment.sectionAdapter.addSection("12", homeCardSection);
    } else {
      fragment.sectionAdapter.removeSection("12");
    }

    if (!payments.isEmpty()) {
      String title = fragment.app.getString(R.string.epayment);
      fragment.sectionAdapter.removeSection("13");
      HomeCardSection homeCardSection = new HomeCardSection(fragment.getContext(), title, R.drawable.icon_epayment, payments, 4);
      homeCardSection.footerListener = fragment.refreshResponseListener;
      homeCardSection.headerListener = fragment.loadResponseListener;
      fragment.sectionAdapter.addSection("13", homeCardSection);
    } else {
      fragment.sectionAdapter.removeSection("13");
    }

    if (!valriVo.isEmpty()) {
      // showCard carries out the same remove, build and add steps that the cards above write out
      // inline.
      showCard("26", R.string.medical_caring, R.drawable.icon_medical_caring, valriVo, 7);
    } else {
      fragment.sectionAdapter.removeSection("26");
    }

    if (!library.isEmpty()) {
      showCard("42", R.string.elib_plus, R.drawable.icon_elib_plus, library, 8);
    } else {
      fragment.sectionAdapter.removeSection("42");
    }

    // A single notifyDataSetChanged covers all the section removals and additions made above.
    fragment.sectionAdapter.notifyDataSetChanged();

    // This runs last, after the adapter has been updated, so the refresh step or the stopped
    // spinner follows the new cards.
    if (refresh) {
      fragment.onRefresh();
      fragment.loadOnViewCreated = false;
    } else {
      fragment.swipeRefreshLayout.setRefreshing(false);
    }
  }

  /** Puts the card of items under key in the feed, in place of the one shown before. */
  private void showCard(String key, int titleRes, int iconRes, List items, int sectionId) {
    // Removing the key first means that calling this again for the same key replaces the card, and
    // the header and footer listeners are taken from the fragment on each call.
    fragment.sectionAdapter.removeSection(key);
    HomeCardSection homeCardSection = new HomeCardSection(fragment.getContext(), fragment.app.getString(titleRes), iconRes, items, sectionId);
    homeCardSection.footerListener = fragment.refreshResponseListener;
    homeCardSection.headerListener = fragment.loadResponseListener;
    fragment.sectionAdapter.addSection(key, homeCardSection);
  }
}
