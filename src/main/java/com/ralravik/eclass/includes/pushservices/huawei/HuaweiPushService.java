/*
 * Receives HMS push messages and device tokens, and sends this device's token to the school
 * server. onMessageReceived parses a non-empty data payload as JSON and hands it to
 * PushNotificationHelper. onNewToken stores the token in shared preferences and in the static
 * deviceId. uploadDeviceInfo is a separate static step that builds the SaveUserDeviceInfo request
 * for an account, encrypts it and queues it with Volley.
 */
package com.ralravik.eclass.includes.pushservices.huawei;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import app.background.ViewUtils;

import app.model.AccountInfo;

import app.model.SchoolInfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.ralravik.eclass.includes.MyApplication;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import app.core.EClassDatabase;

import app.data.AppDataHelper;

import pushnotification.PushNotificationHelper;

import callback.DeviceInfoCallback;

import app.audio.AudioPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiPushService extends HmsMessageService {

    public static String deviceId = "";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        // The data payload is a string here; an empty one is skipped, and one that is not valid
        // JSON is only logged.
        if (message.getData().length() > 0) {
            message.getData();
            try {
                JSONObject jsonObject = new JSONObject(message.getData());
                PushNotificationHelper.handlePushMessage(this, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Check if message contains a notification payload.
        if (message.getNotification() != null) {
            message.getNotification().getBody();
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // commit writes synchronously, so the token is on disk before deviceId is updated.
        preferences.edit().putString("DeviceID", token).commit();
        deviceId = token;
    }

    public static void uploadDeviceInfo(Context context, final AccountInfo currentAccount, final String deviceId) {
        EClassDatabase db = new EClassDatabase(context);

        JSONObject requestHeader, requestBody, eClassRequest = null;
        requestHeader = new JSONObject();
        requestBody = new JSONObject();
        eClassRequest = new JSONObject();
        JSONObject postObject = new JSONObject();

        AppDataHelper helper = new AppDataHelper(18, false);
        // The AES key must be loaded before encryptRequest is called below.
        helper.initAesKey(MyApplication.instance.getAesKey());
        try {
            requestBody.put("DeviceOS", "Huawei");
            requestBody.put("DeviceID", deviceId);
            int version = Build.VERSION.SDK_INT;
            String model = Build.MODEL;
            String brand = "[P][v1.99.1.a.hw.26.08.10][" + version + "]" + model;
            requestBody.put("DeviceModel", brand);

            requestBody.put("UserLogin", currentAccount.userLogin);

            requestHeader.put("SessionID", MyApplication.getSessionId(currentAccount.appAccountId, context));
            requestHeader.put("RequestMethod", "SaveUserDeviceInfo");
            requestHeader.put("Request", requestBody);

            // The body nests inside the header under "Request", and the header nests inside an
            // "eClassRequest" wrapper; only this outer object is encrypted into the posted JSON.
            // If any put fails, postObject stays the empty object created above and is still sent.
            eClassRequest.put("eClassRequest", requestHeader);
            postObject = helper.encryptRequest(eClassRequest.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SchoolInfo schoolInfo = db.getSchoolByCode(currentAccount.schoolCode);
        // Without a school matching the account's schoolCode nothing is sent.
        if (schoolInfo != null) {
            String url = ViewUtils.appendTwoStrings(new StringBuilder(), schoolInfo.intranetUrl, "eclassappapi/index.php");
            JsonObjectRequest jsonRequest = new JsonObjectRequest(url, postObject, new DeviceInfoCallback(context, currentAccount, deviceId), new DeviceInfoCallback(context, currentAccount, deviceId));
            // Volley's DefaultRetryPolicy here means a 20000 ms timeout, one retry and a backoff
            // multiplier of 1.0, so the retry also waits 20000 ms. The same DeviceInfoCallback
            // type handles both the response and the error.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            AudioPlayer.getInstance(context).addToRequestQueue(jsonRequest);
        }
    }
}
