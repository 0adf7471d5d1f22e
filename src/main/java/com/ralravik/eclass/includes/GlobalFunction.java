/*
 * Static helpers shared across the app. They cover once-per-day and change checks kept in the
 * app's private SharedPreferences, locale choice and localized date and month text, and the side
 * menu's labels filtered by module access rights, with matching icon arrays. Also here are a
 * blocking JSON POST, date-string utilities, shutdown of services and queued Volley requests, and
 * small string and number helpers. The three menu arrays are index-aligned, so one position means
 * the same entry in each. Several methods read MyApplication.instance, so the application object
 * must already exist.
 */
package com.ralravik.eclass.includes;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.ralravik.eclass.R;
import com.ralravik.eclass.calendar.DateEventService;
import com.ralravik.eclass.gcm.GCMService;
import com.ralravik.eclass.includes.database.SchoolFlagSQLiteHandler;
import app.audio.AudioPlayer;
import com.ralravik.eclass.pushmessage.MonitorIsReadService;
import com.ralravik.eclass.utils.ModuleAccessRight;
import com.ralravik.eclass.utils.Parent;
import com.ralravik.eclass.utils.School;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * GlobalFunction.java Includes all frequently used functions
 */

public class GlobalFunction 
{	
	/**
	 * Preference key this class only reads, in isVersionChanged; no method here writes it.
	 */
	private static final String PROPERTY_APP_VERSION = "appVersion";
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static ActivityManager.TaskDescription getTaskDescription()
	{
		String label = MyApplication.instance.getString(R.string.app_name);
		Bitmap icon = BitmapFactory.decodeResource(MyApplication.instance.getResources(), R.drawable.app_icon_100);
		int color = MyApplication.instance.getResources().getColor(R.color.recent_app_color);
		
		ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(label, icon, color);
		
		return taskDescription;
	}
	
	/**
	 * Returns true the first time it is called on a new formatted date for this student, and
	 * records that date, so the check is consumed. Later calls with the same formatted string
	 * return false. The key is the id followed by "LastCheckDate", for example "7LastCheckDate"
	 * for id 7.
	 */
	public static boolean isDateChanged(Context context, int appStudentID)
	{		
		boolean dateChangeFlag = true;
		
		Date today = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-DD");
		String u_date = sdf.format(today);
		
		SharedPreferences preferences = context.getSharedPreferences(MyApplication.getPrefsName(), MyApplication.MODE_PRIVATE);
				
		// "0000-00-00" is the sentinel for "never checked"; that case and a different stored date
		// both rewrite the key and keep the flag true.
		String lastCheckDate = preferences.getString(appStudentID+"LastCheckDate", "0000-00-00");
		
		if(lastCheckDate.equals("0000-00-00")) // No last check date stored before, put today and return true
		{
			preferences.edit().putString(appStudentID+"LastCheckDate", u_date).commit();			
		}
		else // Last check date stored before
		{
			if (lastCheckDate.equals(u_date)) // Is today (stored)
			{
				dateChangeFlag = false;
			}
			else // Not today, put today (stored) and return true
			{
				preferences.edit().putString(appStudentID+"LastCheckDate", u_date).commit();			
			}
		}
		
		return dateChangeFlag;
	}
	
	/**
	 * Same check as the per-student version, but with a key chosen by the caller. It shares the
	 * app's prefs file, so the key must not collide with other entries there.
	 */
	public static boolean isDateChanged(Context context, String prefsKeyName)
	{		
		boolean dateChangeFlag = true;
		
		Date today = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-DD");
		String u_date = sdf.format(today);
		
		SharedPreferences preferences = context.getSharedPreferences(MyApplication.getPrefsName(), MyApplication.MODE_PRIVATE);
				
		String lastCheckDate = preferences.getString(prefsKeyName, "0000-00-00");
		
		if(lastCheckDate.equals("0000-00-00")) // No last check date stored before, put today and return true
		{
			preferences.edit().putString(prefsKeyName, u_date).commit();			
		}
		else // Last check date stored before
		{
			if (lastCheckDate.equals(u_date)) // Is today (stored)
			{
				dateChangeFlag = false;
			}
			else // Not today, put today (stored) and return true
			{
				preferences.edit().putString(prefsKeyName, u_date).commit();			
			}
		}
		
		return dateChangeFlag;
	}
	
