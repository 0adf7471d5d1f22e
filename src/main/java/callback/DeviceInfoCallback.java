package callback;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.database.PushMessageSQLiteHandler;
import com.ralravik.eclass.includes.encrypt.AESHandler;

import org.json.JSONObject;

import app.model.AccountInfo;

/**
 * The answer to a SaveUserDeviceInfo request (a push token sent to the school server for one
 * account). A "Y" ReturnResult marks the device as registered for that account; anything else, or
 * a failed request, leaves it unregistered so the next start sends it again.
 */
public final class DeviceInfoCallback implements Response.Listener<JSONObject>, Response.ErrorListener {
    public final Context context;
    public final AccountInfo account;
    public final String deviceId;

    public DeviceInfoCallback(Context context, AccountInfo account, String deviceId) {
        this.context = context;
        this.account = account;
        this.deviceId = deviceId;
    }

    @Override
    public void onResponse(JSONObject response) {
        JSONObject result = new AESHandler(MyApplication.instance.getAesKey()).DecodeInfo(response);
        if ("Y".equals(result.optString("ReturnResult"))) {
            new PushMessageSQLiteHandler(context).setDeviceRegStatus(account.appAccountId, account.schoolCode, 1);
        } else {
            Log.w(MyApplication.logTag, "device info not saved for account " + account.appAccountId + ": " + result);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.w(MyApplication.logTag, "device info request failed for account " + account.appAccountId, error);
    }
}
