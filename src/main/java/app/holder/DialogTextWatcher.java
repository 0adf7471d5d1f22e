package app.holder;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.android.volley.Response;
import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.login.LoginActivity;

import app.core.GroupMessageDao;
import app.core.SurveyDao;
import app.data.AppDataHelper;
import app.model.AccountInfo;
import app.model.Contact;
import app.model.GroupUserInfo;
import app.model.LocalizedOption;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The school's answer to the encrypted login of one account, sent by StudentSyncBase.sendRequest.
 * A parent's login stores the account, its session, the school's and the user's flags and the
 * students, then reports status 1. Otherwise the status tells the failure: 2 a rejected login or
 * an account that is not a parent's, 4 an invalid license, 6 a password changed since (an account
 * already in status 6), 7 a blacklisted account. A plain answer (no encrypted body) is the key
 * exchange's answer of a school whose app is disabled, which handleEnabledCheck reports.
 */
public final class DialogTextWatcher implements Response.Listener<JSONObject> {

    public static final String INVALID_LICENSE = "Invalid license";

    public static final String BLACK_LIST_CODE = "410";

    public final StudentSyncBase syncBase;

    public final AccountInfo account;

    public DialogTextWatcher(StudentSyncBase syncBase, AccountInfo account) {
        this.syncBase = syncBase;
        this.account = account;
    }

    @Override
    public void onResponse(JSONObject response) {
        LoginActivity activity = (LoginActivity) syncBase.config;
        MyApplication application = (MyApplication) syncBase.app;
        JSONObject reply;
        try {
            // throws if the response is not encrypted
            response.getString("eClassResponseEncrypted");
            reply = ((AppDataHelper) syncBase.client).decryptResponse(response);
        } catch (JSONException e) {
            StudentSyncBase.handleEnabledCheck(syncBase, response, account.appAccountId);
            return;
        }
        try {
            JSONObject result = reply.getJSONObject("Result");
            if (!"Y".equals(reply.getString("ReturnResult"))) {
                JSONObject error = result.getJSONObject("Error");
                if (INVALID_LICENSE.equals(error.optString("ErrorDescription"))) {
                    syncBase.notifyEnabled(activity, account.appAccountId, 4);
                } else if (BLACK_LIST_CODE.equals(error.optString("ErrorCode"))) {
                    syncBase.notifyEnabled(activity, account.appAccountId, 7);
                } else if (account.status == 6) {
                    syncBase.notifyEnabled(activity, account.appAccountId, 6);
                } else {
                    syncBase.notifyEnabled(activity, account.appAccountId, 2);
                }
                return;
            }
            JSONObject loginResult = result.getJSONObject("LoginResult");
            account.userLogin = loginResult.getString("UserLogin");
            if (!"P".equals(loginResult.getString("UserType"))) {
                Toast.makeText(activity, activity.getResources().getString(R.string.account_invalid), Toast.LENGTH_LONG).show();
                syncBase.notifyEnabled(activity, account.appAccountId, 2);
                return;
            }
            int userId = loginResult.getInt("UserID");
            // Stays 0 when the server omits AuthCodeValid.
            int authCodeValid = result.optInt("AuthCodeValid", 0);
            LocalizedOption parent = new LocalizedOption(userId, account.appAccountId, loginResult.getString("ChineseName"),
                    loginResult.getString("EnglishName"), loginResult.getString("UserEmail"), account.schoolCode, 0,
                    loginResult.optString("eBookCentralSiteSecretKey"));
            int appAccountId = syncBase.resolveSyncType(account, parent, application);
            // The parent's own group-message user, one per user ID and school.
            GroupMessageDao groupMessages = new GroupMessageDao(application, 1);
            GroupUserInfo groupUser = groupMessages.findUserInfoByIntranetId(userId, account.schoolCode);
            GroupUserInfo ownUser = new GroupUserInfo(groupUser == null ? 0 : groupUser.id, parent.nameZh, parent.nameEn, userId, "P",
                    LoginActivity.accountDatabase.getParentByAccount(appAccountId).order, account.schoolCode);
            if (groupUser == null) groupMessages.insertUserInfo(ownUser); else groupMessages.replaceUserInfo(ownUser);
            SharedPreferences preferences = application.getSharedPreferences(MyApplication.getPrefsName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("SessionID" + appAccountId, loginResult.getString("SessionID"));

            // The school's flags replace the stored ones of this school.
            JSONArray schoolCustFlagAry = result.optJSONArray("schoolCustFlagAry");
            if (schoolCustFlagAry != null) {
                ArrayList<Contact> schoolFlags = new ArrayList<>();
                for (int i = 0; i < schoolCustFlagAry.length(); i++) {
                    JSONObject flag = schoolCustFlagAry.getJSONObject(i);
                    schoolFlags.add(new Contact(account.schoolCode, flag.getString("key"), flag.getString("value")));
                }
                SurveyDao flagStore = new SurveyDao(application, 1);
                flagStore.deleteSchoolFlags(account.schoolCode);
                flagStore.replaceSchoolFlags(schoolFlags);
            }
            // A user flag is kept under its key, the school code and the user's id, e.g. "k_S1_123".
            JSONArray userCustFlagAry = result.optJSONArray("userCustFlagAry");
            if (userCustFlagAry != null) {
                for (int i = 0; i < userCustFlagAry.length(); i++) {
                    JSONObject flag = userCustFlagAry.getJSONObject(i);
                    editor.putString(flag.getString("key") + "_" + account.schoolCode + "_" + userId, flag.getString("value"));
                }
            }
            editor.putInt("AuthorizationCodeStatus_" + account.schoolCode + "_" + userId, authCodeValid);
            editor.commit();

            syncBase.parseStudentList(account, appAccountId, result);
            syncBase.notifyEnabled(activity, appAccountId, 1);
        } catch (JSONException e) {
            e.printStackTrace();
            syncBase.notifyEnabled(activity, account.appAccountId, 3);
        }
    }
}
