/*
 * Lists the school accounts saved on the device, refreshes each one with its school's server, and
 * carries out logout and delete requests for them. onCreate reads rows with statuses 1, 2, 3, 4, 6
 * and 7 from the local database and sets up the helpers, and onCreateView renders one row view per
 * account. onResume first rebuilds the fragment if a password change was flagged, then queues one
 * login request per active account. Status changes end by replacing this fragment with a new
 * instance in the same container. The static prefs and activity fields are assigned in onCreate
 * and read by static and listener code, so those paths need a created fragment.
 */
package app.account;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.ImageLoader;

import app.epayment.MixedListAdapter;
import app.request.EClassRequestBuilder;
import app.data.AppDataHelper;
import app.core.EClassDatabase;
import app.core.PushMessageDb;
import app.net.ToolbarHelper;
import app.readium.NoOpErrorListener;
import app.model.AccountInfo;
import app.model.BilingualEntry;
import app.model.SchoolInfo;
import com.android.volley.Request;
import app.dispatch4.JsonModelParser;
import app.util.ActionReceiver;
import app.background.ViewUtils;
import app.model2.AppUtils;

import com.android.volley.RequestQueue;

import app.audio.AudioPlayer;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.google.android.gms.internal.measurement.s0_2;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountFragment extends Fragment {
    /**
     * Registered in onResume and unregistered in onPause, so it listens for the "ChangePwdIntent"
     * broadcast only while the fragment is resumed.
     */
    public final ActionReceiver changePwdReceiver = new ActionReceiver(this, 7);
    /**
     * Static and assigned in onCreate. sendAccountRequest and refreshIfPasswordChanged read it, so
     * a fragment must have been created before either runs.
     */
    public static SharedPreferences prefs;
    public MyApplication app;
    public EClassDatabase accountDb;
    public PushMessageDb schoolDb;
    public EClassRequestBuilder requestBuilder;
    public JsonModelParser taskQueue;
    public FragmentManager fragmentManager;
    public RequestQueue requestQueue;
    public ImageLoader appCache;
    public View rootView;
    public LinearLayout accountContainer;
    public LinearLayout listContainer;
    /**
     * Holds the rows loaded in onCreate, copied into a separate list; onCreateView renders from
     * this one, while accountList keeps the loaded list itself.
     */
    public ArrayList accounts;
    /**
     * loadAccounts resets this to 0, stores the number of active accounts in accountCount and
     * clears loading.
     */
    public int currentIndex;
    public boolean loading;
    public AppDataHelper jsonParser;
    public int accountCount;
    public ArrayList accountList;
    public String filterText = "";
    /**
     * Static, so it holds the activity of the most recently created fragment until that fragment
     * is destroyed.
     */
    public static FragmentActivity activity;

    // Status 6 is applied locally before the server call; status 5 only after the server confirms or times out
    public static void sendAccountRequest(AccountFragment fragment, int accountId, int status) {
        // Both status branches post the same delete-account request body. They differ only in
        // whether the local status is written first and which listener handles the reply; any
        // other status sends nothing.
        JSONObject jsonRequest = null;
        if (status == 6) {
            fragment.accountDb.updateAccountStatus(accountId, status);

            FragmentManager fm = fragment.fragmentManager;
            androidx.fragment.app.FragmentTransaction ft = ToolbarHelper.newTransaction(fm, fm);
            // The rebuild is committed before the request is built, so the list shows the status 6
            // change without waiting for the server.
            ft.replace(R.id.fl_account_fragment_container, new AccountFragment(), null);
            ft.commit();

            String sessionId = MyApplication.getSessionId(accountId, fragment.getActivity());
            String userLogin = fragment.accountDb.getAccount(accountId).userLogin;
            String deviceId = prefs.getString("DeviceID", "");
            String clientId = prefs.getString("geTuiClientId", "");
            String schoolCode = fragment.accountDb.getAccount(accountId).schoolCode;
            SchoolInfo school = fragment.accountDb.getSchoolByCode(schoolCode);

            // If no school row matches the account's school code, no request is sent, although the
            // status 6 write and rebuild above have already happened.
            if (school != null) {
                // The endpoint is the school's intranet URL with "eclassappapi/index.php"
                // appended, the same path that the login sync request uses.
                String requestUrl = ViewUtils.appendTwoStrings(new StringBuilder(), school.intranetUrl, "eclassappapi/index.php");

                try {
                    fragment.requestBuilder.getClass();
                    jsonRequest = EClassRequestBuilder.buildDeleteAccountRequest(sessionId, userLogin, deviceId, clientId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONObject encrypted = fragment.jsonParser.encryptRequest(jsonRequest.toString());
                Request request = new JsonObjectRequest(requestUrl, encrypted,
                        new DeleteAccountResponseListener(fragment, accountId, schoolCode),
                        new DeleteAccountResponseListener(fragment, accountId, schoolCode));
                // Volley's DefaultRetryPolicy grows the timeout by timeout × multiplier per retry.
                // Here that means a 20 000 ms first attempt and one retry at 40 000 ms (20 000 +
                // 20 000 × 1.0); a final timeout reaches the listener's error handler.
                request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
                fragment.requestQueue.add(request);
            }
        } else if (status == 5) {
            String sessionId = MyApplication.getSessionId(accountId, fragment.getActivity());
            String userLogin = fragment.accountDb.getAccount(accountId).userLogin;
            String deviceId = prefs.getString("DeviceID", "");
            String clientId = prefs.getString("geTuiClientId", "");
            String schoolCode = fragment.accountDb.getAccount(accountId).schoolCode;
            SchoolInfo school = fragment.accountDb.getSchoolByCode(schoolCode);

            if (school != null) {
                String requestUrl = ViewUtils.appendTwoStrings(new StringBuilder(), school.intranetUrl, "eclassappapi/index.php");

                try {
                    fragment.requestBuilder.getClass();
                    jsonRequest = EClassRequestBuilder.buildDeleteAccountRequest(sessionId, userLogin, deviceId, clientId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONObject encrypted = fragment.jsonParser.encryptRequest(jsonRequest.toString());
                Request request = new JsonObjectRequest(requestUrl, encrypted,
                        new DeleteAccountFallbackListener(fragment, accountId, status, schoolCode),
                        new DeleteAccountFallbackListener(fragment, accountId, status, schoolCode));
                request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
                fragment.requestQueue.add(request);
            }
        } else {
            fragment.getClass();
        }
    }

    /**
     * Queues one login request per active account, and the replies arrive asynchronously. The try
     * wraps the whole loop, so a JSONException for one account stops the loop and leaves the later
     * accounts unsent.
     */
    public final void loadAccounts() {
        loading = false;
        try {
            ArrayList accounts = accountDb.getActiveAccounts();
            this.accountCount = accounts.size();
            this.currentIndex = 0;
            if (accounts.size() > 0) {
                for (Object obj : accounts) {
                    AccountInfo account = (AccountInfo) obj;
                    sendAccountSyncRequest(account);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the login request from the account and an authorization code, which comes from the id
     * of the entry that getParentByAccount returns plus the school code. The request is encrypted
     * with jsonParser and posted to the school's API; an account whose school code has no school
     * row is skipped without notice.
     */
    public final void sendAccountSyncRequest(AccountInfo account) throws JSONException {
        BilingualEntry password = accountDb.getParentByAccount(account.appAccountId);
        String schoolCode = account.schoolCode;
        int account_id = password.id;
        String password2 = MyApplication.getAuthorizationCode(app, account_id, schoolCode);

        AppDataHelper parser = jsonParser;
        requestBuilder.getClass();
        String username = EClassRequestBuilder.buildLoginRequest(account, password2, true, false).toString();
        JSONObject encrypted = parser.encryptRequest(username);
        SchoolInfo school = accountDb.getSchoolByCode(account.schoolCode);
        if (school != null) {
            String requestUrl = ViewUtils.appendTwoStrings(new StringBuilder(), school.intranetUrl, "eclassappapi/index.php");

            Request request = new JsonObjectRequest(requestUrl, encrypted,
                    new s0_2(19, this, account),
                    new NoOpErrorListener(2));
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
            requestQueue.add(request);
        }
    }

    /**
     * Rebuilds the list once after a flagged password change. The flag is cleared right after
     * because the new fragment's onResume calls this again, and with the flag still set each new
     * instance would replace itself in turn.
     */
    public final void refreshIfPasswordChanged() {
        SharedPreferences prefs = AccountFragment.prefs;
        boolean pwd = prefs.getBoolean("AccountChangedPassword", false);
        if (pwd) {
            FragmentManager fm = fragmentManager;
            androidx.fragment.app.FragmentTransaction ft = ToolbarHelper.newTransaction(fm, fm);
            ft.replace(R.id.fl_account_fragment_container, new AccountFragment(), null);
            ft.commit();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("AccountChangedPassword", false);
            editor.commit();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // app is read from the activity before super.onCreate, and every helper below is built
        // from it; getActivity is non-null here because onCreate runs after the fragment is
        // attached.
        app = (MyApplication) getActivity().getApplicationContext();
        super.onCreate(savedInstanceState);
        AccountFragment.activity = getActivity();
        accountDb = new EClassDatabase(app);
        schoolDb = new PushMessageDb(app, 3);
        requestBuilder = new EClassRequestBuilder();
        taskQueue = new JsonModelParser(12);
        // The same "MyPrefsFile" file that PasswordDialogClickListener writes. It is stored in the
        // static field so the static request code can reach it.
        SharedPreferences prefs = app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        AccountFragment.prefs = prefs;
        fragmentManager = getFragmentManager();
        requestQueue = AudioPlayer.getInstance(app).getRequestQueue();
        appCache = AudioPlayer.getInstance(app).imageLoader;
        // Built with the key from getAesKey. Requests in this file are encrypted with this helper,
        // and the response listeners decrypt replies through the same fragment field.
        jsonParser = new AppDataHelper(app.getAesKey());
        accounts = new ArrayList();
        EClassDatabase dbHelper = accountDb;
        dbHelper.openDatabase();
        ArrayList accounts = new ArrayList();
        // Rows in status 5 are left out, so an account that a delete moves to status 5 disappears
        // on the next rebuild; rows are sorted by the school's English name.
        String query = "select * from account_info as TA " +
                "inner join school_info as TS on TA.SchoolCode = TS.SchoolCode " +
                "WHERE AccountStatus IN (1,2,3,4,6,7) " +
                "order by SchoolEnglishName asc";
        Cursor cursor = dbHelper.db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                int id = EClassDatabase.getIntValue(cursor, "AppAccountID");
                String userLogin = EClassDatabase.getStringValue(cursor, "UserLogin");
                String password = EClassDatabase.getStringValue(cursor, "EncryptedPassword");
                String schoolCode = EClassDatabase.getStringValue(cursor, "SchoolCode");
                String accountLable = EClassDatabase.getStringValue(cursor, "AccountType");
                // Each text column passes through htmlToPlainText before it goes into AccountInfo.
                userLogin = AppUtils.htmlToPlainText(userLogin);
                password = AppUtils.htmlToPlainText(password);
                schoolCode = AppUtils.htmlToPlainText(schoolCode);
                String lable = AppUtils.htmlToPlainText(accountLable);
                accounts.add(new AccountInfo(id, EClassDatabase.getIntValue(cursor, "AccountStatus"),
                        userLogin, password, lable, schoolCode));
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Released only after the cursor is closed, since the cursor reads from the open database.
        EClassDatabase.release();
        // accountList keeps the loaded list, while accounts gets its elements in a separate list.
        this.accountList = accounts;
        this.accounts.addAll(accounts);
        this.accountList.size();
        this.accounts.size();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account_2, container, false);
        this.rootView = rootView;
        this.accountContainer = (LinearLayout) rootView.findViewById(R.id.ll_account_container);

        // Each row comes from the adapter's getView with no recycled view and no parent, and is
        // added straight to the LinearLayout, so every account gets its own view. An empty list
        // shows a single placeholder row instead.
        if (accounts.size() > 0) {
            MixedListAdapter adapter = new MixedListAdapter(this, accounts);
            for (int i = 0; i < accounts.size(); i++) {
                View view = adapter.getView(i, null, null);
                accountContainer.addView(view);
            }
        } else {
            View emtptyLayout = LayoutInflater.from(getActivity()).inflate(R.layout.empty_account_item, null, false);
            accountContainer.addView(emtptyLayout);
        }
        return rootView;
    }

    @Override
    public final void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(changePwdReceiver);
    }

    @Override
    public void onDestroy() {
        // Cleared only while it still points to this fragment's activity, so a fragment created
        // later in another activity keeps its reference.
        if (AccountFragment.activity == getActivity()) {
            AccountFragment.activity = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(changePwdReceiver, new IntentFilter("ChangePwdIntent"));
        // Runs before loadAccounts. A flagged password change therefore schedules the rebuild,
        // while the sync requests still go out from this instance.
        refreshIfPasswordChanged();
        loadAccounts();
    }
}