	/**
	 * Same once-per-date check on the fixed key "GCMLastCheckDate", shared by every caller of this
	 * overload.
	 */
	public static boolean isDateChanged(Context context)
	{		
		boolean dateChangeFlag = true;
		
		Date today = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-DD");
		String u_date = sdf.format(today);
		
		SharedPreferences preferences = context.getSharedPreferences(MyApplication.getPrefsName(), MyApplication.MODE_PRIVATE);
				
		String lastCheckDate = preferences.getString("GCMLastCheckDate", "0000-00-00");
		
		if(lastCheckDate.equals("0000-00-00")) // No last check date stored before, put today and return true
		{
			preferences.edit().putString("GCMLastCheckDate", u_date).commit();			
		}
		else // Last check date stored before
		{
			if (lastCheckDate.equals(u_date)) // Is today (stored)
			{
				dateChangeFlag = false;
			}
			else // Not today, put today (stored) and return true
			{
				preferences.edit().putString("GCMLastCheckDate", u_date).commit();			
			}
		}
		
		return dateChangeFlag;
	}
	
	/**
	 * The default of -1 means the first call with any other id reports a change. Example: stored
	 * 3, called with 5, writes 5 and returns true; called with 5 again, returns false.
	 */
	public static boolean isStudentChanged(Context context, int appStudentID)
	{
		boolean isStudentChanged = false;
		SharedPreferences preferences = context.getSharedPreferences(MyApplication.getPrefsName(), MyApplication.MODE_PRIVATE);
		int lastStudentAppID = preferences.getInt("LastStudent", -1);
		
		if (lastStudentAppID != appStudentID) // StudentID changed
		{
			preferences.edit().putInt("LastStudent", appStudentID).commit();
			isStudentChanged = true;
		}
		
		return isStudentChanged;
	}
	
