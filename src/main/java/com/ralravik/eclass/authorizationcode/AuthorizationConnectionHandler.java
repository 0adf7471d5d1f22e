/*
 * Sends a parent's authorization code to the school's server and records the result. The
 * constructor loads the account's parent and school from the local database.
 * submitAuthorizationCode builds a request from the code, the stored device registration id, the
 * parent id and the session id, encrypts it, and posts it through Volley. handleResponseData
 * decrypts the reply and, if the code is accepted, saves it with status 1 in shared preferences
 * before calling the listener. Callers must set their listener before submitting, because results
 * arrive only through it.
 */
package com.ralravik.eclass.authorizationcode;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.encrypt.AESHandler;
import com.ralravik.eclass.includes.json.JsonWriterHandler;
import app.core.EClassDatabase;
import app.model.LocalizedOption;
import app.model.SchoolInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizationConnectionHandler {
    private static final String PROPERTY_REG_ID = "registration_id";

    public MyApplication applicationContext;
    private EClassDatabase accountDatabase;
    public SharedPreferences sharedPreferences;
    public AESHandler aesHandler;
    public AuthorizationProgressListener authorizationProgressListener;

    private int appAccountID;
    public int parentUserID;
    public SchoolInfo school;
    private LocalizedOption parent;

    public AuthorizationConnectionHandler(MyApplication applicationContext, int appAccountID) {
        this.applicationContext = applicationContext;
        sharedPreferences = applicationContext.getSharedPreferences(MyApplication.getPrefsName(), Context.MODE_PRIVATE);
        accountDatabase = new EClassDatabase(applicationContext);
        aesHandler = new AESHandler(applicationContext.getAesKey());
        this.appAccountID = appAccountID;
        // The account must have a parent row, because its id and school code are read at once; the
        // school is then looked up by that parent's school code.
        parent = accountDatabase.getParentByAccount(appAccountID);
        parentUserID = parent.id;
        school = accountDatabase.getSchoolByCode(parent.schoolCode);
        // This no-op default lets the response handlers call the listener even when no caller has
        // set one.
        authorizationProgressListener = new AuthorizationProgressListener() {
            @Override
            public void onValidateSuccess() {
            }

            @Override
            public void onValidateFail() {
            }
        };
    }

    public void submitAuthorizationCode(final String authCode) {
        final String deviceID = sharedPreferences.getString(PROPERTY_REG_ID, "");
        final String sessionID = MyApplication.getSessionId(appAccountID, applicationContext);

        JsonWriterHandler jsonWriterHandler = new JsonWriterHandler();
        final JSONObject requestObject = jsonWriterHandler.buildValidateDeviceAuthCodeRequest(authCode, deviceID, parentUserID, sessionID);
        // The whole request JSON is encrypted into a new JSONObject, and that encrypted object
        // becomes the POST body.
        JSONObject encryptedObject = aesHandler.EncodeInfo(requestObject.toString());

        // The path is appended to intranetUrl with no separator added, so the stored base must end
        // where the path can follow.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, school.intranetUrl + "eclassappapi/index.php", encryptedObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                handleResponseData(response, authCode);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(applicationContext, applicationContext.getString(R.string.authorization_code_fail), Toast.LENGTH_SHORT).show();
                authorizationProgressListener.onValidateFail();
            }
        });

        int socketTimeout = 20000;
        // Volley adds timeout times multiplier to the timeout on each retry, so the first attempt
        // waits 20000 ms and the single retry waits 40000 ms.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0F);
        request.setRetryPolicy(policy);

        // The outcome comes back later through one of the two listeners above, not from this
        // method.
        applicationContext.appComponent.add(request);

    }

    private void handleResponseData(JSONObject response, String authCode) {
        JSONObject object = aesHandler.DecodeInfo(response);
        try {
            // Both ReturnResult and Result are required; a missing key or a wrong type throws
            // JSONException and ends in the failure branch below.
            String returnResult = object.getString("ReturnResult");
            JSONObject result = object.getJSONObject("Result");
            // Only a ReturnResult of exactly "Y" goes on, and the match is case-sensitive.
            if (result == null || !returnResult.equals("Y")) {
                Toast.makeText(applicationContext, applicationContext.getString(R.string.authorization_code_fail), Toast.LENGTH_SHORT).show();
                authorizationProgressListener.onValidateFail();
                return;
            }
            String applySuccess = result.getString("ApplySuccess");
            if (applySuccess.equals("Y")) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Keys join the school code and the parent id; for example, school code S1 and
                // parent 42 give AuthorizationCode_S1_42 and AuthorizationCodeStatus_S1_42.
                editor.putString("AuthorizationCode_" + school.schoolCode + "_" + parentUserID, authCode);
                editor.putInt("AuthorizationCodeStatus_" + school.schoolCode + "_" + parentUserID, 1);
                // commit writes synchronously, so the code and status 1 are stored before
                // onValidateSuccess runs, and a listener that re-reads them sees the new values.
                editor.commit();
                Toast.makeText(applicationContext, applicationContext.getString(R.string.authorization_code_success), Toast.LENGTH_SHORT).show();
                authorizationProgressListener.onValidateSuccess();
            } else {
                Toast.makeText(applicationContext, applicationContext.getString(R.string.authorization_code_fail), Toast.LENGTH_SHORT).show();
                authorizationProgressListener.onValidateFail();
            }
        } catch (JSONException e) {
            Toast.makeText(applicationContext, applicationContext.getString(R.string.authorization_code_fail), Toast.LENGTH_SHORT).show();
            authorizationProgressListener.onValidateFail();
            e.printStackTrace();
        }
    }

    public void setAuthorizationProgressListener(AuthorizationProgressListener authorizationProgressListener) {
        this.authorizationProgressListener = authorizationProgressListener;
    }

    public interface AuthorizationProgressListener {
        public void onValidateSuccess();
        public void onValidateFail();
    }
}
