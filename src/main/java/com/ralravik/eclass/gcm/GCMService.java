/*
 * Registers the device with the cloud messaging service and then reports the resulting
 * registration ID to the intranet server of each school account stored on the device. onCreate
 * loads the account list and the database handlers. onStartCommand checks each account's
 * registration status and Play Services availability. It then either obtains a new ID on an
 * AsyncTask (registerInBackground) or goes straight to Initialization, which posts an encrypted
 * SaveUserDeviceInfo request per account on a worker thread. The ID is kept in shared preferences,
 * and each school's status (-1 no row, 0 not sent, 1 acknowledged) is kept in the push message
 * database.
 */
package com.ralravik.eclass.gcm;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.IBinder;

import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.database.AccountSQLiteHandler;
import com.ralravik.eclass.includes.database.PushMessageSQLiteHandler;
import com.ralravik.eclass.includes.encrypt.AESHandler;
import com.ralravik.eclass.utils.AccountInfo;
import com.ralravik.eclass.utils.School;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only ever started, never bound; it stops itself at the end of each start command, while the
 * AsyncTask and worker thread it launched keep running.
 */
public class GCMService extends Service {

	GoogleCloudMessaging gcm;
	/**
	 * Snapshot of all accounts, read once in onCreate and used by both the status check and the
	 * worker thread.
	 */
	ArrayList<AccountInfo> Accounts;
	private AccountSQLiteHandler DBHandler;
	private MyApplication applicationContext;
	/**
	 * Counts failed register calls across the chained AsyncTasks and is never reset, so the retry
	 * limit covers the service's whole lifetime.
	 */
	private int REG_TO_GCM_TIMES = 0;
	School school;
	private String SENDER_ID;
	/**
	 * Per-school send attempts; reset to 0 before each school in Initialization.
	 */
	private int SEND_TIME_COUNT;
	/**
	 * Used as the worker thread's loop index over Accounts; because it is a field, the send loop
	 * reads the current account through it.
	 */
	private int RESOURCE_POSITION;
	private PushMessageSQLiteHandler mPushMessageSQLiteHandler;
	/**
	 * Current registration ID, set in onStartCommand or after a new registration, and read by
	 * buildRegDeviceRequest.
	 */
	private String regid = "";
	/**
	 * Set when any account has status -1 or 0, meaning at least one school still needs the ID.
	 */
	private boolean needToRegDeviceToSchool = false;

	//Google Cloud Messaging
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * Shared preference keys under which storeRegistrationId saves the ID and the version code it
	 * was obtained on.
	 */
	private static final String PROPERTY_APP_VERSION = "appVersion";
	public static final String PROPERTY_REG_ID = "registration_id";
	AtomicInteger msgId = new AtomicInteger();

