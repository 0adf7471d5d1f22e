/*
 * Turns push broadcasts into local notifications and registers this device's push client ID with
 * each stored account's school server. The integer extra "action" picks the path. Code 10001
 * carries a JSON payload: group messages are notified straight away, and other messages are first
 * saved to the push message database and notified only when at least one new row was written. Code
 * 10002 carries a client ID, which is saved to preferences and then sent, AES-encoded through
 * Volley, once per account, with delayed retries. Every path matches accounts the same way: the
 * account's school code must equal the payload's, and its user key must appear in UserMapping.
 */
package com.ralravik.eclass.getui;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralravik.eclass.R;
import com.ralravik.eclass.account.AccountActivity;
import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.database.AccountSQLiteHandler;
import com.ralravik.eclass.includes.database.PushMessageSQLiteHandler;
import com.ralravik.eclass.includes.encrypt.AESHandler;
import com.ralravik.eclass.main.MainActivity;
import com.ralravik.eclass.utils.AccountInfo;
import com.ralravik.eclass.utils.PushNotification;
import com.ralravik.eclass.utils.School;
import com.ralravik.eclass.utils.Student;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeTuiBroadcastReceiver extends BroadcastReceiver {
	
	/**
	 * Assigned from MyApplication.instance at the start of every onReceive, so each helper below
	 * relies on onReceive having run first.
	 */
	private MyApplication applicationContext;
	/**
	 * Written by buildRegDeviceRequest, which also runs on the retry threads started below, and
	 * read by the Volley response listener; volatile makes the latest write visible across those
	 * threads. Each request replaces it, so a response is decoded with the handler built last.
	 */
	private volatile AESHandler mAesHandler;
	private PushMessageSQLiteHandler pushMessageSQLiteHandler;
	private AccountSQLiteHandler accountSQLiteHandler;
	/**
	 * Shared-preferences key under which the most recent client ID is stored.
	 */
	public static final String GETUI_CLIENTID_KEY = "geTuiClientId";
	
	/**
	 * Both database handlers are rebuilt on each broadcast from the application instance, not from
	 * the context passed in.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		GlobalFunction.showLog("i", "GeTuiBroadcastReceiver", "onReceive");
        applicationContext = MyApplication.instance;
        accountSQLiteHandler = new AccountSQLiteHandler(applicationContext);
        pushMessageSQLiteHandler = new PushMessageSQLiteHandler(applicationContext);
		Bundle bundle = intent.getExtras();
		
		// Only codes 10001 (payload) and 10002 (client ID) do anything; any other action value
		// falls through to the empty default.
		switch (bundle.getInt("action")) {
			case 10001:
				// 获取透传数据
				byte[] payload = bundle.getByteArray("payload");
				if (payload != null) {
					// The bytes are decoded with the platform default charset.
					String data = new String(payload);

					GlobalFunction.showLog("i", "GeTuiBroadcastReceiver", "payload: " + data);
					
					try {
					    // A payload that is not JSON, or that lacks MessageTitle, MessageContent
					    // or ApiVersion (read with getString in the helpers), ends in the catch
					    // below and the message is dropped after logging.
					    JSONObject payloadJsonObject = new JSONObject(data);
					    
					    //if is for group message
					    Boolean isFromGroupMessage = isFromGroupMessage(payloadJsonObject);
				    	// Group messages skip the database entirely and rely only on the
				    	// notification shown by sendNotificationForGroupMessgae.
				    	if(isFromGroupMessage){
				    		GlobalFunction.showLog("i", "isFromGroupMessage", isFromGroupMessage.toString());
				    		sendNotificationForGroupMessgae(payloadJsonObject);
				    	}else{
					    //else for normal message
						    //store message to db
						    Boolean isStoredToDB = storeNotificationToDB(payloadJsonObject);
						    
						    // If a message with the same IntranetReferenceID arrives again for
						    // every mapped student, nothing new is stored, this is false, and no
						    // second notification appears.
						    if(isStoredToDB){
						    	//send notification
						    	sendNotification(payloadJsonObject);
						    	GlobalFunction.showLog("i", "GeTuiBroadcastReceiver", "notification sent");
						    }
				    	}
					} catch (JSONException e) {
					    e.printStackTrace();
					    GlobalFunction.showLog("i", "GeTuiBroadcastReceiver", "exception: "+e.getLocalizedMessage());
					}
				}
				break;
				
			case 10002:
				// 获取ClientID(CID)
				// 第三方应用需要将CID上传到第三方服务器，并且将当前用户帐号和CID进行关联，以便日后通过用户帐号查找CID进行消息推送
				String cid = bundle.getString("clientid");
				GlobalFunction.showLog("i", "GeTuiBroadcastReceiver", "clientID: " + cid);
				// commit() writes synchronously, so the new client ID is on disk before any
				// registration request starts.
				SharedPreferences prefs = applicationContext.getSharedPreferences(MyApplication.getPrefsName(), Context.MODE_PRIVATE);
				prefs.edit().putString(GETUI_CLIENTID_KEY, cid).commit();
				
				// register device to server
			    ArrayList<AccountInfo> accounts = accountSQLiteHandler.getAllAccountInfo();
		    	// Each account gets its own request chain with its counter starting at zero; with
		    	// no stored accounts nothing is sent.
		    	for(AccountInfo account : accounts){
		    		int requestCounter = 0;
		    		sendRegDeviceRequest(account, cid, requestCounter);
		    	}
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * Reads ExtraJson only as a nested object. If ExtraJson is missing, is a string, or has no
	 * FromModule, the exception is caught and false is returned, so the message takes the
	 * stored-message path.
	 */
	private Boolean isFromGroupMessage(JSONObject msg){
		Boolean isGroupMessageData = false;
		try {
			JSONObject jsonObject = msg.getJSONObject("ExtraJson");
			isGroupMessageData = jsonObject.getString("FromModule").equals("GroupMessage");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isGroupMessageData;
	}

    /**
     * For every matching account with status 1 or 6, builds one notification. The title lists the
     * names of the mapped students, and the inbox style lists the unread messages. If ExtraJson
     * cannot be read, userMapping stays an empty object, opt returns null for every key, and
     * nothing is shown.
     */
    private void sendNotification(JSONObject msg) throws JSONException {
    	
    	String payloadSchoolCode = "";
    	    	    	
    	int NOTIFICATION_ID = -1;
    	String toString;
    	JSONArray StudentIDs = new JSONArray();
    	JSONObject userMapping = new JSONObject();
    	int appStudentID = 0;
    	ArrayList<AccountInfo> accounts = accountSQLiteHandler.getAllAccountInfo();
    	String MessageTitle = msg.getString("MessageTitle");
    	String MessageContent = msg.getString("MessageContent");
    	String APIVersion = msg.getString("ApiVersion");

		try {
			JSONObject jsonObject = new JSONObject(msg.getString("ExtraJson"));
			payloadSchoolCode = jsonObject.getString("SchoolCode");
			userMapping = jsonObject.getJSONObject("UserMapping");
			jsonObject.getInt("IntranetReferenceID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	int j=0;
    	for(int i=0; i<accounts.size(); i++){
    		AccountInfo thisAccount = accounts.get(i);
    		String targetCompareValue = thisAccount.getUserName();
    		// With ApiVersion "2", UserMapping is keyed by the parent's user ID rather than the
    		// login name; e.g. a mapping {"1234":[55,56]} matches the account whose parent user ID
    		// is 1234.
    		if(APIVersion!=null && APIVersion.equals("2")){
    			targetCompareValue = String.valueOf(accountSQLiteHandler.getParentbyAppAccountID(thisAccount.getAppAccountID()).getUserID());
    		}
    		if((thisAccount.getAccountStatus()==1 || thisAccount.getAccountStatus()==6)
    				&& thisAccount.getSchoolCode().equals(payloadSchoolCode) 
    				&& userMapping!=null
    				&& targetCompareValue!=null
    				&& userMapping.opt(targetCompareValue) != null){
    			
    			int appAccountID = thisAccount.getAppAccountID();
    		    toString = "";
    			try {
    				JSONArray temp_StudentIDs = new JSONArray();
    				temp_StudentIDs = userMapping.getJSONArray(targetCompareValue);
    				StudentIDs = temp_StudentIDs;
                    // The title gets one name per intranet student ID, in Chinese or English
                    // according to the app language; e.g. IDs [55,56] give "To: NameA, NameB".
                    for(j=0; j<StudentIDs.length(); j++){
                        int temp_studentID = StudentIDs.getInt(j);
                        
                        // Converts the intranet student ID into this account's local student ID.
                        // After the loop, appStudentID holds the value for the last ID in the
                        // array, and the unread list and notification ID below use that value.
                        appStudentID = accountSQLiteHandler.getStudentIDByStudentIntranetIDAndAppAccountID(temp_studentID,thisAccount.getAppAccountID());
                		Student student = accountSQLiteHandler.getStudentByAppStudentID(appStudentID);

                		// The separator depends only on the index, not on whether a name was added
                		// for an earlier ID.
                		String commaString = (j==0) ? "" : ", ";
                		
                		if(student!=null){
                		    if (GlobalFunction.getLanguage().equals("zh")){
  			                    toString += (commaString + student.getChineseName());
                		    } else if (GlobalFunction.getLanguage().equals("en")){
  			                    toString += (commaString + student.getEnglishName());
                		    }
                		}
                    }
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}		
    				
    			ArrayList<PushNotification> unReadList=new ArrayList<PushNotification>();
    			// storeNotificationToDB has already run for this message, so the just-received
    			// message is included here; e.g. three unread rows give a summary of "3 " followed
    			// by the num_of_newPM string.
    			unReadList.addAll(pushMessageSQLiteHandler.getUnreadPushNotification(appStudentID));
    			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
    			inboxStyle.setBigContentTitle("To: "+toString);
    			inboxStyle.setSummaryText(unReadList.size()+" "+applicationContext.getResources().getString(R.string.num_of_newPM));
    			
    			for(int k=0; k<unReadList.size(); k++){
    			    inboxStyle.addLine(unReadList.get(k).getNotificationTitle()+": "+unReadList.get(k).getNotificationContent());
    			}
			
    			// A single-student message uses that student's ID, so each new message for the
    			// same student replaces the earlier notification. All multi-student messages share
    			// -1 and replace each other. The same value is the PendingIntent request code, so
    			// FLAG_UPDATE_CURRENT refreshes the extras of an earlier intent with that code.
    			if(StudentIDs.length()==1){
    				NOTIFICATION_ID = appStudentID;
    			} else {
    				NOTIFICATION_ID = -1;
    			}
    			
    			//create intent
    			Intent intent;
    			Bundle extras = new Bundle();
    	        TaskStackBuilder stackBuilder = TaskStackBuilder.create(applicationContext);

    	        // Status 1 opens MainActivity with the account and student IDs and the IsFromGCM
    	        // flag. Status 6 opens AccountActivity with an empty bundle. The default case
    	        // cannot run, because the condition above admits only 1 and 6.
    	        switch(thisAccount.getAccountStatus()){
    	        case 1:
    	        	intent = new Intent(applicationContext, MainActivity.class);
    	        	extras.putInt("AppAccountID", appAccountID);
    	        	extras.putInt("AppStudentID", appStudentID);
    	        	extras.putBoolean("IsFromGCM", true);
    	        	intent.putExtras(extras);
    	            stackBuilder.addParentStack(MainActivity.class);
    	            break;
    	        case 6:
    	        	intent = new Intent(applicationContext, AccountActivity.class);
    	        	intent.putExtras(extras);
    	        	stackBuilder.addParentStack(AccountActivity.class);
    	        	break;
    	        default:
    	        	intent = new Intent();
    	        	break;
    	        }
    	         
    	        stackBuilder.addNextIntent(intent);
    	        // FLAG_ONE_SHOT lets the intent be used once, so tapping the notification fires it
    	        // a single time.
    	        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(NOTIFICATION_ID, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    	    	
    	        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(applicationContext);
    	        
    	        mBuilder.setSmallIcon(R.drawable.eclass_notification);
    	        mBuilder.setColor(applicationContext.getResources().getColor(R.color.actionbar_color));
    	        mBuilder.setContentTitle("To: "+toString);
    	        mBuilder.setContentText(MessageContent);
    	        
    	        mBuilder.setAutoCancel(true);
    	        mBuilder.setTicker(MessageTitle);
    	        mBuilder.setDefaults(Notification.DEFAULT_ALL);
    	        
    	        // Re-posting under an existing ID updates the notification without sound or
    	        // vibration again; DEFAULT_ALL supplies them on the first post.
    	        mBuilder.setOnlyAlertOnce(true);
    	        mBuilder.setContentIntent(resultPendingIntent);
    	        
    	        mBuilder.setStyle(inboxStyle);
    	        NotificationManager mNotificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
   	        	// mId allows you to update the notification later on
    	        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            	GlobalFunction.showLog("i", "NOTIFICATION_ID", NOTIFICATION_ID+"");
            	GlobalFunction.showLog("i", "push message received", "received");
    		}
    	}  	
    }
    
    /**
     * Shows one notification per matching account for a group message. It shows nothing when the
     * app is in the foreground and the messaging view for that same school and group is already
     * open.
     */
    private void sendNotificationForGroupMessgae(JSONObject msg) throws JSONException {
    	
    	String payloadSchoolCode = "";
    	    	
    	int appStudentID = 0;
    	int appAccountID;
    	int groupID = 0;
    	ArrayList<AccountInfo> accounts = accountSQLiteHandler.getAllAccountInfo();
    	AsyncTask<Context, Void, Boolean> foregroundCheckTask;
    	boolean isForeground = false;
		try {
			// get() blocks until the background check returns. If it is interrupted or fails,
			// isForeground stays false, so the notification is still shown.
			foregroundCheckTask = new ForegroundCheckTask().execute(applicationContext);
			isForeground = foregroundCheckTask.get();
			GlobalFunction.showLog("i", "sendNotificationForGroupMessgae", "app in foreground: "+isForeground);
		} catch (InterruptedException e1) {
			GlobalFunction.showLog("i", "sendNotificationForGroupMessgae", "InterruptedException");
			e1.printStackTrace();
		} catch (ExecutionException e1) {
			GlobalFunction.showLog("i", "sendNotificationForGroupMessgae", "ExecutionException");
			e1.printStackTrace();
		}
		String currentFragmentTag = applicationContext.getFragmentTag();
		// Together with the stored preference, this tag describes what the user is looking at now;
		// both are compared at the end of the loop.
		Boolean isMessagingFragment = currentFragmentTag!=null && currentFragmentTag.equals("group message messaging view");
		SharedPreferences prefs = applicationContext.getSharedPreferences(MyApplication.getPrefsName(), Context.MODE_PRIVATE);
		String currentSchoolAndGroup = prefs.getString("group message current school and group", "");
		
		JSONObject userMapping = new JSONObject();
		String MessageTitle = msg.getString("MessageTitle");
    	String MessageContent = msg.getString("MessageContent");
    	String APIVersion = msg.getString("ApiVersion");

		try {
			JSONObject jsonObject = new JSONObject(msg.getString("ExtraJson"));
			payloadSchoolCode = jsonObject.getString("SchoolCode");
			// This runs before UserMapping and GroupID are read, so a payload without
			// IntranetReferenceID leaves userMapping empty and no account matches.
			jsonObject.getInt("IntranetReferenceID");
			userMapping = jsonObject.getJSONObject("UserMapping");
			groupID = jsonObject.getInt("GroupID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
    	for(int i=0; i<accounts.size(); i++){
    		AccountInfo thisAccount = accounts.get(i);
    		String targetCompareValue = thisAccount.getUserName();
    		if(APIVersion!=null && APIVersion.equals("2")){
    			targetCompareValue = String.valueOf(accountSQLiteHandler.getParentbyAppAccountID(thisAccount.getAppAccountID()).getUserID());
    		}
    		if((thisAccount.getAccountStatus()==1 || thisAccount.getAccountStatus()==6)
    				&& thisAccount.getSchoolCode().equals(payloadSchoolCode) 
    				&& targetCompareValue!=null
    				&& userMapping!=null
    				&& userMapping.opt(targetCompareValue) != null){
    			
    			appAccountID = thisAccount.getAppAccountID();
    			ArrayList<Student> students = accountSQLiteHandler.getStudentListByAppAccountID(appAccountID);
    			// Uses the account's first stored student. If this account has none, appStudentID
    			// keeps the value set for an earlier matched account, or 0.
    			if(students.size() > 0){
    				appStudentID = students.get(0).getAppStudentID();
    			}
    				
    			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
    			inboxStyle.setBigContentTitle(MessageTitle);
    			inboxStyle.setSummaryText(applicationContext.getString(R.string.group_message));			
    			inboxStyle.addLine(MessageContent);
    			
    			// One group notification slot per account, e.g. account 3 uses 10003, so a newer
    			// group message replaces the older one for that account.
    			int NOTIFICATION_ID = 10000+thisAccount.getAppAccountID();
    			
    			//create intent
    			Intent intent;
    			Bundle extras = new Bundle();
    	        TaskStackBuilder stackBuilder = TaskStackBuilder.create(applicationContext);

    	        switch(thisAccount.getAccountStatus()){
    	        case 1:
    	        	intent = new Intent(applicationContext, MainActivity.class);
    	        	extras.putInt("AppAccountID", appAccountID);
    	        	extras.putInt("AppStudentID", appStudentID);
    	        	extras.putBoolean("IsFromGCM", true);
    	        	extras.putInt("TargetMessageGroupID", groupID);
    	        	intent.putExtras(extras);
    	            stackBuilder.addParentStack(MainActivity.class);
    	            break;
    	        case 6:
    	        	intent = new Intent(applicationContext, AccountActivity.class);
    	        	intent.putExtras(extras);
    	        	stackBuilder.addParentStack(AccountActivity.class);
    	        	break;
    	        default:
    	        	intent = new Intent();
    	        	break;
    	        }
    	         
    	        stackBuilder.addNextIntent(intent);
    	        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(NOTIFICATION_ID, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    	    	
    	        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(applicationContext);
    	        
    	        mBuilder.setSmallIcon(R.drawable.eclass_notification);
    	        mBuilder.setColor(applicationContext.getResources().getColor(R.color.actionbar_color));
    	        mBuilder.setContentTitle(MessageTitle);
    	        mBuilder.setContentText(MessageContent);
    	        
    	        mBuilder.setAutoCancel(true);
    	        mBuilder.setTicker(MessageTitle);
    	        mBuilder.setDefaults(Notification.DEFAULT_ALL);
    	        
    	        mBuilder.setOnlyAlertOnce(true);
    	        mBuilder.setContentIntent(resultPendingIntent);
    	        
    	        mBuilder.setStyle(inboxStyle);
    	        
    	        // The preference must equal "<SchoolCode>_<GroupID>", e.g. school code "ABC" and
    	        // group 12 give "ABC_12". All three conditions must hold to suppress the
    	        // notification.
    	        if(isForeground && isMessagingFragment && currentSchoolAndGroup.equals(String.format("%s_%d",payloadSchoolCode,groupID))){
                	GlobalFunction.showLog("i", "GcmIntentService", "chatting in group already");
    	        }else{
		   	        NotificationManager mNotificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
		   	        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            	    GlobalFunction.showLog("i", "GcmIntentService", "notification sent");  
    	        }
    		}
    	}
    }
    
    /**
     * Saves one unread, unsent row per mapped student of each matching account, skipping students
     * that already have a row with this IntranetReferenceID. Returns true only if at least one row
     * was inserted.
     */
    public Boolean storeNotificationToDB(JSONObject msg) throws JSONException {
    	Boolean success = false;
    	
    	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	String payloadSchoolCode = "";
    	String fromModule = "";
    	String moduleRecordID = "";
	    // Formatting and then parsing drops the milliseconds; e.g. a time of 12:00:05.789 becomes
	    // 12:00:05.0.
	    Timestamp ts = Timestamp.valueOf(df.format(new Date().getTime()));
    	    	
    	JSONObject userMapping = new JSONObject();
    	ArrayList<AccountInfo> accounts = accountSQLiteHandler.getAllAccountInfo();
    	String Title = msg.getString("MessageTitle");
    	String Content = msg.getString("MessageContent");
    	String APIVersion = msg.getString("ApiVersion");
    	int IntranetReferenceID = -1;

		// A missing SchoolCode, UserMapping or IntranetReferenceID goes to the outer catch, so
		// nothing is stored and false is returned.
		try {
			
			JSONObject jsonObject = new JSONObject(msg.getString("ExtraJson"));
			payloadSchoolCode = jsonObject.getString("SchoolCode");
			userMapping = jsonObject.getJSONObject("UserMapping");
			IntranetReferenceID = jsonObject.getInt("IntranetReferenceID");
			// FromModule and ModuleRecordID are optional and stay empty strings when absent. If
			// only ModuleRecordID is missing, the FromModule value already read is kept.
			try{
				fromModule = jsonObject.getString("FromModule");
				moduleRecordID = jsonObject.getString("ModuleRecordID");
			} catch (JSONException e){
				e.printStackTrace();			
			}
			GlobalFunction.showLog("i", "push_message_fromModule", "fromModule: "+fromModule);
			GlobalFunction.showLog("i", "push_message_moduleRecordID", "moduleRecordID: "+moduleRecordID);
			ArrayList<PushNotification> newPushNotifications = new ArrayList<PushNotification>();
	    	for(int i=0; i<accounts.size(); i++){
	    		AccountInfo thisAccount = accounts.get(i);
	    		String targetCompareValue = thisAccount.getUserName();
	    		if(APIVersion!=null && APIVersion.equals("2")){
	    			targetCompareValue = String.valueOf(accountSQLiteHandler.getParentbyAppAccountID(thisAccount.getAppAccountID()).getUserID());
	    		}
	    		GlobalFunction.showLog("i", "USERLOGINDIFFERINACCOUNTANDSTUDENT", "userMapping"+userMapping.toString()+"  name" +targetCompareValue+" api"+APIVersion);
				JSONArray StudentIDs = new JSONArray();
	    		// Unlike the notification methods, there is no account-status test here, so rows
	    		// are stored for accounts in any status.
	    		if(thisAccount.getSchoolCode().equals(payloadSchoolCode) 
	    				&& targetCompareValue!=null
	    				&& userMapping!=null
	    				&& userMapping.opt(targetCompareValue) != null){
	    		// A mapping value that is not an array throws to the outer catch. Rows collected
	    		// for earlier accounts are then lost too, because the insert happens only after
	    		// the loop.
	    		StudentIDs = userMapping.getJSONArray(targetCompareValue);		
	    			
	    			int appAccountID = thisAccount.getAppAccountID();
	    			if(StudentIDs.length()!=0){
	                    for(int j=0; j<StudentIDs.length(); j++){
	                        
	                        int thisAppStudentID = accountSQLiteHandler.getStudentIDByStudentIntranetIDAndAppAccountID(StudentIDs.getInt(j),appAccountID);
	                        
	                        // prevent duplication of push message with intranetReferenceID
	                        if(pushMessageSQLiteHandler.getNotificationCountWithIntranetReferenceID(IntranetReferenceID, thisAppStudentID)==0){
	                        	newPushNotifications.add(new PushNotification(appAccountID, thisAppStudentID, payloadSchoolCode, IntranetReferenceID, Title, Content, ts, PushNotification.STATUS_UNREAD, PushNotification.STATUS_UNSENT, fromModule, moduleRecordID));
	                        } 
	                    }
	    			}
	    		}
	    	}
	    	if(!newPushNotifications.isEmpty()){
	    		// All new rows go to the database in one call after every account has been
	    		// checked.
	    		pushMessageSQLiteHandler.addPushNotificationListToDB(newPushNotifications);
	    		success = true;
	    	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return success;
    }
    
    /**
     * Inner AsyncTask whose result tells whether an app process is in the foreground.
     */
    class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Context... params) {
            final Context context = params[0].getApplicationContext();
            return isAppOnForeground(context);
        }
         
        private boolean isAppOnForeground(Context context) {
	        boolean isInForeground = false;
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            // No process list is treated as not in the foreground.
            if (appProcesses == null) {
                return false;
            }
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // Only a process whose name equals the package name counts; a process with any
                // other name does not, even if it is in the foreground.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                    isInForeground = true;
                    break;          
                }
            }
            return isInForeground;
        }
    }
    
    /**
     * Posts the encoded registration for one account to its school's server. On a non-ACK reply or
     * an error, it calls itself again after two seconds with requestCounter + 1. Values 0 to 5
     * give at most six calls per account.
     */
    private void sendRegDeviceRequest(final AccountInfo account, final String clientID, final int requestCounter){
        
        GlobalFunction.showLog("i", "GeTuiBroadcastReceiver", "sendRegDeviceRequest");

        JSONObject jsonObject = buildRegDeviceRequest(account, clientID);
        
        School school = accountSQLiteHandler.getSchoolBySchoolCode(account.getSchoolCode());
        accountSQLiteHandler.getParentbyAppAccountID(account.getAppAccountID());

        // An account whose school is not in the database gets no request and no retry.
        if (school != null){
            // The URL is the school's intranet URL with "eclassappapi/index.php" appended
            // directly, with no separator added.
            JsonObjectRequest registerDeviceRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    school.getIntranetURL() + "eclassappapi/index.php", 
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            
                            // Decoded with the handler published by the most recent
                            // buildRegDeviceRequest call.
                            JSONObject decodedResponse = mAesHandler.DecodeInfo(response);
                            GlobalFunction.showLog("i", "GeTuiBroadcastReceiver", "decodedResponse: "+decodedResponse);
                            
                            String serverFeedback = "";

                            try {
                                // If Result or Status is missing, serverFeedback stays empty,
                                // which counts as a failure and leads to a retry.
                                serverFeedback = decodedResponse.getJSONObject("Result").getString("Status");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (serverFeedback.equals("ACK")) {
                                GlobalFunction.showLog("i", "GeTuiBroadcastReceiver", "register device success");
                            } else if (requestCounter < 5) { 
                                new Thread(new Runnable(){
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(2000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                            sendRegDeviceRequest(account, clientID, requestCounter+1);
                                    }
                                }).start();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and timeout errors follow the same two-second retry rule as
                            // a non-ACK reply.
                            if(requestCounter < 5){
                                new Thread(new Runnable(){
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(2000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        sendRegDeviceRequest(account, clientID, requestCounter+1);
                                    }
                                }).start();
                            } 
                        }
                    }
            );
            
            int socketTimeout = 20000;
            // A 20-second first timeout, one retry inside Volley, and a backoff multiplier of 1,
            // so the retry waits 20000 + 20000 = 40000 ms before the error listener sees a
            // timeout.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
            registerDeviceRequest.setRetryPolicy(policy);
            
            applicationContext.appComponent.add(registerDeviceRequest);
            
        }
    }

    /**
     * Builds {"eClassRequest":{"SessionID","RequestMethod":"SaveUserDeviceInfo","Request":{device
     * fields}}} and encodes the whole string. If a put throws, the empty object created above is
     * returned.
     */
    private JSONObject buildRegDeviceRequest(AccountInfo account, String clientID) {
        
        JSONObject REG_INFO = new JSONObject();
        JSONObject eClassRequest = new JSONObject();
        JSONObject USER_DEVICE = new JSONObject();
        JSONObject eClassRequestEncrypted = new JSONObject();
        // A fresh handler is created with the application's current key and published in
        // mAesHandler, so the response listener decodes with the same key.
        AESHandler aesHandler = new AESHandler();
        aesHandler.setAESKey(applicationContext.getAesKey());
        mAesHandler = aesHandler;
        
        try {
            USER_DEVICE.put("DeviceOS", "Android_CN");
            USER_DEVICE.put("DeviceID", clientID);
            USER_DEVICE.put("DeviceModel", GlobalFunction.getPhoneModel());
            // The server links the client ID to this login name, which is taken from the account
            // itself even when ApiVersion-2 payloads are keyed by parent user ID.
            USER_DEVICE.put("UserLogin", account.getUserName());
            REG_INFO.put("SessionID", MyApplication.getSessionId(account.getAppAccountID(), applicationContext));
            REG_INFO.put("RequestMethod", "SaveUserDeviceInfo");
            REG_INFO.put("Request", USER_DEVICE);
            eClassRequest.put("eClassRequest", REG_INFO);
            eClassRequestEncrypted = mAesHandler.EncodeInfo(eClassRequest.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return eClassRequestEncrypted;
    }
}
