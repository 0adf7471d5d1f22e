/*
 * Shows a pull-to-refresh list of a student's e-payment records and sets the payment count on the
 * shared counter view. onCreate loads the student, school and account from the local database,
 * then picks the payment gateway URL from the school's "PaymentGatewayPath" flag. onResume runs
 * refreshIfNeeded when the fragment was opened with "BackFromReload". That method asks the gateway
 * to reload first if a per-account refresh flag is stored, and otherwise calls loadRecords.
 * loadRecords posts an encrypted request to the school's intranet API. The callbacks it registers
 * fill the shared records list, and updateFooter and updateCounter then read that list.
 */
package com.ralravik.eclass.paymentByTng;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import app.background.RecordListAdapter;
import app.background.ViewUtils;

import app.callback.MultiCallback;

import app.core.EClassDatabase;
import app.core.LocalDataStore;
import app.core.SurveyDao;
import app.data.AppDataHelper;
import app.dispatch4.JsonModelParser;
import app.epayment.MultiPurposeAsyncTask;
import app.model.AccountInfo;
import app.model.BilingualItem;
import app.model.SchoolInfo;
import app.request.EClassRequestBuilder;


import app.audio.AudioPlayer;

import androidx.fragment.app.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EPaymentRecordFragment extends Fragment {

    public int accountId;
    public int studentId;
    public String sessionKey;
    public String language;

    public MyApplication application;
    public AppDataHelper requestHelper;
    public EClassDatabase dataAccess;
    public LocalDataStore settingsHelper;
    public EClassRequestBuilder apiClient;
    public JsonModelParser paramHelper;
    public SharedPreferences prefs;
    public AccountInfo accountInfo;
    public BilingualItem studentPayment;
    public SchoolInfo schoolSetting;

    public String gatewayPath;
    public String gatewayUrl;

    public final Integer[] supportedIds = {1, 5, 21, 22, 23, 24, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40};
    public final Integer[] excludedIds = {2, 3, 4, 7, 6, 8, 9, 10};
    public RecordListAdapter adapter;
    /**
     * Holds the records that the adapter is built with; updateFooter and updateCounter test its
     * emptiness and size.
     */
    public ArrayList records;
    public ArrayList items;
    public ArrayList paymentItems;
    public View rootView;
    public PullToRefreshListView listView;
    public View emptyFooter;
    /**
     * Comes from the "BackFromReload" argument and makes the next onResume run refreshIfNeeded
     * once.
     */
    public Boolean backFromReload;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            accountId = args.getInt("AppAccountID");
            studentId = args.getInt("AppStudentID");
            backFromReload = args.getBoolean("BackFromReload", false);
        }
        application = (MyApplication) getActivity().getApplicationContext();
        requestHelper = new AppDataHelper(application.getAesKey());
        dataAccess = new EClassDatabase(application);
        settingsHelper = new LocalDataStore(application, 1);
        apiClient = new EClassRequestBuilder();
        paramHelper = new JsonModelParser(12);
        String logTag = MyApplication.logTag;
        prefs = application.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // These lookups must run in this order: the school is found by the student's school code,
        // and the gateway flag is read by that school's code.
        studentPayment = dataAccess.getStudent(studentId);
        schoolSetting = dataAccess.getSchoolByCode(studentPayment.schoolCode);
        accountInfo = dataAccess.getAccount(accountId);
        sessionKey = MyApplication.getSessionId(accountId, application);
        SurveyDao surveyDao = new SurveyDao(application, 1);
        gatewayPath = surveyDao.getSchoolFlag(schoolSetting.schoolCode, "PaymentGatewayPath");
        // A missing or empty "PaymentGatewayPath" flag falls back to the built-in default gateway
        // address; any other value is used unchanged.
        if (gatewayPath == null || gatewayPath.equals("")) {
            gatewayUrl = "http://paygateway.example/webserviceapi/";
        } else {
            gatewayUrl = gatewayPath;
        }
        records = new ArrayList();
        // Inflated once so updateFooter adds and removes this same view instance, since
        // removeFooterView matches by instance.
        emptyFooter = (View)getActivity().getLayoutInflater().inflate(R.layout.empty_list_item, null);
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_epayment_record, container, false);

        adapter = new RecordListAdapter(this, records);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.lv_epaymentrecord_list);
        // The header is not selectable; the list's own footers are what updateFooter counts.
        View emptyHeader = (View)getActivity().getLayoutInflater().inflate(R.layout.list_empty_header, null);
        ((ListView)listView.getRefreshableView()).addHeaderView(emptyHeader, null, false);
        listView.setAdapter(adapter);
        listView.setPullLabel(getString(R.string.pull_to_refresh));
        listView.setRefreshingLabel(getString(R.string.refreshing));
        listView.setReleaseLabel(getString(R.string.release_to_refresh));
        // A pull-down gesture is handled by RecordsRefreshCallback, the same class that receives
        // loadRecords' successful responses.
        listView.setOnRefreshListener(new RecordsRefreshCallback(this));
        listView.setOnLastItemVisibleListener(() -> { });

        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (backFromReload) {
            // The flag is cleared after the call, so later resumes skip the refresh check.
            refreshIfNeeded();
            backFromReload = false;
        }
        // Runs on every resume, whether or not a refresh was done above.
        new MultiPurposeAsyncTask(this).execute(new String[0]);
    }


    /**
     * Builds a payment-data request from the student's database id and the session key, and
     * encrypts the JSON text. It queues a POST whose success goes to RecordsRefreshCallback and
     * whose error goes to ReloadResponseHandler.
     */
    public final void loadRecords() {

        JSONObject request = null;
        int studentIntegerId = dataAccess.getStudent(studentId).id;
        Request req = null;
        try {
            request = apiClient.buildPaymentDataRequest(studentIntegerId, sessionKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The endpoint is the school's intranet URL with "eclassappapi/index.php" appended
        // directly, so the stored URL needs its trailing slash.
        String strUrl = ViewUtils.appendTwoStrings(new StringBuilder(), schoolSetting.intranetUrl, "eclassappapi/index.php");
        req = new JsonObjectRequest(strUrl, requestHelper.encryptRequest(request.toString()), new RecordsRefreshCallback(this), new ReloadResponseHandler(this));
        // With a 20 s timeout, one retry and multiplier 1.0, Volley adds timeout × multiplier
        // before the retry, so the retry waits 40 s.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(20000, 1, 1.0f);
        req.setRetryPolicy(policy);
        application.appComponent.add(req);

    }


    // Asks the payment gateway to reload first when a refresh was flagged for this account, otherwise loads the records directly.
    public final void refreshIfNeeded() {
        JSONObject request = null;
        Request req = null;
        try {
            // The flag is stored per account id and school code, as a gateway payment writes it, for
            // example "need_refresh7_HVPS"; a missing key reads as false.
            String keyname = "need_refresh" + accountInfo.appAccountId + "_" + accountInfo.schoolCode;
            boolean needRefresh = prefs.getBoolean(keyname, false);
            if (needRefresh) {
                int studentIntegerId = dataAccess.getStudent(studentId).id;
                String logTag = MyApplication.logTag;
                request = apiClient.buildRefreshPaymentDataRequest(studentIntegerId, studentPayment.schoolCode, sessionKey);
                // The gateway reload answers to ReloadResponseHandler, and MultiCallback with code
                // 13 takes errors. The request is queued on AudioPlayer's request queue, not on
                // the application's queue.
                req = new JsonObjectRequest(gatewayUrl, requestHelper.encryptRequest(request.toString()), new ReloadResponseHandler(this), new MultiCallback(this, 13));
                DefaultRetryPolicy policy = new DefaultRetryPolicy(20000, 1, 1.0f);
                req.setRetryPolicy(policy);
                AudioPlayer.getInstance(application).getRequestQueue().add(req);
            } else {
                loadRecords();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Adds the empty footer when there are no records and removes it once there are some.
    public static void updateFooter(EPaymentRecordFragment fragment) {
        // One footer means the empty footer is absent and two means it is present. So the empty
        // footer is added only once for an empty list and removed only when records exist; any
        // other count is left alone.
        if (fragment.records.isEmpty() && ((ListView) fragment.listView.getRefreshableView()).getFooterViewsCount() == 1) {
            ((ListView) fragment.listView.getRefreshableView()).addFooterView(fragment.emptyFooter, null, false);
        } else if (!fragment.records.isEmpty() && ((ListView) fragment.listView.getRefreshableView()).getFooterViewsCount() == 2) {
            ((ListView) fragment.listView.getRefreshableView()).removeFooterView(fragment.emptyFooter);
        }

    }

    // Shows the record count on the counter view; counts above 99 are shown as "99+".
    public static void updateCounter(EPaymentRecordFragment fragment, ArrayList list) {
        // The counter view is a static field of EPaymentFragment, so this updates the single view
        // shared with that fragment.
        int rectNum = list.size();
        EPaymentFragment.counterView.setVisibility(View.VISIBLE);
        int width = 0;
        // If the fragment is not attached, width stays 0, and a count above 99 then gets the
        // smaller text size.
        if (fragment.isAdded()) {
            Display display = fragment.getActivity().getWindowManager().getDefaultDisplay();
            width = display.getWidth(); // deprecated
            String logTag = MyApplication.logTag;
        }
        if (rectNum != 0) {
            if (rectNum <= 99) {
                // The layout gives the counter no size, so a plain TextView's size is its default.
                EPaymentFragment.counterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, new TextView(EPaymentFragment.counterView.getContext()).getTextSize());
                EPaymentFragment.counterView.setText(String.valueOf(rectNum));
            } else {
                EPaymentFragment.counterView.setText(fragment.getResources().getString(R.string.ninety_nine_plus));
                // Width is in pixels; for example, 120 records on a 720-pixel-wide display show
                // "99+" at the bigger size.
                if (width > 550) {
                    EPaymentFragment.counterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fragment.getResources().getDimension(R.dimen.epayment_counter_textsize_bigger));
                } else {
                    EPaymentFragment.counterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fragment.getResources().getDimension(R.dimen.epayment_counter_textsize_smaller));
                }
            }
        } else {
            // A zero count hides the counter with INVISIBLE, so it keeps its layout space.
            EPaymentFragment.counterView.setVisibility(View.INVISIBLE);
        }

    }
}
