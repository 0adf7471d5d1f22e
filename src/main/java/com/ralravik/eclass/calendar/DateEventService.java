/*
 * Downloads a student's school events for a window of about two years and stores events and cycle
 * days in a local database. onCreate sets up the API client and databases and computes startDate
 * and endDate. onStartCommand then reads the account, flag and student, loads the account's
 * students and parent id, and starts a BackgroundTask. fetchEvents sends an encrypted request
 * through Volley and gives the reply to PayloadDispatcher. The static insertCycleDays and
 * insertEvents replace one student's rows with batched multi-row INSERTs.
 */
package com.ralravik.eclass.calendar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import app.background.BackgroundTask;
import app.background.ViewUtils;

import app.model.BilingualItem;
import app.model.CalendarEvent;
import app.model.Session;

import net.ErrorListener;
import app.net.ToolbarHelper;

import app.data.AppDataHelper;

import app.dispatch4.PayloadDispatcher;

import app.core.EClassDatabase;
import app.core.PushMessageDb;

import app.audio.AudioPlayer;

import app.media.TextBuilder;

import app.util.StringUtils;

import app.model2.AppUtils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralravik.eclass.includes.MyApplication;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DateEventService extends Service {

	public MyApplication app;

	public ArrayList accounts = new ArrayList();
	/**
	 * Stays -1 until onStartCommand reads AppAccountID, which itself falls back to 0.
	 */
	public int accountId = -1;
	public int parentUserId;
	public int studentId = -1;

	/**
	 * Last day of the window, built in onCreate and sent as EndDate.
	 */
	public String endDate = "";
	/**
	 * Taken from the starting intent; the calendar screen sends "Refresh".
	 */
	public String flag = "";

	public AppDataHelper apiClient;
	public EClassDatabase dbHelper;
	public PushMessageDb database;
	public String startDate = "";
	
	/**
	 * All existing cycle days of the student are deleted first, so the stored set always mirrors
	 * the latest reply; an empty array just clears them.
	 */
	public static void insertCycleDays(DateEventService service, JSONArray jsonCycleDays, int studentID1) {
		
		
		service.database.deleteCycleDays(studentID1);
		
		ArrayList cycleDays = new ArrayList();
		
		for (int i = 0; i < jsonCycleDays.length(); i++) {
			try {
				JSONObject cycleDay = jsonCycleDays.getJSONObject(i);
				String cycleDayString = cycleDay.getString("CycleDay");

				// The reply gives a bare date, so midnight is appended before parsing into a
				// Timestamp.
				Timestamp date = AppUtils.parseTimestamp(cycleDay.getString("Date") + " 00:00:00");

				cycleDays.add(new Session(date, cycleDayString, studentID1));
			} catch (JSONException e) {
				// A malformed entry is logged and dropped; the rest of the array is still stored.
				e.printStackTrace();
			}
		}

		String query = "";
		ArrayList bindArgs = new ArrayList();
		int numRecords = 0;

		String pin = service.database.aesKey;

		service.database.openDatabase();
		// rows are inserted in batches of 50
		for (int i = 0; i < cycleDays.size(); i++) {
			Session cycleDay = (Session) cycleDays.get(i);

			if (numRecords != 0) {
				query = StringUtils.concat(query, ", ");
			}
			query = StringUtils.concat(query, "(?, ?, ?)");
			bindArgs.add(String.valueOf(cycleDay.time));
			bindArgs.add(cycleDay.message);
			bindArgs.add(cycleDay.type);

			numRecords++;
			// Flushes after every 50 rows or at the last row, e.g. 120 rows become statements of
			// 50, 50 and 20.
			if (i == cycleDays.size() - 1 || (numRecords > 0 && numRecords % 50 == 0)) {
				String sql = ViewUtils.concatTwo("INSERT INTO date_cycleday (Date, CycleDay, AppStudentID) VALUES  ", query);
				service.database.database.execSQL(sql, bindArgs.toArray());
				query = "";
				bindArgs.clear();
				numRecords = 0;
			}
		}

		PushMessageDb.releaseAfterDelete();

		return;
	}
	
	/**
	 * Replaces the student's events: old rows are deleted, then each parsable entry is reinserted;
	 * entries that throw JSONException are skipped.
	 */
	public static void insertEvents(DateEventService service, JSONArray jsonEvents, int studentID1) {
	
		service.database.deleteDateEvents(studentID1);
		
		ArrayList events = new ArrayList();
		
		for (int i = 0; i < jsonEvents.length(); i++) {
			try {
				JSONObject event = jsonEvents.getJSONObject(i);
				int eventId = event.getInt("EventID");
				String eventType = event.getString("EventType");
				Timestamp date = AppUtils.parseTimestamp(event.getString("Date"));
				String title = event.getString("Title");
				String description = event.getString("Description");
				String venue = event.getString("Venue");
				String nature = event.getString("Nature");

				events.add(new CalendarEvent(eventId, studentID1, eventType, date, title, description, venue, nature));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		String query = "";
		ArrayList bindArgs = new ArrayList();
		int numRecords = 0;

		String pin = service.database.aesKey;

		service.database.openDatabase();

		// rows are inserted in batches of 50
		for (int i = 0; i < events.size(); i++) {
			CalendarEvent event = (CalendarEvent) events.get(i);

			if (numRecords != 0) {
				query = StringUtils.concat(query, ", ");
			}
			query = StringUtils.concat(query, "(?, ?, ?, ?, ?, ?, ?, ?)");
			bindArgs.add(event.eventId);
			bindArgs.add(event.studentId);
			bindArgs.add(event.eventType);
			// Stored as Timestamp.toString text, in the form yyyy-mm-dd hh:mm:ss.f.
			bindArgs.add(String.valueOf(event.date));
			bindArgs.add(event.title);
			// Newlines become a literal backslash-n so each description stays on one text line; a
			// null description is kept as null.
			bindArgs.add(event.description == null ? null : event.description.replace("\n", "\\n"));
			bindArgs.add(event.venue);
			bindArgs.add(event.nature);
			
			
			numRecords++;
			// With 8 parameters per row, a batch of 50 binds 400 values, below SQLite's
			// traditional limit of 999 per statement.
			if (i == events.size() - 1 || (numRecords > 0 && numRecords % 50 == 0)) {
				String sql = ViewUtils.concatTwo("INSERT INTO date_event (IntranetEventID, AppStudentID, EventType, Date, Title, Description, Venue, Nature) VALUES  ", query);
				service.database.database.execSQL(sql, bindArgs.toArray());
				query = "";
				bindArgs.clear();
				numRecords = 0;
			}
		}
		
		PushMessageDb.releaseAfterDelete();

	}
	
	/**
	 * Builds the eClassRequest envelope holding Request, SessionID and RequestMethod, encrypts it,
	 * and posts it; the student and myFlag travel to PayloadDispatcher for handling the reply.
	 */
	public void fetchEvents(final BilingualItem student, String host, final boolean myFlag) {
		// pre-process URL
		String apiUrl = StringUtils.concat(host, "eclassappapi/index.php");
		
		// The API url is host plus the path, so host must already end with a slash.
		final int targetUserId = student.id;
		
		JSONObject jsonBody = new JSONObject();
		JSONObject request = new JSONObject();
		JSONObject jsonRequest = new JSONObject();
		try {
			jsonBody.put("TargetUserID", targetUserId);
			jsonBody.put("StartDate", startDate);
			jsonBody.put("EndDate", endDate);
			jsonBody.put("ParentUserID", parentUserId);
			jsonBody.put("ParLang", AppUtils.getAppLanguage());

			// Add data request to request
			request.put("Request", jsonBody);

			// Add session id to request
			request.put("SessionID", MyApplication.getSessionId(accountId, app));

			// Add request method to request
			request.put("RequestMethod", "GetSchoolEventForApp");

			jsonRequest.put("eClassRequest", request);

		} catch (JSONException e) {
			// If building the JSON fails, the request is still sent with whatever fields were
			// added before the failure.
			e.printStackTrace();
		}
		
		jsonRequest.toString();

		JSONObject jsonObject = apiClient.encryptRequest(jsonRequest.toString());

		PayloadDispatcher listener = new PayloadDispatcher(3, this, student, myFlag);

		ErrorListener errorListener = new ErrorListener(6);

		// A non-null body makes Volley send this as a POST.
		JsonObjectRequest jsonRequest1 = new JsonObjectRequest(apiUrl,
				jsonObject, listener, errorListener);

		// Add retry policy
		jsonRequest1.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));

		// Send to web service
		AudioPlayer.getInstance(app).addToRequestQueue(jsonRequest1);

		
	}
	
	public void onCreate() {
		app = (MyApplication) getApplicationContext();

		apiClient = new AppDataHelper(app.getAesKey());

		dbHelper = new EClassDatabase(getApplicationContext());

		database = new PushMessageDb(getApplicationContext(), 0);

		Calendar calendar = Calendar.getInstance();
		int month = calendar.get(Calendar.MONTH) + 1 - 12;
		int year = calendar.get(Calendar.YEAR);

		while(month <= 0){
			if (month <= 0) {
				year--;
				month = month + 12;
			}
		}
		// Worked example: in month 3 of year Y, 3 - 12 = -9, and the loop runs once, giving year
		// Y-1, month 3. The start is then day 01 of that month, with the month zero-padded to
		// "03".
		startDate = month > 9 ? year + "-" + month + "-01" : year + "-0" + month + "-01";

		calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so adding 12 gives the previous month one year ahead. In
		// month 3 this is 2 + 12 = 14, which becomes month 2 of year Y+1. January gives 12, so
		// December of the same year.
		month = calendar.get(Calendar.MONTH) + 12;
		year = calendar.get(Calendar.YEAR);
		while (month > 12) {
			year++;
			month = month - 12;
		}

		Calendar calendar2 = Calendar.getInstance();
		// The day is set to 1 first so that, on a 31st, switching to a shorter month cannot roll
		// over before its length is read.
		calendar2.set(Calendar.DAY_OF_MONTH, 1);
		calendar2.set(Calendar.YEAR, year);
		calendar2.set(Calendar.MONTH, month - 1);


		// The month's real length, e.g. 28 or 29 for February. It is always at least 28, so the
		// day never needs padding.
		int numDays = calendar2.getActualMaximum(Calendar.DAY_OF_MONTH);
		endDate = month > 9 ? year + "-" + month + "-" + numDays : year + "-0" + month + "-" + numDays;

		apiClient.initAesKey(app.getAesKey());

		super.onCreate();
	}

	/**
	 * Loads the account's students and parent id before starting the task, because fetchEvents
	 * sends parentUserId in every request.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		accountId = intent.getIntExtra("AppAccountID", 0);
		flag = intent.getStringExtra("Flag");

		accounts = dbHelper.getStudentsByAccount(accountId);
		parentUserId = dbHelper.getParentByAccount(accountId).id;
		studentId = intent.getIntExtra("CurrentStudent", -1);

		new BackgroundTask(this, 7).execute();

		// stopSelf is called right after the task is launched, so the service does not wait for
		// the work; the task keeps its own reference to this service.
		stopSelf();

		return Service.START_STICKY;
	}

	/**
	 * The service only runs when started and offers no binding.
	 */
	public IBinder onBind(Intent intent) {
		return null;
	}

}