	/**
	 * Compares the installed versionCode with the value stored under "appVersion". If the package
	 * lookup fails, currentVersion stays 0. With nothing stored, the default Integer.MIN_VALUE
	 * makes this true. The method never writes the key, so it keeps returning true until the
	 * stored value matches.
	 */
	public static boolean isVersionChanged(Context context)
	{
		boolean isVersionChanged = false;
		int currentVersion = 0;
		try {
			currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		SharedPreferences preferences = context.getSharedPreferences(MyApplication.getPrefsName(), MyApplication.MODE_PRIVATE);
		int registeredVersion = preferences.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		
		if(currentVersion != registeredVersion)
			isVersionChanged = true;
		
		return isVersionChanged;
	}
	
	/**
	 * Collapses the system language to "zh" or "en". The country is ignored, so zh_CN and zh_TW
	 * both give "zh", and "fr" gives "en".
	 */
	public static String getLanguage()
	{
		String languageSetting = Locale.getDefault().getLanguage();
		if (!languageSetting.equals("zh"))
		{
			languageSetting = "en";
		}
		
		return languageSetting;
	}
	
	/**
	 * Reads the default SharedPreferences, not the app prefs file the other helpers use, falling
	 * back to getLanguage(). A five-character value such as "zh_TW" splits into language "zh" and
	 * country "TW", skipping the separator at index 2. Other values keep only the first two
	 * characters, so a value shorter than two throws StringIndexOutOfBoundsException.
	 */
	public static void updateLocale(Context context) 
	{		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String systemLanguage = getLanguage();
		String languageSetting = prefs.getString("pref_key_language_settings", systemLanguage);
		
		GlobalFunction.showLog("i", "updateLocale", languageSetting);
	    String languageCode = null;
	    String countryCode = null;
	    
	    if(languageSetting.length() == 5)
	    {	    
			languageCode = languageSetting.substring(0, 2);
		    countryCode = languageSetting.substring(3, 5);
	    }
	    else
	    {
	    	languageCode = languageSetting.substring(0, 2);
	    }
	    
	    GlobalFunction.showLog("i", "updateLocale", "languageCode: " + languageCode);
	    GlobalFunction.showLog("i", "updateLocale", "countryCode: " + countryCode);
	    
	    Locale locale = null;
	    if(countryCode == null)
	    {
		    locale = new Locale(languageCode);	    	
	    }
	    else
	    {
		    locale = new Locale(languageCode, countryCode);
	    }
	    
	    // Both the JVM default and the resources are changed. The fresh Configuration carries only
	    // the locale, and the null metrics argument keeps the current display metrics.
	    Locale.setDefault(locale);
	    Configuration config = new Configuration();
	    config.locale = locale;
	    context.getResources().updateConfiguration(config, null);
	}
	
	/**
	 * The English date is "dd MMM, yyyy", for example "05 Mar, 2015". Other languages concatenate
	 * localized year, month and day suffixes, using getYear()+1900 and the zero-based
	 * getMonth()+1, so 5 March 2015 becomes 2015, year, 3, month, 5, day. The result always ends
	 * in a space plus timeStr, which is empty when showTime is false. A null Boolean argument
	 * throws on unboxing.
	 */
	public static String formatDate(Timestamp var2Change, Context context, Boolean showTime, Boolean showToday)
	{		
		String dateStr;
		String timeStr = "";
		if (getLanguage().equals("en"))
		{	
			// No locale is passed, so month abbreviations follow Locale.getDefault(), which
			// updateLocale may have replaced.
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM, yyyy");
			
			dateStr = dateFormat.format(var2Change);
	
			if(showTime)
			{
				SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss aa");
				timeStr = timeFormat.format(var2Change);
			}
		}
		else
		{
			dateStr = (var2Change.getYear() + 1900) + context.getResources().getString(R.string.year) + (var2Change.getMonth() + 1) + context.getResources().getString(R.string.month) + var2Change.getDate() + context.getResources().getString(R.string.day);

			if(showTime)
			{
				SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss aa", java.util.Locale.TRADITIONAL_CHINESE);
				timeStr = timeFormat.format(var2Change);				
			}
		}
		
        // Adding to DAY_OF_WEEK moves the date by whole days, like adding to DATE. This yields the
        // instant one day before the given one, used below.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(var2Change);
        calendar.add(Calendar.DAY_OF_WEEK, -1);
    	Timestamp yesterday = new Timestamp(calendar.getTime().getTime());
    	
        calendar = Calendar.getInstance();
        calendar.setTime(var2Change);
        calendar.add(Calendar.DAY_OF_WEEK, 1);
    	Timestamp tomorrow = new Timestamp(calendar.getTime().getTime());
    	
		// If the day before the given date is today, the date is tomorrow, and the reverse.
		// Example: for a timestamp dated tomorrow, yesterday.getTime() falls on today and the
		// "tomorrow" label is chosen. The time part is still appended.
		if(showToday)
		{
			if (DateUtils.isToday(var2Change.getTime()))
			{
				dateStr = context.getResources().getString(R.string.today);
			}
			else if (DateUtils.isToday(yesterday.getTime()))
			{
				dateStr = context.getResources().getString(R.string.tomorrow);
			}
			else if (DateUtils.isToday(tomorrow.getTime()))
			{
				dateStr = context.getResources().getString(R.string.yesterday);
			}
		}			
		
		return dateStr + " " + timeStr;
		
	}
	
	/**
	 * Month counterpart of formatDate: "MMM, yyyy" in English, otherwise year and month numbers
	 * with localized suffixes, the month converted from Calendar's zero-based value.
	 */
	public static String formatMonth(Calendar month, Context context)
	{
		String calbuilder = null;
		if (getLanguage().equals("en"))
		{	
			SimpleDateFormat monthFormat = new SimpleDateFormat("MMM, yyyy");			
			calbuilder = monthFormat.format(month.getTime());			
		}
		else
		{
			calbuilder = month.get(Calendar.YEAR) + context.getResources().getString(R.string.year) + (month.get(Calendar.MONTH) + 1) + context.getResources().getString(R.string.month);
		}
		
		return calbuilder;
	}
	
	/**
	 * Only the exact flag value "1" enables it; a missing flag (null) or any other value gives
	 * false. A new SQLite handler is created on every call.
	 */
	public static Boolean isAuthCodeEnabled(String schoolCode, Context context)
	{
		Boolean enableAuthCode = false;
		SchoolFlagSQLiteHandler schoolFlagSQLiteHandler = new SchoolFlagSQLiteHandler(context);
    	String flag = schoolFlagSQLiteHandler.getFlagValue(schoolCode, "ApplyAuthCode");
    	
    	if(flag != null && flag.equals("1"))
    	{
    		enableAuthCode = true;
    	}
    	
    	return enableAuthCode;
	}
	
	/**
	 * Starts from 17 fixed labels and blanks disabled ones with R.string.empty_string instead of
	 * removing them, so indexes stay aligned with getMenuIcons and getActionBarIcons. Positions 0,
	 * 1, 15 and 16 are never blanked. For school type "K", slot 11 shows the photo album label but
	 * is still blanked when "digitalChannels" is not granted.
	 */
	public static int[] getMenuStringIDsWithAccessRightControl(Parent parent, School school, ArrayList<ModuleAccessRight> moduleAccessRights, Boolean enableAuthCode)
	{
		int[] menuStringIDs = new int[]{R.string.home, R.string.push_message, R.string.school_news, R.string.enotice, R.string.galmevo, R.string.school_bus, R.string.applyLeave, R.string.calendar, R.string.ehomework, R.string.epayment, R.string.group_message, R.string.digital_channel, R.string.school_info, R.string.medical_caring, R.string.authorization_code, R.string.account, R.string.user_guide};
		if(school.getSchoolType().equals("K"))
		{
			menuStringIDs[11] = R.string.photo_album;
		}
		
		boolean isSchoolNewsEnabled = false;
		boolean isEnoticeEnabled = false;
		boolean isGalmevoEnabled = false;
		boolean isSchoolBusEnabled = false;
		boolean isApplyLeaveEnabled = false;
		boolean isCalendarEnabled = false;
		boolean isEhomeworkEnabled = false;
		boolean isEpaymentEnabled = false;
		boolean isGroupMessageEnabled = false;
		boolean isSchoolInfoEnabled = false;
		boolean isDigitalChannelEnabled = false;
		boolean isValriVoEnabled = false;
		
		// Flags start false and are only ever set true, so record order and duplicate records make
		// no difference. A module with no status-1 record stays hidden.
		for(ModuleAccessRight moduleAccessRight : moduleAccessRights)
		{
			String functionName = moduleAccessRight.getModuleName();
			
			if(moduleAccessRight.getRecordStatus() == 1)// Allow Right Only (neglect deny right)
			{
				if(functionName.equals("schoolNews"))
				{
					isSchoolNewsEnabled = true;
				}
				if(functionName.equals("eNotice"))
				{
					isEnoticeEnabled = true;
				}
				if(functionName.equals("eAtt"))
				{
					isGalmevoEnabled = true;
				}
				if(functionName.equals("applyLeave"))
				{
					isApplyLeaveEnabled = true;
				}
				if(functionName.equals("schoolCal"))
				{
					isCalendarEnabled = true;
				}
				if(functionName.equals("eHW"))
				{
					isEhomeworkEnabled = true;
				}
				if(functionName.equals("ePayment"))
				{
					isEpaymentEnabled = true;
				}
				if(functionName.equals("groupMessage"))
				{
					isGroupMessageEnabled = true;
				}
				if(functionName.equals("crossBoundarySchoolCoaches"))
				{
					isSchoolBusEnabled = true;
				}
				if(functionName.equals("schoolInfo"))
				{
					isSchoolInfoEnabled = true;
				}
				if(functionName.equals("digitalChannels"))
				{
					isDigitalChannelEnabled = true;
				}
				if(functionName.equals("valriVo"))
				{
					isValriVoEnabled = true;
				}
			}
		}
		
		// Handle Hide Attendance Details user customized flag
		String userCustomizedFlagValue = getUserCustFlagValueFromSharedPreference(MyApplication.instance, "showAttendanceDetails", school.getSchoolCode(), parent.getUserID());
		// The lookup returns "" when nothing is stored, so only an explicit "0" hides slot 4;
		// otherwise the access rights decide.
		if(userCustomizedFlagValue.equals("0"))
		{
			isGalmevoEnabled = false;
		}
		
		// Each module flag controls one fixed slot, so the order of these checks does not matter.
		// Slot 12 follows "schoolInfo", slot 11 "digitalChannels" and slot 13 "valriVo".
		if(!isSchoolNewsEnabled)
		{
			menuStringIDs[2] = R.string.empty_string;
		}
		if(!isEnoticeEnabled)
		{
			menuStringIDs[3] = R.string.empty_string;
		}
		if(!isGalmevoEnabled)
		{
			menuStringIDs[4] = R.string.empty_string;
		}
		if(!isSchoolBusEnabled)
		{
			menuStringIDs[5] = R.string.empty_string;
		}
		if(!isApplyLeaveEnabled)
		{
			menuStringIDs[6] = R.string.empty_string;
		}
		if(!isCalendarEnabled)
		{
			menuStringIDs[7] = R.string.empty_string;
		}
		if(!isEhomeworkEnabled)
		{
			menuStringIDs[8] = R.string.empty_string;
		}
		if(!isEpaymentEnabled)
		{
			menuStringIDs[9] = R.string.empty_string;
		}
		if(!isGroupMessageEnabled)
		{
			menuStringIDs[10] = R.string.empty_string;
		}
		if(!isSchoolInfoEnabled)
		{
			menuStringIDs[12] = R.string.empty_string;
		}
		if(!isDigitalChannelEnabled)
		{
			menuStringIDs[11] = R.string.empty_string;
		}
		if(!isValriVoEnabled)
		{
			menuStringIDs[13] = R.string.empty_string;
		}
		// Slot 14 depends on the caller's flag, normally from isAuthCodeEnabled; a null Boolean
		// throws on unboxing.
		if(!enableAuthCode)
		{
			menuStringIDs[14] = R.string.empty_string;
		}
		
		return menuStringIDs;
	}
	
	/**
	 * Seventeen drawables in the same order as the menu labels; a blanked label keeps its icon
	 * slot here.
	 */
	public static int[] getMenuIcons()
	{
		return new int[]{R.drawable.icon_home, R.drawable.icon_pushmessage, R.drawable.icon_annoucement, R.drawable.icon_enotice, R.drawable.icon_attendance, R.drawable.icon_schbus, R.drawable.icon_applyleave, R.drawable.icon_calendar, R.drawable.icon_homework, R.drawable.icon_epayment, R.drawable.icon_grpmsg, R.drawable.icon_digital_channels_album, R.drawable.icon_schoolinfo, R.drawable.icon_medical_caring, R.drawable.icon_about, R.drawable.icon_account, R.drawable.icon_guide};
	}
	
	/**
	 * White variants in the same order; slot 13 reuses the menu drawable.
	 */
	public static int[] getActionBarIcons()
	{
		return new int[]{R.drawable.icon_home_white, R.drawable.icon_pushmessage_white, R.drawable.icon_annoucement_white, R.drawable.icon_enotice_white, R.drawable.icon_attendance_white, R.drawable.icon_schbus_white, R.drawable.icon_applyleave_white, R.drawable.icon_calendar_white, R.drawable.icon_homework_white, R.drawable.icon_epayment_white, R.drawable.icon_grpmsg_white, R.drawable.icon_digital_channels_white, R.drawable.icon_schoolinfo_white, R.drawable.icon_medical_caring, R.drawable.icon_about_white, R.drawable.icon_account_white, R.drawable.icon_guide_white};
	}
	
	/**
	 * Blocking POST of the JSON text as a UTF-8 body, so it must run off the main thread, where
	 * Android forbids network access. Only the 3-second connection timeout is set; reading the
	 * response has none here. The body is parsed whatever the HTTP status, and a non-JSON body
	 * throws JSONException.
	 */
	public static JSONObject doHttpConnection(String url, JSONObject jsonRequest) throws ClientProtocolException, IOException, JSONException
	{
		StringEntity INFO_TO_SERVER = new StringEntity(jsonRequest.toString(), "UTF-8");
		HttpParams Params = new BasicHttpParams();
		HttpPost request = new HttpPost(url);
		int TIMEOUT_MILLISEC = 3000; // = 3 seconds
		HttpConnectionParams.setConnectionTimeout(Params, TIMEOUT_MILLISEC);
		request.setEntity(INFO_TO_SERVER);	
		HttpResponse httpResponse = new DefaultHttpClient(Params).execute(request);
		String SERVER_RESPONSE = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
		return new JSONObject(SERVER_RESPONSE);
	}
	
	/**
	 * Maps Calendar.SUNDAY to SATURDAY (1 to 7) to localized names, as returned by getDayofWeek;
	 * any other value returns null.
	 */
	public static String CalendarDayOfWeekTansformer(int dayOfWeek, Context context)
	{
		String dayOfWeekStr = null;
		switch(dayOfWeek)
		{
			case Calendar.SUNDAY: 
				dayOfWeekStr = context.getResources().getString(R.string.sunday);
				break;
			case Calendar.MONDAY: 
				dayOfWeekStr = context.getResources().getString(R.string.monday);
				break;
			case Calendar.TUESDAY: 
				dayOfWeekStr = context.getResources().getString(R.string.tuesday);
				break;
			case Calendar.WEDNESDAY: 
				dayOfWeekStr = context.getResources().getString(R.string.wednesday);
				break;
			case Calendar.THURSDAY: 
				dayOfWeekStr = context.getResources().getString(R.string.thursday);
				break;
			case Calendar.FRIDAY: 
				dayOfWeekStr = context.getResources().getString(R.string.friday);
				break;
			case Calendar.SATURDAY: 
				dayOfWeekStr = context.getResources().getString(R.string.saturday);
				break;							
		}
		
		return dayOfWeekStr;
	}
	
	/**
	 * Expects a zero-based month, as Calendar and date pickers give, and zero-pads month and day
	 * to two digits. month >= 9 means month+1 is at least 10. Example: (2015, 2, 5) gives
	 * "2015-03-05" and (2015, 11, 25) gives "2015-12-25". The year is not padded.
	 */
	public static String CalendarDateFormater(int year, int month, int day)
	{
		String date = null;
        if(month >= 9)
        {
        	if(day > 9)
        	{
		        date = year + "-" + (month + 1) + "-" + day;
        	}
	        else
	        {
	        	date = year + "-" + (month + 1) + "-0" + day;
	        }        	
        }
        else
        {
        	if(day > 9)
        	{
		        date = year + "-0" + (month + 1) + "-" + day;
        	}
	        else
	        {
		        date = year + "-0" + (month + 1) + "-0" + day;
	        }
        }
        
        return date;
	}
	
	/**
	 * The day count includes both ends and ignores the order of the arguments. For example,
	 * "2015-03-01" to "2015-03-03" gives 2 + 1 = 3. The difference is rounded to whole days, so
	 * the result is always a whole number. If either date fails to parse, diff stays 0 and the
	 * result is 1.
	 */
	public static float DaysBetweenDates(String firstDay, String lastDay)
	{
		long diff = 0;
		SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");

	    try {
			Date date1 = myFormat.parse(firstDay);
			Date date2 = myFormat.parse(lastDay);
		    diff = Math.abs(date1.getTime() - date2.getTime());		    
		} catch (ParseException e) {
			e.printStackTrace();
		}

        // Dividing milliseconds by 1000, 3600 and 24 gives days; rounding absorbs an hour lost or
        // gained at a daylight-saving change. Example: 47 hours is 1.958 days, rounds to 2, plus 1
        // gives 3.
        return ((float)Math.round(diff/1000.0/3600/24)) + 1;
	}
	
	
	/**
	 * True only when both strings parse and the first is on or before the second; equal dates
	 * count as legal. Null or unparsable input gives false. SimpleDateFormat is lenient by
	 * default, so "2015-02-30" parses, rolling into March.
	 */
	public static boolean isDateLegal(String firstDay, String lastDay)
	{
		boolean isLegal = false;
		
		SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
		
		try
		{
			if (firstDay != null && lastDay != null)
			{
		    	Date date1 = myFormat.parse(firstDay);
		    	Date date2 = myFormat.parse(lastDay);
		    	if(date1.compareTo(date2) <= 0)
		    	{
		    		isLegal = true;
		    	}
	    	}
		}
		catch(Exception e)
		{
			// no - op
		}

		return isLegal;
	}
	
	/**
	 * Returns Calendar.DAY_OF_WEEK, 1 (Sunday) to 7. If parsing fails the calendar keeps its
	 * current time, so today's weekday is returned instead of an error.
	 */
	public static int getDayofWeek(String dateStr)
	{		
		int dayofWeek = 0;		
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Calendar mCalendar = Calendar.getInstance();		
		
		try {
			mCalendar.setTime(df.parse(dateStr));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		dayofWeek = mCalendar.get(Calendar.DAY_OF_WEEK);		
		
		return dayofWeek;		
	}
	
	/**
	 * Converts in both directions. The first three branches turn a localized label back into the
	 * stored code "WD", "AM" or "PM". The later ones turn a code into display text: "WD" becomes
	 * "Whole Day" in English or the localized label in Chinese, and "Whole Day" goes back to "WD".
	 * In English "AM" and "PM" pass through unchanged, as does any unmatched input.
	 */
	public static String dateTypeTransformer(String dateType, Context context)
	{
		if(dateType.equals(context.getResources().getString(R.string.wd)))
		{
			dateType = "WD";
		}
		else if(dateType.equals(context.getResources().getString(R.string.am)))
		{
			dateType = "AM";				
		}
		else if(dateType.equals(context.getResources().getString(R.string.pm)))
		{
			dateType = "PM";
		}
		else if(dateType.equals("WD") && GlobalFunction.getLanguage().equals("en"))
		{
			dateType = "Whole Day";
		}
		else if(dateType.equals("WD") && GlobalFunction.getLanguage().equals("zh"))
		{
			dateType = context.getResources().getString(R.string.wd);
		}
		else if(dateType.equals("AM") && GlobalFunction.getLanguage().equals("zh"))
		{
			dateType = context.getResources().getString(R.string.am);
		}
		else if(dateType.equals("PM") && GlobalFunction.getLanguage().equals("zh"))
		{
			dateType = context.getResources().getString(R.string.pm);
		}						
		else if(dateType.equals("Whole Day"))
		{
			dateType = "WD";
		}
		
		return dateType;
		
	}
	
	/**
	 * True only for MEDIA_MOUNTED; read-only or absent storage gives false.
	 */
	public static boolean isHasSdcard()
	{
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;
	}

	/**
	 * Sends the custom close broadcast to any registered receivers. It then stops the three
	 * services by explicit class and cancels every pending request in both Volley queues.
	 */
	public static void stopApplication(MyApplication context)
	{
		// Close activities which are currently open
		Intent intent = new Intent("com.ralravik.eclass.CloseApplication");
		context.sendBroadcast(intent);
		
        // Stop Services
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(context, GCMService.class);
        context.stopService(serviceIntent);  
        
        serviceIntent = new Intent();
        serviceIntent.setClass(context, MonitorIsReadService.class);
        context.stopService(serviceIntent);  
        
        serviceIntent = new Intent();
        serviceIntent.setClass(context, DateEventService.class);
        context.stopService(serviceIntent);
        
		// Cancel all requests
		context.appComponent.cancelAll(new RequestQueue.RequestFilter() {				
			// Matching every request makes cancelAll drop the whole queue.
			@Override
			public boolean apply(Request<?> arg0) {
				return true;
			}
		});
		AudioPlayer.getInstance(context).getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {			
			// Same match-all filter for the audio player's queue.
			@Override
			public boolean apply(Request<?> arg0) {
				return true;
			}
		});
	}
	
	/**
	 * Build fields are logged only in debug mode, through showLog; only the model is returned.
	 */
	public static String getPhoneModel()
	{
		GlobalFunction.showLog("i", "Device", Build.DEVICE);          
		GlobalFunction.showLog("i", "Brand", Build.BRAND);    
		GlobalFunction.showLog("i", "Manufacturer", Build.MANUFACTURER);    
		GlobalFunction.showLog("i", "Product", Build.PRODUCT);
		GlobalFunction.showLog("i", "Model", Build.MODEL);
		
		return android.os.Build.MODEL;    
	}
	
	/**
	 * False only when the manufacturer equals the one case-sensitive string checked and the model
	 * contains "MI"; every other device gives true.
	 */
	public static boolean canPhoneTakePic()
	{		
		boolean canTakePic = true;
		
		if(android.os.Build.MANUFACTURER.equals("Xiaomi"))
		{
			if(getPhoneModel().contains("MI"))
			{
				canTakePic = false;
			}
		}
		
		return canTakePic;
	}
	
	/**
	 * The key is built as column_school_user, for example "showAttendanceDetails_ABC_12". A
	 * missing entry returns "", which callers compare against.
	 */
	public static String getUserCustFlagValueFromSharedPreference(Context context, String customColumnName, String schoolCode, int userID)
	{
		SharedPreferences prefs = context.getSharedPreferences(MyApplication.getPrefsName(), MyApplication.MODE_PRIVATE);
		return prefs.getString(customColumnName + "_" + schoolCode + "_" + userID, "");	
	}
	
	/**
	 * commit() writes synchronously to the app prefs file.
	 */
	public static void storeIntToSharedPreference(Context context, String key, int value) 
	{
	    final SharedPreferences prefs = context.getSharedPreferences(MyApplication.getPrefsName(), MyApplication.MODE_PRIVATE);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putInt(key, value);
	    editor.commit();
	}
	
	public static int getIntFromSharedPreference(Context context, String key) 
	{
	    final SharedPreferences prefs = context.getSharedPreferences(MyApplication.getPrefsName(), MyApplication.MODE_PRIVATE);
	    // The default of -1 means a stored -1 cannot be told apart from a missing key.
	    return prefs.getInt(key, -1);
	}
	
	/**
	 * Html.fromHtml decodes entities, so "&amp;" becomes "&", and it also drops tags.
	 */
	public static String decodeHtmlSpecialchars(String inputString)
	{
		return Html.fromHtml(inputString).toString();
	}
	
	
	/**
	 * Rounds up so small sizes never truncate to a smaller pixel count. Example: 3 dp at density
	 * 1.5 is 4.5, which becomes 5 px.
	 */
	public static int convertDpToPx(int dp, Context context)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		int pixels = (int) Math.ceil(dp * scale);
		return pixels;
	}
	
