/*
 * Builds an attendance request for one student in the background, encrypts it with the
 * application's AES key and posts it to the school's intranet API. It then decrypts the reply and,
 * for each of loadCount months, replaces that month's stored records. The first month processed
 * also sets the target page's hasRecords flag. On success, onPostExecute may refresh the pager and
 * show the on-time views, then starts a SyncTask for the page. On failure it ends the
 * pull-to-refresh and shows an error toast. year_ and month_ change during the run, so they end at
 * the month just before the window.
 */
package galmevo;

import app.background.SyncTask;

import app.core.EClassDatabase;
import app.core.LeaveAttendanceDao;
import app.data.AppDataHelper;
import app.model.AttendanceRecord;
import app.model.BilingualItem;
import app.model.SchoolInfo;
import app.model2.AppUtils;
import app.request.EClassRequestBuilder;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

import cz.msebera.android.httpclient.client.ClientProtocolException;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Fetches galmeVo data for loadCount months from the server and stores it
 * in the local database, starting with the given month and walking backward
 * month by month.
 */
public final class GalmeVoLoadTask extends AsyncTask<Void, Integer, Boolean> {

	public final GalmeVoMonthFragment targetPage_;
	public final MyApplication app_;
	public final int loadCount_, studentId_;
	/**
	 * Not final because doInBackground steps them back once per month; month_ is 0-based, as from
	 * Calendar.
	 */
	public int year_, month_;
	public final String sessionId_;
	public final AppDataHelper okHandler_;
	public final EClassRequestBuilder jsonHandler_;

	public final LeaveAttendanceDao dbHandler_;
	public final EClassDatabase dbHandlerC_;

	public GalmeVoLoadTask(final GalmeVoMonthFragment page, final MyApplication app, final int loadCount, final int studendId, final int year, final int month, final String sessionId)
	{
		targetPage_ = page;
		app_ = app;
		loadCount_ = loadCount;
		studentId_ = studendId;
		year_ = year;
		month_ = month;
		sessionId_ = sessionId;
		okHandler_ = new AppDataHelper(app_.getAesKey());
		jsonHandler_ = new EClassRequestBuilder();

		dbHandler_ = new LeaveAttendanceDao(app_);
		dbHandlerC_ = new EClassDatabase(app_);
	}

