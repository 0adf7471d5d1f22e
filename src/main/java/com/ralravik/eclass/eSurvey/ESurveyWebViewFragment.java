/*
 * Shows one survey in a WebView and returns to the survey list when the survey is finished. When a
 * "url" argument is given it loads directly. Otherwise onViewCreated looks up the survey in the
 * local esurvey table and builds a URL with language, time and auth code. If no row matches, it
 * posts an encrypted request to the school's API and hands the answer to AlbumPickerState.
 * ESurveyWebViewClient detects the completion page, pops the back stack and refreshes the list
 * through dispatcher. If the pop throws, pendingReload defers that work to onResume.
 */
package com.ralravik.eclass.eSurvey;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import app.background.ViewUtils;

import app.model.Survey;
import app.model.LocalizedOption;
import app.model.SchoolInfo;

import app.net.ProviderAdapter;
import app.net.ToolbarHelper;

import album.AlbumPickerState;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;

import app.data.AppDataHelper;

import java.sql.Timestamp;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import app.core.TaskHolder;
import app.core.EClassDatabase;
import app.core.EClassDatabaseHelper;

import app.request.EClassRequestBuilder;

import app.audio.AudioPlayer;

import app.valrivo.WebChromeHandler;

import app.dispatch3.SwitchDispatcher;

import app.model2.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.fragment.app.Fragment;

/**
 * This fragment handles ESurvey web view
 */
public class ESurveyWebViewFragment extends Fragment {

    public MyApplication app;
    public Bundle arguments;
    public WebView webView;
    public ProgressBar progressBar;
    public String url;

    /**
     * Its target is cast to SurveyListFragment to refresh the list, so a target of any other type
     * throws ClassCastException. When dispatcher is null, no refresh happens.
     */
    public SwitchDispatcher dispatcher;
    /**
     * Set only when popping the back stack threw IllegalStateException. onResume then does the pop
     * and the refresh, and clears the flag.
     */
    public boolean pendingReload = false;