	/**
	 * Logs nothing unless debug mode is on. The type letter is case-insensitive and unknown
	 * letters fall back to info. A null type throws NullPointerException, but only in debug mode.
	 */
	public static void showLog(String parLogType, String parTag, String parMsg) {
        if (MyApplication.getIsDebugMode()) {
            if (parLogType.toLowerCase().equals("i")) {
                Log.i(parTag, parMsg);
            } else if (parLogType.toLowerCase().equals("v")) {
                Log.v(parTag, parMsg);
            } else if (parLogType.toLowerCase().equals("e")) {
                Log.e(parTag, parMsg);
            } else if (parLogType.toLowerCase().equals("w")) {
                Log.w(parTag, parMsg);
            } else {
                Log.i(parTag, parMsg);
            }
        }
    }
	
	public static String getSafeSqlValue(String parValueString) {
        // Doubles each single quote for use inside a single-quoted SQL literal, so O'Neil becomes
        // O''Neil.
        parValueString = parValueString.replace("'", "''");
        return parValueString;
	}
	
	public static String escapeLineBreak(String stringWithLineBreak) {
		// Turns each newline into the two characters backslash and n, to keep the text on one
		// line.
		return stringWithLineBreak.replace("\n", "\\n");
	}
	
	public static String unescapeLineBreak(String stringWithEscapedLineBreak) {
		// Reverses escapeLineBreak, but a backslash-n already in the original text also becomes a
		// newline, so the round trip changes such text.
		return stringWithEscapedLineBreak.replace("\\n", "\n");
	}
	
