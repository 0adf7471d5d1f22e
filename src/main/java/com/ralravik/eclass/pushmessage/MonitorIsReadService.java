/*
 * Reports to the school's intranet server which push notifications have been read, and records
 * locally which reports the server accepted. onCreate builds the AES handler and the two database
 * handlers that every later step uses, so it must run before onStartCommand. onStartCommand loads
 * the account and school, keeps only the notifications whose sent flag is still 0, and hands that
 * subset to a background AsyncTask. The task packs the reference IDs into an encrypted JSON
 * request with PackisReadStatus and posts it with SendIsRead, trying up to three times. Rows are
 * marked sent only after an ACK reply, and the service stops itself once nothing is pending or the
 * task finishes.
 */
package com.ralravik.eclass.pushmessage;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.database.AccountSQLiteHandler;
import com.ralravik.eclass.includes.database.PushMessageSQLiteHandler;
import com.ralravik.eclass.includes.encrypt.AESHandler;
import com.ralravik.eclass.utils.AccountInfo;
import com.ralravik.eclass.utils.PushNotification;
import com.ralravik.eclass.utils.School;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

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

public class MonitorIsReadService extends Service {
	
	private final String TAG = "Monitoring Service";
	/**
	 * Counts send attempts in the current background task; it is reset to 0 at the start of each
	 * task, and the loop ends after the third attempt.
	 */
	private int SEND_TIMES;
	private MyApplication applicationContext;
	AccountInfo thisAccountInfo;
	AESHandler mAesHandler;
	AccountSQLiteHandler mAccountSQLiteHandler;
	PushMessageSQLiteHandler mPushMessageSQLiteHandler;
	/**
	 * Parallel to notificationIDList: entry i here is the server-side reference for local
	 * notification i, so this list must be at least as long as that one.
	 */
	ArrayList<Integer> ReferenceIDList;
	ArrayList<Integer> notificationIDList;
	/**
	 * Pending subset rebuilt on every start command, holding only the entries whose read status
	 * has not yet been reported.
	 */
	ArrayList<Integer> shortIDList = new ArrayList<Integer>();
	ArrayList<Integer> shortReferenceIDList = new ArrayList<Integer>();
	School school;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so clients cannot bind; the service runs only through start requests.
		return null;
	}
	
	@Override
	public void onCreate() {
		applicationContext = (MyApplication)getApplicationContext();
		// The same handler encrypts outgoing requests in PackisReadStatus and decrypts replies in
		// SendIsRead.
		mAesHandler = new AESHandler(applicationContext.getAesKey());
		// Open or create the SQLiteHelper for reading or writing from the database
		mAccountSQLiteHandler = new AccountSQLiteHandler(applicationContext);
		mPushMessageSQLiteHandler = new PushMessageSQLiteHandler(applicationContext);
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		GlobalFunction.showLog("i",TAG,"Monitoring Service Started");
		super.onStartCommand(intent, flags, startId);	
		// Android passes a null intent when it restarts a START_STICKY service after killing it,
		// and no extras are available then, so the service stops instead of reading them.
		if(intent==null){
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		// Falls back to account ID 0 when the extra is absent.
		int appAccountID = intent.getIntExtra("AppAccountID", 0);
		String schoolCode = intent.getStringExtra("SchoolCode");
		thisAccountInfo = mAccountSQLiteHandler.getAccountInfo(appAccountID);
		school = mAccountSQLiteHandler.getSchoolBySchoolCode(schoolCode);
		
		ReferenceIDList = intent.getIntegerArrayListExtra("ReferenceIDList");
		notificationIDList = intent.getIntegerArrayListExtra("IDList");
		shortIDList = new ArrayList<Integer>();
		shortReferenceIDList = new ArrayList<Integer>();
		// Final locals let the anonymous task capture this call's lists; a later start command
		// replaces the fields, but these still point at the lists built here.
		final ArrayList<Integer> pendingIDList = shortIDList;
		final ArrayList<Integer> pendingReferenceIDList = shortReferenceIDList;
		final int thisStartId = startId;
		
		//Select notification row waiting for sending IsRead status.
		for(int i=0;i<notificationIDList.size();i++)
			if(mPushMessageSQLiteHandler.getisReadStatusSent(notificationIDList.get(i))==0){
				shortIDList.add(notificationIDList.get(i));
				shortReferenceIDList.add(ReferenceIDList.get(i));
			}
			
		if(!shortIDList.isEmpty())
		{
			//Send isRead status, retrying up to 3 times
			new AsyncTask<Void, Void, Void>() {
	            @Override
	            protected Void doInBackground(Void... params) {
	            	int sendResult;
	            	SEND_TIMES =0;
	            	do
	            	{
	            	// The package is rebuilt on each attempt, so the session ID is read again
	            	// every time.
	            	JSONObject isReadPackage = PackisReadStatus(pendingReferenceIDList);
	            	sendResult = SendIsRead(isReadPackage);
	        		SEND_TIMES++;
	            	// Only an ACK marks the rows STATUS_SENT, which keeps them out of later start
	            	// commands.
	            	if(sendResult==1)
	            	for(int i=0;i<pendingIDList.size();i++)
	    				mPushMessageSQLiteHandler.setisReadStatusSent(pendingIDList.get(i),PushNotification.STATUS_SENT);
	            	}while(sendResult!=1&&SEND_TIMES<3);
	            	
	                return null;
	            }

	            @Override
	            protected void onPostExecute(Void result) {
	            	// stopSelf(startId) stops the service only if no newer start request has
	            	// arrived since this one.
	            	stopSelf(thisStartId);
	            }
	        }.execute();
		}else{
			GlobalFunction.showLog("i",TAG,"service stops itself.");
			// With no ID, this stops the service regardless of other start requests.
			stopSelf();
		}
		// START_STICKY lets the system recreate the service after it is killed; that restart
		// delivers the null intent handled above.
		return START_STICKY;
	}
	
	// Pack isRead status
	public JSONObject PackisReadStatus(ArrayList<Integer> passInList)
    {
		// Builds {eClassRequest:{RequestMethod, SessionID, Request:{UserLogin,
		// IntranetReferenceIdList}}} and encrypts the whole object. If a JSONException occurs, the
		// empty unencrypted object is returned.
		JSONObject jrequest = new JSONObject();
        JSONObject request_method = new JSONObject();
        JSONObject eClassRequest = new JSONObject();
        JSONObject eClassRequestEncrypted = new JSONObject();
        String intranetReferenceIdList="";
        
        // Joins the IDs with commas and adds the last one without a trailing comma, so [50,70]
        // becomes "50,70". The list must be non-empty, because get(size()-1) fails on an empty
        // list.
        for(int i=0;i<passInList.size()-1;i++)
        	intranetReferenceIdList+=String.valueOf(passInList.get(i))+",";
        intranetReferenceIdList+=String.valueOf(passInList.get(passInList.size()-1));

        // Add reference ID list to JSON Object
        try {
        	jrequest.put("UserLogin", thisAccountInfo.getUserName());
        	jrequest.put("IntranetReferenceIdList", intranetReferenceIdList);

            request_method.put("RequestMethod", "UpdatePushMessageReadStatus");
            request_method.put("SessionID", MyApplication.getSessionId(thisAccountInfo.getAppAccountID(), applicationContext));
            request_method.put("Request", jrequest);
            eClassRequest.put("eClassRequest", request_method);
            eClassRequestEncrypted = mAesHandler.EncodeInfo(eClassRequest.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return eClassRequestEncrypted;
    }
	
	//Sending ReadStatus Package.
	public int SendIsRead(JSONObject isReadPackage){
		// Stays empty when the request throws; the JSON parse below then fails and the method
		// returns 0.
		String SERVER_RESPONSE = "";
		StringEntity INFO_TO_SERVER = null;
		try{
			INFO_TO_SERVER = new StringEntity(isReadPackage.toString());
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		
		GlobalFunction.showLog("i",TAG,"Send isRead Request is "+isReadPackage.toString());

		HttpParams Params =new BasicHttpParams();
		// The endpoint is the school's intranet URL with "eclassappapi/" appended.
		HttpPost request = new HttpPost(school.getIntranetURL()+"eclassappapi/");
		// Only the connection timeout is set, at 3000 ms.
		HttpConnectionParams.setConnectionTimeout(Params, 3000);
		request.setEntity(INFO_TO_SERVER);
		DefaultHttpClient httpClient = new DefaultHttpClient(Params);
		try{
			HttpResponse httpResponse = httpClient.execute(request);
			SERVER_RESPONSE  = EntityUtils.toString(httpResponse.getEntity());
			GlobalFunction.showLog("i",TAG,"Server response is "+SERVER_RESPONSE);
		}catch(ClientProtocolException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}  
		
		// Shuts down this call's client so its connections are released; every call creates a new
		// client.
		httpClient.getConnectionManager().shutdown();
		JSONObject ServerResponse;
        //Check ACK and verify status
		String response="";
        try {
			// The reply is encrypted JSON: it is parsed, decrypted, and Result.Status is read. Any
			// JSON failure leaves the response empty.
			ServerResponse = new JSONObject(SERVER_RESPONSE);	
			JSONObject Result = mAesHandler.DecodeInfo(ServerResponse);
			GlobalFunction.showLog("i","Monitoring Service Server Response is",Result.toString());

			JSONObject eClassAppResponse = Result.getJSONObject("Result");
			response = eClassAppResponse.getString("Status");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int isReadSentStatus;
		// Only the exact status string "ACK" counts as success (1); everything else, including an
		// empty string, gives 0.
		if(response.equals("ACK"))isReadSentStatus=1;
		else isReadSentStatus = 0;
        return isReadSentStatus;
	}
}