	private static final String TAG = "GCM Service";
	AESHandler mAesHandler;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mAesHandler = new AESHandler();
		SENDER_ID = MyApplication.getGcmSenderId();
		DBHandler = new AccountSQLiteHandler(getApplicationContext());
		mPushMessageSQLiteHandler = new PushMessageSQLiteHandler(
				getApplicationContext());
		Accounts = DBHandler.getAllAccountInfo();
		applicationContext = (MyApplication) getApplicationContext();
	}

	/**
	 * Returns START_STICKY even though stopSelf is called just before the return.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		GlobalFunction.showLog("i", TAG, "GCM Service Started!");
		
//		START GCM REGISTER PROCESS
		applicationContext = (MyApplication) getApplicationContext();
		GlobalFunction.showLog("i", TAG, "account size is"+Accounts.size());
		for (int i = 0; i < Accounts.size(); i++) {
			String SchoolCode = Accounts.get(i).getSchoolCode();
			// Returns -1 when the account has no row yet, 0 when it was never acknowledged, 1 when
			// the school answered ACK.
			int isRegistered = mPushMessageSQLiteHandler.getDeviceRegStatus(Accounts.get(i).getAppAccountID(), SchoolCode);
			GlobalFunction.showLog("i", TAG, "appAccountID = "+Accounts.get(i).getAppAccountID());
			GlobalFunction.showLog("i", TAG, "schoolCode = "+Accounts.get(i).getSchoolCode());
			GlobalFunction.showLog("i", TAG, "userName = "+Accounts.get(i).getUserName());
			GlobalFunction.showLog("i", TAG, "isRegistered = "+isRegistered);
			GlobalFunction.showLog("i", TAG, "===============================================");
			
			// The new row is created with the default status and the currently stored ID, so later
			// checks see 0 rather than -1.
			if (isRegistered == -1) {
				// Device has never register on known account.
				// Init accountlist in mPushMessageSQLiteHandler.
				mPushMessageSQLiteHandler.addNewAccountWithDefaultStatusToDB(Accounts.get(i),Accounts.get(i).getSchoolCode(), getRegistrationId(applicationContext));
				
				needToRegDeviceToSchool = true;
			}
			if (isRegistered == 0) {
				needToRegDeviceToSchool = true;
			}
		}

		// Check device for Play Services APK.
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(applicationContext);
			regid = getRegistrationId(applicationContext);
          GlobalFunction.showLog("i", "GCMSERVICE", "regid is"+regid);
			// An empty ID (none stored, or dropped by getRegistrationId after a version change)
			// forces a fresh registration, which itself resends to every school.
			if (regid.equals("") || GlobalFunction.isVersionChanged(applicationContext)) {
				registerInBackground();
			} else {
				if(needToRegDeviceToSchool || GlobalFunction.isDateChanged(applicationContext)){
					// When only the date changed, every status is reset to 0 so Initialization
					// resends to all schools; when some school still needs the ID, existing 1
					// statuses are kept and those schools are skipped.
					if (!needToRegDeviceToSchool) mPushMessageSQLiteHandler.initDeviceRegStatus(0);
					Initialization();
				}
			}
		} else {
			GlobalFunction.showLog("e", "GCMSERVICE", "Google Play Service is not available.");
		}
		stopSelf();
		return START_STICKY;
	}
	public AccountInfo getAccountInfo(int appAccountID) {
		AccountInfo accountInfo = DBHandler.getAccountInfo(appAccountID);
		return accountInfo;
	}

	/**
	 * On a recoverable error it fires the resolution PendingIntent from the service; in every
	 * failure case it returns false and no registration happens.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				try {
					GooglePlayServicesUtil.getErrorPendingIntent(resultCode, this,
							PLAY_SERVICES_RESOLUTION_REQUEST).send();
				} catch (PendingIntent.CanceledException e) {
					e.printStackTrace();
				}
			} else {
				GlobalFunction.showLog("w", TAG, "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	/**
	 * Each IOException increments REG_TO_GCM_TIMES and starts a new task while the count is below
	 * 5, so at most five register calls are made: the fifth failure makes the count 5 and stops
	 * the chain.
	 */
	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging
								.getInstance(applicationContext);
					}
					// The ID is stored, all statuses are reset to 0, and then Initialization runs,
					// in that order, so the schools receive the new ID rather than the old one.
					regid = gcm.register(SENDER_ID);
					GlobalFunction.showLog("i", "GCMSERVICE", "new reg gcm regid is"+regid);
					// Persist the regID - no need to register again.
					storeRegistrationId(applicationContext, regid);
					// All device set to unreg to all school.
					mPushMessageSQLiteHandler.initDeviceRegStatus(0);
					msg = "Device registered, registration ID = " + regid;
					// After gcm regid updated re-register your device to every
					// school again.
					Initialization();
				} catch (IOException ex) {
					msg = "Register GCM Error : " + ex.getMessage();
					REG_TO_GCM_TIMES++;
					if (REG_TO_GCM_TIMES < 5)
						registerInBackground();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				GlobalFunction.showLog("i", "GCMSERVICE", msg);
			}
		}.execute(null, null, null);
	}

	/**
	 * For each account whose status is not 1, the request is posted up to five times. After every
	 * non-ACK reply the thread sleeps 2000 ms, so a school that never answers ACK costs about five
	 * requests and 10 s. An ACK sets the status to 1 and ends that school's loop early.
	 */
	private void Initialization() {
		GlobalFunction.showLog("v", TAG, "Initialization start");
		Thread regist2GCM_thread = new Thread(new Runnable() {
			public void run() {
				GlobalFunction.showLog("i", TAG, "Regist to school thread start");
				for (RESOURCE_POSITION = 0; RESOURCE_POSITION < Accounts.size(); RESOURCE_POSITION++) {
					SEND_TIME_COUNT = 0;
					String server_response = "";
					// The school record is looked up by the account's school code, and its
					// intranet URL gives the endpoint.
					school = DBHandler.getSchoolBySchoolCode(Accounts.get(RESOURCE_POSITION).getSchoolCode());
					int isRegistered = mPushMessageSQLiteHandler.getDeviceRegStatus(Accounts.get(RESOURCE_POSITION).getAppAccountID(), school.getSchoolCode());
					if (isRegistered != 1) {
						do {
							GlobalFunction.showLog("i", TAG, "Start sending REG_ID to "+ school.getSchoolEnglishName()+ "'"+ school.getIntranetURL()+ "' : "+ (RESOURCE_POSITION + 1));
							// The request is rebuilt on every attempt; the path "eclassappapi/" is
							// appended directly to the stored intranet URL.
							server_response = SendRegistrationID(buildRegDeviceRequest(Accounts.get(RESOURCE_POSITION)), school.getIntranetURL()+ "eclassappapi/");
							if (server_response.equals("ACK")) {
								// Mark device status as registered(1)
								mPushMessageSQLiteHandler.setDeviceRegStatus(Accounts.get(RESOURCE_POSITION).getAppAccountID(),Accounts.get(RESOURCE_POSITION).getSchoolCode(),1);
								GlobalFunction.showLog("i", TAG,"School " + school.getSchoolEnglishName()+ " has received my device ID \nDeviceID has stored to DB "+ SEND_TIME_COUNT);
							} else {
								GlobalFunction.showLog("i", TAG,"School " + Accounts.get(RESOURCE_POSITION).getSchoolCode()+ "SERVER_FEEDBACK_ERROR : "+ server_response + " "+ SEND_TIME_COUNT);

								try {
									Thread.sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							SEND_TIME_COUNT++;
						} while (!server_response.equals("ACK")	&& SEND_TIME_COUNT < 5);
					} else {
						GlobalFunction.showLog("i", TAG,"This Device is already registered on "+ school.getSchoolEnglishName()	+ "'s Server");
					}
				}

			}
		});
		regist2GCM_thread.start();
	}

	/**
	 * Returns the decrypted Result.Status, or "init" when the post, the read or the JSON parsing
	 * fails. A 10000 ms connect timeout and a 10000 ms read timeout are set.
	 */
	private String SendRegistrationID(JSONObject reg_info, String Address) {
		// Stays "init" unless a status is parsed, so any failure counts as a non-ACK in the send
		// loop.
		String SERVER_FEEDBACK = "init";
		StringEntity INFO_TO_SERVER = null;

		HttpParams Params = new BasicHttpParams();
		HttpPost request = new HttpPost(Address);
		HttpConnectionParams.setConnectionTimeout(Params, 10000);
		HttpConnectionParams.setSoTimeout(Params, 10000);
		try {
			INFO_TO_SERVER = new StringEntity(reg_info.toString());
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		request.setEntity(INFO_TO_SERVER);

		// The key is set again before sending because the reply is decoded with the same handler.
		mAesHandler.setAESKey(applicationContext.getAesKey());

		HttpClient httpClient = new DefaultHttpClient(Params);
		try {
			HttpResponse httpResponse = httpClient.execute(request);
			String retSrc = EntityUtils.toString(httpResponse.getEntity());
			GlobalFunction.showLog("i", TAG, "Server response is" + retSrc);
			JSONObject temp = new JSONObject(retSrc);
			// The reply is decoded first; only the decoded object holds Result.Status.
			temp = mAesHandler.DecodeInfo(temp);
			SERVER_FEEDBACK = temp.getJSONObject("Result").getString("Status");
		} catch (final ClientProtocolException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final JSONException e) {
			e.printStackTrace();
		} finally {
			// The connection manager is shut down after both success and failure, since a new
			// client is created per call.
			httpClient.getConnectionManager().shutdown();
		}

		return SERVER_FEEDBACK;
	}

	/**
	 * Builds
	 * {"eClassRequest":{"SessionID":…,"RequestMethod":"SaveUserDeviceInfo","Request":{DeviceOS,
	 * DeviceID, DeviceModel, UserLogin}}} and returns the version encoded by the AES handler; if a
	 * JSONException occurs, the empty object created above is returned.
	 */
	private JSONObject buildRegDeviceRequest(AccountInfo account) {
		JSONObject REG_INFO_PACK = new JSONObject();
		JSONObject REG_INFO = new JSONObject();
		JSONObject USER_DEVICE = new JSONObject();
		JSONObject REG_INFO_PACK_ENCRYPTED = new JSONObject();
		mAesHandler.setAESKey(applicationContext.getAesKey());
		try {
			USER_DEVICE.put("DeviceOS", "Android");
			// Takes the regid field, so it must be set before Initialization runs.
			USER_DEVICE.put("DeviceID", regid);
			USER_DEVICE.put("DeviceModel", GlobalFunction.getPhoneModel());
			USER_DEVICE.put("UserLogin", account.getUserName());
			REG_INFO.put("SessionID", MyApplication.getSessionId(account.getAppAccountID(), applicationContext));
			REG_INFO.put("RequestMethod", "SaveUserDeviceInfo");
			REG_INFO.put("Request", USER_DEVICE);
			REG_INFO_PACK.put("eClassRequest", REG_INFO);
			REG_INFO_PACK_ENCRYPTED = mAesHandler.EncodeInfo(REG_INFO_PACK.toString());
		} catch (JSONException e) {
			GlobalFunction.showLog("e", TAG, "GCMService Pack User Data failed!");
			e.printStackTrace();
		}
		return REG_INFO_PACK_ENCRYPTED;
	}

	/**
	 * Returns the manifest versionCode of this package; a missing package name is turned into a
	 * RuntimeException.
	 */
	private static int getAppVersion(Context applicationContext) {
		try {
			PackageInfo packageInfo = applicationContext.getPackageManager()
					.getPackageInfo(applicationContext.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * The context argument is ignored; the service's own getSharedPreferences is used with the
	 * app-wide preference name.
	 */
	private SharedPreferences geteClassPreferences(Context applicationContext) {
		return getSharedPreferences(MyApplication.getPrefsName(),
				Context.MODE_PRIVATE);
	}

	private void storeRegistrationId(Context applicationContext, String regId) {
		final SharedPreferences prefs = geteClassPreferences(applicationContext);
		int appVersion = getAppVersion(applicationContext);
		GlobalFunction.showLog("i", TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit writes synchronously, so the ID is saved before the statuses are reset and the
		// schools are contacted.
		editor.commit();
	}

	/**
	 * Returns "" when nothing is stored or when GlobalFunction.isVersionChanged reports a change;
	 * the stored value itself is left in place in that case.
	 */
	private String getRegistrationId(Context applicationContext) {
		final SharedPreferences prefs = geteClassPreferences(applicationContext);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.equals("")) {
			GlobalFunction.showLog("i", TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		else {
			GlobalFunction.showLog("i", "regid found in phone:", registrationId);
			if (GlobalFunction.isVersionChanged(applicationContext)) {
				GlobalFunction.showLog("w", TAG, "App version changed.");
				return "";
			}
		}
		return registrationId;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