	public static void clearCookies(Context context) 
	{
		// CookieSyncManager.createInstance must run before CookieManager is used on older Android
		// versions.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}
	
	/**
	 * Not random: the same number always gives the same colour. Java's % keeps the dividend's
	 * sign, so abs maps the result to 0 to 18; for example -20 % 19 is -1, which becomes slot 1,
	 * pink. The default branch cannot be reached.
	 */
	public static int getRandomMaterialColorResource(int number)
	{	
		int colorValueInt = number % 19;
		colorValueInt = Math.abs(colorValueInt);
		GlobalFunction.showLog("i", "colorValue", "colorValue: " + colorValueInt);
		
		int materialColorResource;
		
		switch(colorValueInt)
		{
			case 0: materialColorResource = R.color.material_blue_500;
					break;
			case 1: materialColorResource = R.color.material_pink_500;
					break;
			case 2: materialColorResource = R.color.material_purple_500;
					break;
			case 3: materialColorResource = R.color.material_deep_purple_500;
					break;
			case 4: materialColorResource = R.color.material_indigo_500;
					break;
			case 5: materialColorResource = R.color.material_red_500;
					break;
			case 6: materialColorResource = R.color.material_light_blue_500;
					break;
			case 7: materialColorResource = R.color.material_cyan_500;
					break;
			case 8: materialColorResource = R.color.material_lime_500;
					break;
			case 9: materialColorResource = R.color.material_deep_orange_700;
					break;
			case 10: materialColorResource = R.color.material_light_green_500;
					break;
			case 11: materialColorResource = R.color.material_amber_700;
					break;
			case 12: materialColorResource = R.color.material_yellow_700;
					break;
			case 13: materialColorResource = R.color.material_teal_500;
					break;
			case 14: materialColorResource = R.color.material_orange_700;
					break;
			case 15: materialColorResource = R.color.material_green_500;
					break;
			case 16: materialColorResource = R.color.material_brown_500;
					break;
			case 17: materialColorResource = R.color.material_blue_grey_500;
					break;	
			case 18: materialColorResource = R.color.material_grey_500;
					break;
			default: materialColorResource = R.color.black;			
		}
		
		return materialColorResource;
	}
	
	
	/**
	 * Sums the UTF-16 char values, so anagrams collide and an empty string gives 0. Paired with
	 * getRandomMaterialColorResource: "AB" gives 65+66=131, and 131 % 19 = 17 picks blue grey.
	 * Very long input can overflow and wrap negative, which the abs in the colour method handles.
	 */
	public static int customHashStringToInteger(String string)
	{
		int index = 0;
		
		for (int i = 0; i < string.length(); i++) {
		        int number = (int) string.charAt(i);
		        index += number;
		}

		return index;
	}
}