    public AppDataHelper dataHelper;
    public int studentId, accountId;
    public LocalizedOption parent;
    public SchoolInfo school;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        arguments = getArguments();
        // A null url here makes onViewCreated find or request the survey URL instead of loading
        // directly.
        url = arguments.getString("url");
        studentId = arguments.getInt("AppStudentID");
        accountId = arguments.getInt("AppAccountID");
        app = (MyApplication) getActivity().getApplicationContext();
        dataHelper = new AppDataHelper(app.getAesKey());
        EClassDatabase dataAccess = new EClassDatabase(getActivity());
        parent = dataAccess.getParentByAccount(accountId);
        dataAccess.getStudent(studentId);
        // The school is found through parent.remark used as a school code. It later supplies both
        // the access code and the API host.
        school = dataAccess.getSchoolByCode(parent.remark);
        // Cookies are cleared every time, so each survey page starts without a session from
        // earlier pages.
        AppUtils.clearCookies(app);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_esurvey_webview, container, false);

        progressBar = rootView.findViewById(R.id.pb_esurvey);
        webView = rootView.findViewById(R.id.wv_esurvey);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.esurvey);
        ToolbarHelper.setupToolbar((AppCompatActivity) getActivity(), toolbar, R.drawable.ic_arrow_back_white_24dp, true);
        webView.setWebViewClient(new ESurveyWebViewClient());

        //Setup the WebView
        webView.requestFocus();
        webView.setWebChromeClient(new WebChromeHandler(this, 11));

        //Enable JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);

        //Disable caching
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        //Enable zoom
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        return rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Load the URL
        if (url != null) {
            webView.loadUrl(url);
        } else {
            int intranetSurveyId = arguments.getInt("IntranetSurveyID");
            // Integer division drops the milliseconds: 1234567890123 ms becomes "1234567890". The
            // same value is used in both the local URL and the network handler.
            long timeSecLong = System.currentTimeMillis() / 1000; // current time in seconds
            String timeSec = String.valueOf(timeSecLong);

            FragmentActivity activity = getActivity();
            // TaskHolder must be initialized before getInstance is used, and each openDatabase is
            // paired with the closeDatabase below.
            TaskHolder.initializeInstance2(new EClassDatabaseHelper(activity));
            Survey survey = null;
            SQLiteDatabase db = TaskHolder.getInstance().openDatabase();
            // The query selects by student and survey ID, and only the first matching row is read.
            String sql = ToolbarHelper.concatWithInts(studentId, "SELECT * FROM esurvey WHERE AppStudentID = ", intranetSurveyId, " AND IntranetESurveyID = ");
            Cursor cursor = db.rawQuery(sql, null);
            // With no matching row, survey stays null and the code takes the network path below.
            if (cursor.moveToFirst()) {
                int appESurveyRecordId = cursor.getInt(cursor.getColumnIndex("AppESurveyRecordID"));
                String title = ToolbarHelper.getStringColumn(cursor, "NotificationTitle");
                int recordStatus = cursor.getInt(cursor.getColumnIndex("RecordStatus"));
                int isExpired = cursor.getInt(cursor.getColumnIndex("IsExpired"));
                int isAllowLateSigning = cursor.getInt(cursor.getColumnIndex("IsAllowLateSigning"));
                int isAllowReSign = cursor.getInt(cursor.getColumnIndex("IsAllowReSign"));
                int isAnonymous = cursor.getInt(cursor.getColumnIndex("IsAnonymous"));
                // Timestamp.valueOf needs the "yyyy-mm-dd hh:mm:ss" form and throws
                // IllegalArgumentException on any other text.
                Timestamp dateStart = Timestamp.valueOf(cursor.getString(cursor.getColumnIndex("DateStart")));
                Timestamp dateEnd = Timestamp.valueOf(cursor.getString(cursor.getColumnIndex("DateEnd")));
                String surveyUrl = ToolbarHelper.getStringColumn(cursor, "SurveyURL");
                survey = new Survey(appESurveyRecordId, intranetSurveyId, title, recordStatus, isExpired, isAllowLateSigning, isAllowReSign, isAnonymous, dateStart, dateEnd, surveyUrl);
            }
            // The cursor and database are closed before any network work, so the database is not
            // held open while waiting for a reply.
            cursor.close();
            TaskHolder.getInstance().closeDatabase();

            String accessCode = school.schoolCode;
            int appParentID = parent.id;
            // The auth code is computed before the branch because both paths need it.
            String authCode = MyApplication.getAuthorizationCode(app, appParentID, accessCode);

            if (survey == null) {
                String sessionId = MyApplication.getSessionId(accountId, app);

                try {
                    int sid = parent.id;
                    JSONObject jsonObject = EClassRequestBuilder.buildSurveyNoticeUrlRequest(sessionId, sid, sid, intranetSurveyId);

                    // The JSON payload is encrypted with the app's AES key before sending. Only
                    // the encrypted object goes into the request body.
                    JSONObject encryptedRequest = dataHelper.encryptRequest(jsonObject.toString());

                    // The path is appended directly, so intranetUrl must end with "/". For
                    // example, "host/" gives "host/eclassappapi/index.php".
                    String apiUrl = school.intranetUrl + "eclassappapi/index.php";

                    JsonObjectRequest postRequest = new JsonObjectRequest(apiUrl, encryptedRequest,
                            new AlbumPickerState(5, this, timeSec, authCode, false),
                            new ProviderAdapter(8));

                    // The first attempt waits 20000 ms and one retry is allowed. Volley adds
                    // timeout × 1 for the retry, so it waits 40000 ms.
                    postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));

                    // Add request to queue
                    AudioPlayer.getInstance(app).getRequestQueue().add(postRequest);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // The URL is the stored survey URL, then "&parLang=", the language, "&time=" and
                // the seconds value. ViewUtils.appendTwoStrings then receives "&AuthCode=" and
                // authCode.
                url = ViewUtils.appendTwoStrings(new StringBuilder().append(survey.surveyUrl).append("&parLang=").append(AppUtils.getAppLanguage()).append("&time=").append(timeSec), "&AuthCode=", authCode);
                if (url != null) { webView.loadUrl(url); }
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The back arrow returns to the previous fragment, which is the survey list when
            // dispatcher was set from there.
            getFragmentManager().popBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        MainActivity instance = (MainActivity) getActivity();
        instance.setCheckedNavItem(47, 0);

        // Finishes the close-and-refresh that the WebView client couldn't do because the fragment
        // state was already saved.
        if (pendingReload) {
            getFragmentManager().popBackStack();
            pendingReload = false;
            if (dispatcher != null) {
                ((SurveyListFragment) dispatcher.target).loadSurveys();
            }
        }
    }

    public class ESurveyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Only the completion page ends the survey. The method returns true so that page is
            // never shown.
            if (url.endsWith("esurvey_sign_eclassApp_complete.php")) {
                try {
                    FragmentManager manager = getFragmentManager();
                    if (manager != null) {
                        manager.popBackStack();
                    }
                } catch (IllegalStateException impossible) {
                    impossible.printStackTrace();
                    pendingReload = true;
                }
                // The refresh runs here only if the pop succeeded. Otherwise onResume refreshes
                // after its own pop, so the list is loaded once.
                if (dispatcher != null && !pendingReload) {
                    ((SurveyListFragment) dispatcher.target).loadSurveys();
                }

                return true;
            }

            // Every other URL gets the default WebViewClient handling.
            return super.shouldOverrideUrlLoading(view, url);
        }

    }

}