	@Override
	public final Boolean doInBackground(final Void... params)
	{
		boolean ok = true;

		// The school's intranetUrl is used as the base for the API address below.
		final BilingualItem student = dbHandlerC_.getStudent(studentId_);
		final SchoolInfo school = dbHandlerC_.getSchoolByCode(student.schoolCode);

		// One request covers all requested months.
		JSONObject attendanceResponse = new JSONObject();
		try {
			final JSONObject payload = jsonHandler_.buildAttendanceDetailsRequest(student, year_, month_, sessionId_, loadCount_);
			final JSONObject encrypted = okHandler_.encryptRequest(payload.toString());
			// The API path is appended directly, so intranetUrl needs to end with a separator for
			// the address to be valid.
			attendanceResponse = AppUtils.postJson(school.intranetUrl + "eclassappapi/index.php", encrypted);
		} catch (final ClientProtocolException e) {
			ok = false;
			e.printStackTrace();
		} catch (final IOException e) {
			ok = false;
			e.printStackTrace();
		} catch (final JSONException e) {
			ok = false;
			e.printStackTrace();
		}

		// ok is false after a network or JSON error; nothing is stored then, and onPostExecute
		// takes its failure branch. A null response also skips storing, but ok stays true.
		if (ok && attendanceResponse != null) {
			JSONArray monthlyAttendanceJson = new JSONArray();
			JSONObject details;
			JSONObject resultJson;
			final JSONObject result = okHandler_.decryptResponse(attendanceResponse);
			result.toString();

			// One iteration per refreshed month.
			for (int i = 0; i < loadCount_; i++) {
				try {
					// The reply is keyed by year and then by 1-based month, so month_ 0 of year Y
					// is read at Result, "Y", "1". A missing month throws JSONException, which is
					// caught below: that month's records are left untouched, and the loop still
					// steps back.
					resultJson = result.getJSONObject("Result").getJSONObject("" + year_).getJSONObject("" + (month_ + 1));
					resultJson.toString();
					final float lateCount = Float.parseFloat(resultJson.getString("LateCount"));
					final float outingCount = Float.parseFloat(resultJson.getString("OutingCount"));
					final float earlyleaveCount = Float.parseFloat(resultJson.getString("EarlyLeaveCount"));
					final float absentCount = Float.parseFloat(resultJson.getString("AbsentCount"));
					// -1 means the reply had no PresentCount; updateStatistics then leaves the
					// on-time text blank.
					float presentCount = -1;
					if (resultJson.has("PresentCount")) {
						presentCount = Float.parseFloat(resultJson.getString("PresentCount"));
						// Only the first pass sets this, so it reflects the current month.
						if (i == 0) {
							targetPage_.hasRecords = true;
						}
					} else if (i == 0) {
						targetPage_.hasRecords = false;
					}
					monthlyAttendanceJson = resultJson.getJSONArray("MonthlyAttendance");
					final ArrayList<AttendanceRecord> al = new ArrayList<AttendanceRecord>();
					for (int j = 0; j < monthlyAttendanceJson.length(); j++) {
						details = monthlyAttendanceJson.getJSONObject(j);
						final int dayNumber = details.getInt("DayNumber");
						final int AMStatus = details.getInt("AMStatus");
						final int PMStatus = details.getInt("PMStatus");
						final int LeaveStatus = details.getInt("LeaveStatus");
						final String AMTimeString = details.getString("AMTimeString");
						final String PMTimeString = details.getString("PMTimeString");
						final int AMLateMinutes = details.getInt("AMLateMinutes");
						final int PMLateMinutes = details.getInt("PMLateMinutes");

						// Each day's record also carries the month totals, which is why
						// updateStatistics reads its totals from the first record.
						final AttendanceRecord record = new AttendanceRecord(
								studentId_, year_, month_, dayNumber,
								AMStatus, PMStatus, LeaveStatus,
								AMTimeString, PMTimeString, AMLateMinutes, PMLateMinutes,
								lateCount, outingCount, earlyleaveCount, absentCount, presentCount);
						al.add(record);
					}
					// When the reply has PresentCount but no days, and the stored present count
					// for the student is negative, a placeholder row dated 1990/1/1 with
					// LeaveStatus -1 and presentCount 0 is stored in its place.
					if (resultJson.has("PresentCount") && al.size() == 0 &&
							dbHandler_.getPresentCount(studentId_) < 0) {
						final AttendanceRecord record = new AttendanceRecord(
								studentId_, 1990, 1, 1,
								0, 0, -1,
								"---", "---", 0, 0,
								0, 0, 0, 0, 0);
						al.add(record);
					}
					// Called even with an empty list, so a month with no days in the reply has its
					// stored records replaced by nothing.
					dbHandler_.replaceAttendance(al, year_, month_, studentId_);
				} catch (final JSONException e) {
					e.printStackTrace();
				}

				// Step back one month.
				if (month_ > 0) {
					// From month 0 of Y the walk moves to month 11 of Y-1. Thirteen passes
					// starting at month m of Y cover m of Y back to m of Y-1.
					month_--;
				} else {
					month_ = 11;
					year_--;
				}
			}
		}
		return ok;
	}

	@Override
	public final void onPostExecute(final Boolean result)
	{
		// On success: refresh the pager after a full refresh, show the on-time
		// count when present counts are available, then start SyncTask.
		// On failure: stop the Pull-to-Refresh spinner and show an error.
		if (result) {
			// After a full load, notifyDataSetChanged makes the pager call getItemPosition on each
			// page, and that starts a SyncTask for every page. A page with no parent fragment
			// returns here, before the visibility change and SyncTask.
			if (loadCount_ == 13) {
				if (targetPage_.getParentFragment() != null) {
					((GalmeVoFragment) targetPage_.getParentFragment()).adapter.notifyDataSetChanged();
				} else {
					return;
				}
			}
			if (targetPage_.hasRecords) {
				// These views are only ever made visible here, never hidden, and never when
				// statistics are disabled.
				if (targetPage_.onTimeCount.getVisibility() == View.GONE
						&& !targetPage_.statisticsEnabled.equals("0")) {
					targetPage_.onTimeCount.setVisibility(View.VISIBLE);
					targetPage_.onTimeLabel.setVisibility(View.VISIBLE);
				}
			}
			new SyncTask(targetPage_).execute();
		} else {
			targetPage_.listView.onRefreshComplete();
			Toast.makeText(app_, app_.getString(R.string.refresh_fail), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public final void onPreExecute()
	{
		// Only a full refresh shows a message.
		if (loadCount_ == 13) {
			Toast.makeText(app_, app_.getString(R.string.refreshing_galmevo), Toast.LENGTH_SHORT).show();
		}
	}
}
