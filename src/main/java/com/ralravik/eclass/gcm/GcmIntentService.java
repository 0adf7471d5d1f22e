/*
 * Handles incoming cloud-messaging pushes on the IntentService worker thread and turns them into
 * database rows and status-bar notifications for the matching local accounts. onHandleIntent
 * reloads every stored account into the shared static list, then routes each data message.
 * Group-message payloads go straight to sendNotificationForGroupMessgae. Other payloads are first
 * written by storeNotificationToDB and are notified by sendNotification only when at least one new
 * row was inserted. All paths parse the same ExtraJson field and pick accounts by school code plus
 * a UserMapping key, which is the account user name, or the parent user ID when ApiVersion is "2".
 */
package com.ralravik.eclass.gcm;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.ralravik.eclass.R;
import com.ralravik.eclass.account.AccountActivity;
import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.database.AccountSQLiteHandler;
import com.ralravik.eclass.includes.database.GroupMessageSQLiteHandler;
import com.ralravik.eclass.includes.database.PushMessageSQLiteHandler;
import com.ralravik.eclass.main.MainActivity;
import com.ralravik.eclass.utils.AccountInfo;
import com.ralravik.eclass.utils.PushNotification;
import com.ralravik.eclass.utils.Student;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {
	/**
	 * Loaded fresh from the account table at the start of each onHandleIntent call and read by all
	 * three handlers, so those methods depend on that load having happened first.
	 */
	private static ArrayList<AccountInfo> accounts;
	public static final String TAG = "eClass GCM";
	public static final int MODULETYPE_PUSHMESSAGE = 0;
	public static final int MODULETYPE_GROUPMESSAGE = 1;
	/**
	 * Reassigned on every handled intent; sendNotificationForGroupMessgae fetches its own
	 * preferences instance instead of reading this field.
	 */
	public static SharedPreferences sharedPreferences;
    NotificationCompat.Builder builder;
    private PushMessageSQLiteHandler mPushMessageSQLiteHandler;
    private GroupMessageSQLiteHandler mGroupMessageSQLiteHandler;
    private AccountSQLiteHandler DBhandler;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	public void onCreate(){
		super.onCreate();
	}

	@Override
    protected void onHandleIntent(Intent intent) {
    	// Database handlers are created before any routing because every path below, including the
    	// per-account student lookups, reads through these fields.
    	DBhandler = new AccountSQLiteHandler(this);
    	mPushMessageSQLiteHandler = new PushMessageSQLiteHandler(this);
    	mGroupMessageSQLiteHandler = new GroupMessageSQLiteHandler(this);

    	accounts = DBhandler.getAllAccountInfo();
		sharedPreferences = this.getSharedPreferences(MyApplication.getPrefsName(), Context.MODE_PRIVATE);
        Bundle extras = intent.getExtras();

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Only non-empty extras of the plain message type are processed; any other message type
        // goes straight on to completeWakefulIntent.
        if (!extras.isEmpty()) { 
	        if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
	        	GlobalFunction.showLog("i", TAG, extras.toString());

	        	Boolean isFromGroupMessage = isFromGroupMessage(extras);
	        	if(isFromGroupMessage) {
					GlobalFunction.showLog("i", "isFromGroupMessage", isFromGroupMessage.toString());
					sendNotificationForGroupMessgae(extras);
				} else {
					// Storing comes first so the unread list read by sendNotification already
					// holds the new message; a false result, such as a push whose rows already
					// exist, produces no notification.
					Boolean isStoredToDB = storeNotificationToDB(extras);
	        		if(isStoredToDB){
	            		sendNotification(extras);
	            	}
				}
	        }
	    }    

        // Reached on every non-throwing path, whichever branch was taken above.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Posts one inbox-style notification per active matching account, titled with the targeted
     * students' names and listing that student's unread push notifications. An account is kept
     * when its status is 1 or 6, its school code equals the payload's, and UserMapping has an
     * entry for its compare value. For example, UserMapping {"p1":[123]} for account p1 resolves
     * intranet student 123 to its local student ID, and that ID becomes both the notification ID
     * and the PendingIntent request code, so a later push to the same student replaces the earlier
     * notification.
     */
    private void sendNotification(Bundle msg) {
    	String SchoolCode = "";
    	int NOTIFICATION_ID = -1;
		JSONArray intranetStudentIDs = new JSONArray();
		JSONObject userMapping = new JSONObject();
		int appStudentID = 0;

		String MessageTitle = msg.getString("MessageTitle");
    	String MessageContent = msg.getString("MessageContent");
		String APIVersion = msg.getString("ApiVersion");

    	try {
    		JSONObject extraInfo = new JSONObject(msg.getString("ExtraJson"));
			SchoolCode = extraInfo.getString("SchoolCode");
    		userMapping = extraInfo.getJSONObject("UserMapping");
			// The value is discarded, but a missing IntranetReferenceID still throws here;
			// SchoolCode and UserMapping are already assigned by then, so matching still proceeds.
			extraInfo.getInt("IntranetReferenceID");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch(NullPointerException e) {
        	e.printStackTrace();
        }
    	
		for(int i=0; i<accounts.size(); i++){
			AccountInfo thisAccount = accounts.get(i);

			// get UserName for app account matching
			String targetCompareValue = thisAccount.getUserName();
			// With API version 2 the mapping is keyed by the parent's numeric user ID instead of
			// the user name, so the key is rebuilt from this account's parent record.
			if(APIVersion != null && APIVersion.equals("2")){
				targetCompareValue = String.valueOf(DBhandler.getParentbyAppAccountID(thisAccount.getAppAccountID()).getUserID());
			}

			if( thisAccount.getAccountStatus() == 1
					|| thisAccount.getAccountStatus() == 6) {
				if(thisAccount.getSchoolCode().equals(SchoolCode) && userMapping != null && targetCompareValue != null && userMapping.opt(targetCompareValue)!=null){
					int appAccountID = thisAccount.getAppAccountID();

					String title_names = "";
					try {
						intranetStudentIDs = userMapping.getJSONArray(targetCompareValue);
						// After this loop appStudentID holds the local ID of the last student in
						// the array, and that student's unread list is shown below. Names are
						// added only for languages zh and en; any other language leaves the title
						// as just "To: ".
						for(int j=0; j<intranetStudentIDs.length(); j++ ){
							int temp_studentID = intranetStudentIDs.getInt(j);
							appStudentID = DBhandler.getStudentIDByStudentIntranetIDAndAppAccountID(temp_studentID, thisAccount.getAppAccountID());
							Student student = DBhandler.getStudentByAppStudentID(appStudentID);
							String commaString = "";
							if(j!=0){
								commaString = ", ";
							}
							if(student != null){
								if(GlobalFunction.getLanguage().equals("zh")){
									title_names += commaString + student.getChineseName();
								}else if(GlobalFunction.getLanguage().equals("en")){
									title_names += commaString + student.getEnglishName();
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Reset the NotificationCompat.InboxStyle builder object
					ArrayList<PushNotification> unReadList = new ArrayList<PushNotification>();
					// The list comes from the table storeNotificationToDB has just filled, so the
					// new message is normally among these lines and counted in the summary.
					unReadList.addAll(mPushMessageSQLiteHandler.getUnreadPushNotification(appStudentID));
					NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
					inboxStyle.setBigContentTitle("To: "+title_names);
					inboxStyle.setSummaryText(Integer.toString(unReadList.size())+" "+getResources().getString(R.string.num_of_newPM));
					for(int j=0; j<unReadList.size(); j++){
						inboxStyle.addLine(unReadList.get(j).getNotificationTitle() + ": " + unReadList.get(j).getNotificationContent());
					}
					/* Use the appStudentID as the notification ID when only one student is targeted */
					NOTIFICATION_ID = -1;
					// With two or more students the ID stays -1, so every multi-student
					// notification shares one slot and one request code, each replacing the
					// previous one.
					if(intranetStudentIDs.length() == 1){
						NOTIFICATION_ID = appStudentID;
					}
					Bundle extras = new Bundle();
					TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
					Intent intent;

					// Status 1 opens MainActivity with the account, student and IsFromGCM extras;
					// status 6 opens AccountActivity with an empty bundle; the outer status check
					// keeps the default branch from being reached.
					switch( thisAccount.getAccountStatus() ) {
	            	 case 1:
	            		 intent = new Intent(this, MainActivity.class);
	            		 extras.putInt("AppAccountID", appAccountID);
	            		 extras.putInt("AppStudentID", appStudentID);
	            		 extras.putBoolean("IsFromGCM", true);
							intent.putExtras(extras);
							stackBuilder.addParentStack(MainActivity.class);
	         	 		break;
	            	 case 6:
	            		 intent = new Intent(this, AccountActivity.class);
	            		intent.putExtras(extras);
	     	  			 stackBuilder.addParentStack(AccountActivity.class);
	         	 		break;
	         	 	default:
	         	 		intent = new Intent();
	         	 		break;
					}
					stackBuilder.addNextIntent(intent);

	     			// FLAG_UPDATE_CURRENT swaps in the new extras when a PendingIntent with the
	     			// same request code already exists, and FLAG_ONE_SHOT lets it be sent only
	     			// once.
	     			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
	     			    NOTIFICATION_ID,
	     			    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
	     			);

	     			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
	     			mBuilder.setSmallIcon(R.drawable.eclass_notification);
	     			mBuilder.setColor(this.getResources().getColor(R.color.actionbar_color));
	     			mBuilder.setContentTitle("To: "+title_names);
	     			mBuilder.setContentText(MessageContent);
	     			mBuilder.setAutoCancel(true);
	     			mBuilder.setTicker(MessageTitle);
	     			mBuilder.setDefaults(Notification.DEFAULT_ALL);
	     			// Sound and vibration play only if no notification with this ID is already
	     			// showing; replacing one stays silent.
	     			mBuilder.setOnlyAlertOnce(true);
	     			mBuilder.setContentIntent(resultPendingIntent);
	     			mBuilder.setStyle(inboxStyle);

					NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	     			
	     			GlobalFunction.showLog("i", "NOTIFICATION_ID", NOTIFICATION_ID + "");
	     			GlobalFunction.showLog("i", "push message received", "received");

				}
    		}
    	}
		
    }

	/**
	 * Posts a notification for a group-chat message to each active matching account, unless the
	 * user is already viewing that exact group. Unlike sendNotification it stores nothing, shows
	 * only this message, and uses ID 10000 plus the app account ID, so each account keeps a single
	 * group-message notification that the next message replaces.
	 */
	private void sendNotificationForGroupMessgae(Bundle msg) {
    	String SchoolCode = "";
		int appStudentID = 0;
		int groupID = 0;
		boolean isForeground = false;

		try {
			// execute(...).get() blocks this worker thread until the background check finishes; if
			// it is interrupted or fails, isForeground stays false and the notification is posted.
			isForeground = new ForegroundCheckTask().execute(this).get();
			GlobalFunction.showLog("i", "sendNotificationForGroupMessgae", "app in foreground: " + isForeground);
		} catch (InterruptedException e) {
			GlobalFunction.showLog("i", "sendNotificationForGroupMessgae", "InterruptedException");
			e.printStackTrace();
		} catch (ExecutionException e) {
			GlobalFunction.showLog("i", "sendNotificationForGroupMessgae", "ExecutionException");
			e.printStackTrace();
		}

		String currentFragmentTag = ((MyApplication) getApplicationContext()).getFragmentTag();
		Boolean isMessagingFragment;
		if(currentFragmentTag != null && currentFragmentTag.equals("group message messaging view")) {
			isMessagingFragment = true;
		} else {
			isMessagingFragment = false;
		}
		SharedPreferences prefs = getSharedPreferences(MyApplication.getPrefsName(), Context.MODE_PRIVATE);
		// With the empty default no stored group can equal the key built below, so notifications
		// are shown.
		String currentSchoolAndGroup = prefs.getString("group message current school and group", "");
		JSONObject userMapping = new JSONObject();

		String MessageTitle = msg.getString("MessageTitle");
    	String MessageContent = msg.getString("MessageContent");
		String APIVersion = msg.getString("ApiVersion");

    	try {
    		JSONObject extraInfo = new JSONObject(msg.getString("ExtraJson"));
			SchoolCode = extraInfo.getString("SchoolCode");
			// Here IntranetReferenceID is read before UserMapping, so a payload without it throws
			// before userMapping is set, leaving an empty mapping that no account matches. A
			// missing GroupID alone leaves groupID at 0 after the mapping was read.
			extraInfo.getInt("IntranetReferenceID");
			userMapping = extraInfo.getJSONObject("UserMapping");
    		groupID = extraInfo.getInt("GroupID");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch(NullPointerException e) {
        	e.printStackTrace();
        }
    	
		for(int i=0; i<accounts.size(); i++){
			AccountInfo thisAccount = accounts.get(i);

			// get UserName for app account matching
			String targetCompareValue = thisAccount.getUserName();
			// Same key rule as in sendNotification: parent user ID for API version 2, otherwise
			// the user name.
			if(APIVersion != null && APIVersion.equals("2")){
				targetCompareValue = String.valueOf(DBhandler.getParentbyAppAccountID(thisAccount.getAppAccountID()).getUserID());
			}

			if((thisAccount.getAccountStatus() == 1
					|| thisAccount.getAccountStatus() == 6)
					&& thisAccount.getSchoolCode().equals(SchoolCode)
					&& targetCompareValue != null && userMapping != null && userMapping.opt(targetCompareValue)!=null) {
				int appAccountID = thisAccount.getAppAccountID();
				// The group payload names no student, so the account's first listed student is
				// passed to MainActivity, or 0 when it has none.
				ArrayList<Student> students = DBhandler.getStudentListByAppAccountID(appAccountID);
				// With no students, appStudentID is 0.
				appStudentID = 0;
				if(students.size() > 0) {
					appStudentID = students.get(0).getAppStudentID();
				}

				// Reset the NotificationCompat.InboxStyle builder object
				NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
				inboxStyle.setBigContentTitle(MessageTitle);
				inboxStyle.setSummaryText(getString(R.string.group_message));
				inboxStyle.addLine(MessageContent);

				int NOTIFICATION_ID = 10000 + thisAccount.getAppAccountID();
				Bundle extras = new Bundle();
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
				Intent intent;

				switch( thisAccount.getAccountStatus() ) {
					case 1:
						intent = new Intent(this, MainActivity.class);
						extras.putInt("AppAccountID", appAccountID);
						extras.putInt("AppStudentID", appStudentID);
						extras.putBoolean("IsFromGCM", true);
						extras.putInt("TargetMessageGroupID", groupID);
						intent.putExtras(extras);
						stackBuilder.addParentStack(MainActivity.class);
						break;
					case 6:
						intent = new Intent(this, AccountActivity.class);
						intent.putExtras(extras);
						stackBuilder.addParentStack(AccountActivity.class);
						break;
					default:
						intent = new Intent();
						break;
				}
				stackBuilder.addNextIntent(intent);

				PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
						NOTIFICATION_ID,
						PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
				);

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
				mBuilder.setSmallIcon(R.drawable.eclass_notification);
				mBuilder.setColor(this.getResources().getColor(R.color.actionbar_color));
				mBuilder.setContentTitle(MessageTitle);
				mBuilder.setContentText(MessageContent);
				mBuilder.setAutoCancel(true);
				mBuilder.setTicker(MessageTitle);
				mBuilder.setDefaults(Notification.DEFAULT_ALL);
				mBuilder.setOnlyAlertOnce(true);
				mBuilder.setContentIntent(resultPendingIntent);
				mBuilder.setStyle(inboxStyle);

				// Suppressed only when all three hold: app in foreground, messaging fragment
				// showing, and the stored current group equal to this one; school code ABC with
				// group 42 gives the key ABC_42.
				if(isForeground && isMessagingFragment &&
						currentSchoolAndGroup.equals(String.format("%s_%d", SchoolCode, groupID))) {
					GlobalFunction.showLog("i", "GcmIntentService", "chatting in group already");
				} else {
					NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
					GlobalFunction.showLog("i", "GcmIntentService", "notification sent");
				}


			}
		}

    }

	/**
	 * Returns true only when ExtraJson parses and its FromModule is exactly GroupMessage; a
	 * missing or malformed ExtraJson, or no FromModule, yields false and sends the payload down
	 * the stored push-notification path.
	 */
	public Boolean isFromGroupMessage(Bundle msg) {
		Boolean isGroupMessageData;
		try {
			JSONObject extraInfo = new JSONObject(msg.getString("ExtraJson"));
			String value = extraInfo.getString("FromModule");
			isGroupMessageData = value.equals("GroupMessage");
		} catch (JSONException e) {
			e.printStackTrace();
			isGroupMessageData = false;
		}
		catch(NullPointerException e) {
			e.printStackTrace();
			isGroupMessageData = false;
		}
		return isGroupMessageData;
	}


	/**
	 * Writes one unread, unsent PushNotification row per targeted student of every matching
	 * account and returns true only if at least one row was new. Rows are collected first and
	 * inserted by one call at the end, so a JSON error anywhere, such as a non-integer student ID,
	 * stores nothing. Unlike the notification paths, accounts are not filtered by status here.
	 */
	public Boolean storeNotificationToDB(Bundle msg){

		// check any DB insertion was happened or not

		Boolean success = false;
		JSONObject userMapping = new JSONObject();

		// set date time parser
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String fromModule = "";
		String moduleRecordID = "";
		String time = msg.getString("notifyDateTime");

		Log.i("PushMessageLatestRetrieveTime", "bundle msg time is:" + time);


		// get current time as time created
		Timestamp timestamp = Timestamp.valueOf(df.format(new Date().getTime()));
		
		GlobalFunction.showLog("i", "eClass GCM", "Timestamp when store pn to DB " + timestamp);

		String Title = msg.getString("MessageTitle");
    	String Content = msg.getString("MessageContent");
		String APIVersion = msg.getString("ApiVersion");

    	try {
    		JSONObject extraInfo = new JSONObject(msg.getString("ExtraJson"));
    		String SchoolCode = extraInfo.getString("SchoolCode");
    		userMapping = extraInfo.getJSONObject("UserMapping");
			int intranetReferenceID = extraInfo.getInt("IntranetReferenceID");
			// Both fields are optional: if FromModule is absent, ModuleRecordID is not read
			// either, and any value not read stays an empty string.
			try{
				fromModule = extraInfo.getString("FromModule");
				moduleRecordID = extraInfo.getString("ModuleRecordID");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			GlobalFunction.showLog("i", "push_message_fromModule", "fromModule: " + fromModule);
			GlobalFunction.showLog("i", "push_message_moduleRecordID", "moduleRecordID: " + moduleRecordID);

			// if changePwd, send a local broadcast
			if(fromModule != null && fromModule.equals("changePwd")){
				GlobalFunction.showLog("i", "OnResume_Test", "send ChangePwdIntent" );
				Intent intent = new Intent("ChangePwdIntent");
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			}

        	ArrayList<PushNotification> newPushNotifications = new ArrayList<PushNotification>();

    		for(int i=0; i<accounts.size(); i++){
        		AccountInfo thisAccount = accounts.get(i);
				String targetCompareValue = thisAccount.getUserName();

				if(APIVersion != null && APIVersion.equals("2")){
					targetCompareValue = String.valueOf(DBhandler.getParentbyAppAccountID(thisAccount.getAppAccountID()).getUserID());
				}
				GlobalFunction.showLog("i", "USERLOGINDIFFERINACCOUNTANDSTUDENT", "userMapping"+userMapping.toString()+"  name"+targetCompareValue+ " api"+APIVersion);

        		if( thisAccount.getSchoolCode().equals(SchoolCode)
        				&& targetCompareValue != null && userMapping != null && userMapping.opt(targetCompareValue)!=null ){

        			JSONArray StudentIDs = userMapping.getJSONArray(targetCompareValue);
					int appAccountID = thisAccount.getAppAccountID();
					if(StudentIDs.length()!=0){
						for(int j=0; j<StudentIDs.length(); j++){
							int thisAppStudentID = DBhandler.getStudentIDByStudentIntranetIDAndAppAccountID(StudentIDs.getInt(j), appAccountID);
							GlobalFunction.showLog("i", "USERLOGINDIFFERINACCOUNTANDSTUDENT", "thisAppStudentID"+thisAppStudentID+thisAccount.getAccountStatus()+thisAccount.getUserName());
							// A row with the same intranet reference ID for this student blocks a
							// second insert, so a repeated push adds nothing and yields no
							// notification.
							long notificationExists = mPushMessageSQLiteHandler.getNotificationCountWithIntranetReferenceID(intranetReferenceID, thisAppStudentID);
							if(notificationExists==0){
								PushNotification newPushNotification = new PushNotification(appAccountID, thisAppStudentID, SchoolCode, intranetReferenceID, Title, Content, timestamp, PushNotification.STATUS_UNREAD, PushNotification.STATUS_UNSENT, fromModule, moduleRecordID);
								newPushNotifications.add(newPushNotification);
	                            GlobalFunction.showLog("i", "new push message added to db", "new push message added to db");
	
							}else{
								GlobalFunction.showLog("i", "eClass GCM Store PN to DB", "This Notification already exists in DB");
							}
						}
					}
							
        		}
        	}
    		
    		// An empty batch leaves success false, which onHandleIntent treats as nothing to
    		// notify.
    		if(!newPushNotifications.isEmpty()){
    			mPushMessageSQLiteHandler.addPushNotificationListToDB(newPushNotifications);
    			success = true;
    		}
        } catch (JSONException e) {
        	e.printStackTrace();
        } catch(NullPointerException e) {
        	e.printStackTrace();
        }
    	return success;
	}

	/**
	 * Returns true as soon as a running process sharing this app's UID has foreground importance,
	 * so any process of the app counts; ForegroundCheckTask instead matches by process name.
	 */
	private boolean isAppForground() {
		android.app.ActivityManager mActivityManager = (android.app.ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> l = mActivityManager.getRunningAppProcesses();
		Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = i.next();
			if (info.uid == this.getApplicationInfo().uid && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
	
	  @Override
	  public void onDestroy() {
	    super.onDestroy();
	  }

	/**
	 * Runs the foreground check on an AsyncTask thread so sendNotificationForGroupMessgae can wait
	 * for it with get(). Only the process whose name equals the package name counts, and an absent
	 * process list gives false.
	 */
	class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Context... params) {
			final Context context = params[0].getApplicationContext();
			return isAppOnForeground(context);
		}

		private boolean isAppOnForeground(Context context) {
			boolean result = false;
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
			if (appProcesses == null) {
				return result;
			}
			final String packageName = context.getPackageName();
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& appProcess.processName.equals(packageName)) {
					result = true;
					break;
				}
			}
			return result;
		}
	}

}
