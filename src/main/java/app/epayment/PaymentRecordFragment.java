/*
 * Lists the payment records for one student in a pull-to-refresh list. onCreate reads the account
 * and student ids from its arguments, loads the student, school and account from the local
 * database, and picks a gateway URL from a per-school flag. It then starts loading. onCreateView
 * builds the list around the records list, and onResume starts an async task each time.
 * refreshIfNeeded sends a gateway refresh request when a per-account preference flag is set, and
 * otherwise calls fetchRecords, which posts an encrypted request to the school's intranet API. The
 * request handlers and the adapter are each given this fragment.
 */
package app.epayment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import app.background.ViewUtils;

import app.model.AccountInfo;
import app.model.SchoolInfo;
import app.model.BilingualItem;
import com.android.volley.Request;

import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.AppDataHelper;
import app.core.EClassDatabase;
import app.core.LocalDataStore;
import app.core.SurveyDao;
import app.request.EClassRequestBuilder;
import app.dispatch4.JsonModelParser;
import app.audio.AudioPlayer;

public class PaymentRecordFragment extends Fragment {
    /**
     * Holds the student row loaded by appStudentId. Its id and schoolCode go into the requests,
     * and its id is part of the refresh preference key.
     */
    public BilingualItem account;
    /**
     * The account row for appAccountId. Only its appAccountId is read here, to build the
     * preference key.
     */
    public AccountInfo profile;
    public int appAccountId;
    public int appStudentId;
    /**
     * Built with the application's AES key. encryptRequest turns each JSON body into the object
     * that is actually sent.
     */
    public AppDataHelper requestQueue;
    public EClassDatabase databaseHelper;
    public String authToken;
    public LocalDataStore dataStore;
    public View emptyFooter;
    public MixedListAdapter adapter;
    public ArrayList records;
    public ArrayList filteredRecords;
    public MyApplication application;
    public EClassRequestBuilder apiClient;
    public JsonModelParser counter;
    public PullToRefreshListView listView;
    public SharedPreferences prefs;
    public String paymentGatewayPath;
    public String paymentGatewayUrl;
    public View rootView;
    public ArrayList selectedRecords;
    public String lang;
    public SchoolInfo schoolInfo;
    public final Integer[] primaryTypes = {1, 5, 21, 22, 23, 24, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40};
    public final Integer[] secondaryTypes = {2, 3, 4, 6, 7, 8, 9, 10};

    /**
     * Shows the empty-list footer only while records is empty. The list is expected to carry one
     * footer of its own, so a count of 1 means the empty footer is absent and 2 means it is
     * present. Any other count leaves the list unchanged.
     */
    public static void updateFooter(PaymentRecordFragment epaymentRecordFragment) {
        if (epaymentRecordFragment.records.isEmpty() && ((ListView) epaymentRecordFragment.listView.getRefreshableView()).getFooterViewsCount() == 1) {
            ((ListView) epaymentRecordFragment.listView.getRefreshableView()).addFooterView(epaymentRecordFragment.emptyFooter, null, false);
        } else if (!epaymentRecordFragment.records.isEmpty() && ((ListView) epaymentRecordFragment.listView.getRefreshableView()).getFooterViewsCount() == 2) {
            ((ListView) epaymentRecordFragment.listView.getRefreshableView()).removeFooterView(epaymentRecordFragment.emptyFooter);
        }
    }

    /**
     * Sets the shared counter from the list size: hidden at 0, the number itself for 1 to 99, and
     * the 99+ string above that. Width stays 0 when the fragment is not added, which selects the
     * smaller size. Example: 120 items on a display 720 pixels wide shows the 99+ string in the
     * bigger size.
     */
    public static void updateBadge(PaymentRecordFragment epaymentRecordFragment, ArrayList arrayList) {
        int size = arrayList.size();
        // Made visible first, then hidden again below when the size is 0.
        EPaymentFragment.counterText.setVisibility(View.VISIBLE);
        int width = 0;
        if (epaymentRecordFragment.isAdded()) {
            width = epaymentRecordFragment.getActivity().getWindowManager().getDefaultDisplay().getWidth();
            String str = MyApplication.logTag;
        }
        if (size != 0) {
            if (size <= 99) {
                // The layout gives the counter no size, so a plain TextView's size is its default.
                EPaymentFragment.counterText.setTextSize(0, new TextView(EPaymentFragment.counterText.getContext()).getTextSize());
                EPaymentFragment.counterText.setText(String.valueOf(size));
            } else {
                EPaymentFragment.counterText.setText(EPaymentFragment.counterText.getResources().getString(R.string.ninety_nine_plus));
                if (width > 550) {
                    EPaymentFragment.counterText.setTextSize(0, EPaymentFragment.counterText.getResources().getDimension(R.dimen.epayment_counter_textsize_bigger));
                } else {
                    EPaymentFragment.counterText.setTextSize(0, EPaymentFragment.counterText.getResources().getDimension(R.dimen.epayment_counter_textsize_smaller));
                }
            }
        } else {
            EPaymentFragment.counterText.setVisibility(View.INVISIBLE);
        }
    }

    public final void fetchRecords() {
        JSONObject jSONObject;
        // The student is looked up again by appStudentId to get the id sent in the request.
        int studentId = this.databaseHelper.getStudent(appStudentId).id;
        // The request URL is the school's intranet URL with the API path appended.
        String appendTwoStrings = ViewUtils.appendTwoStrings(new StringBuilder(), schoolInfo.intranetUrl, "eclassappapi/index.php");
        try {
            jSONObject = EClassRequestBuilder.buildPaymentDataRequest(studentId, this.authToken);
        } catch (JSONException jSONException) {
            jSONException.printStackTrace();
            jSONObject = null;
        }
        JSONObject requestBody = this.requestQueue.encryptRequest(jSONObject.toString());
        ToPayRefreshHandler toPayRefreshHandler = new ToPayRefreshHandler(this);
        // Volley sends the response to ToPayRefreshHandler and any error to ToPayRequestHandler.
        // Both hold this fragment.
        Request jsonRequest = new JsonObjectRequest(appendTwoStrings, requestBody, toPayRefreshHandler, new ToPayRequestHandler(this));
        // A 20000 ms timeout with one retry and multiplier 1.0, so the retry gets 20000 + 20000 ×
        // 1.0 = 40000 ms.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        // This request goes on the application's queue, while the refresh path below uses
        // AudioPlayer's queue.
        this.application.appComponent.add(jsonRequest);
    }

    public final void refreshIfNeeded() {
        try {
            // Key example: account id 7 with student 2001 gives "need_refresh7_2001", as the top-up writes it.
            String str = "need_refresh" + profile.appAccountId + "_" + account.id;
            // The flag defaults to false, so an account with no stored flag takes the plain fetch
            // path.
            if (this.prefs.getBoolean(str, false)) {
                int studentId = this.databaseHelper.getStudent(appStudentId).id;
                String str2 = this.account.schoolCode;
                String str3 = MyApplication.logTag;
                String str4 = this.authToken;
                JSONObject refreshPaymentDataRequest = EClassRequestBuilder.buildRefreshPaymentDataRequest(studentId, str2, str4);
                JSONObject requestBody = this.requestQueue.encryptRequest(refreshPaymentDataRequest.toString());
                // Goes to the gateway URL instead of the intranet API, and a ToPayRequestHandler
                // receives both the response and the error.
                Request jsonRequest = new JsonObjectRequest(this.paymentGatewayUrl, requestBody, new ToPayRequestHandler(this), new ToPayRequestHandler(this));
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
                AudioPlayer.getInstance(this.application).getRequestQueue().add(jsonRequest);
            } else {
                fetchRecords();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        BaseBundle arguments = getArguments();
        // Without arguments both ids stay 0, and the database lookups below use 0.
        if (arguments != null) {
            appAccountId = arguments.getInt("AppAccountID");
            appStudentId = arguments.getInt("AppStudentID");
        }
        // The application context is cast to MyApplication for its AES key, request queue and
        // session ids.
        this.application = (MyApplication) getActivity().getApplicationContext();
        this.requestQueue = new AppDataHelper(application.getAesKey());
        this.databaseHelper = new EClassDatabase(this.application);
        this.dataStore = new LocalDataStore(this.application, 1);
        this.apiClient = new EClassRequestBuilder();
        this.counter = new JsonModelParser(12);
        String str = "";
        String logTag = MyApplication.logTag;
        // Mode 0 is MODE_PRIVATE.
        this.prefs = this.application.getSharedPreferences("MyPrefsFile", 0);
        BilingualItem student = this.databaseHelper.getStudent(appStudentId);
        this.account = student;
        this.schoolInfo = this.databaseHelper.getSchoolByCode(this.account.schoolCode);
        this.profile = this.databaseHelper.getAccount(appAccountId);
        // The account's session id becomes authToken, which goes into both request bodies built
        // here.
        this.authToken = MyApplication.getSessionId(appAccountId, this.application);
        SurveyDao dbDao = new SurveyDao(this.application, 1);
        paymentGatewayPath = dbDao.getSchoolFlag(schoolInfo.schoolCode, "PaymentGatewayPath");
        // Fall back to the default gateway when the school has no path configured
        if (paymentGatewayPath == null || paymentGatewayPath.equals(str)) {
            paymentGatewayUrl = "https://payment-gateway.example/webserviceapi/";
        } else {
            paymentGatewayUrl = paymentGatewayPath;
        }
        // records must exist before refreshIfNeeded runs and before onCreateView hands it to the
        // adapter.
        records = new ArrayList();
        // Inflated once here and then attached or detached by updateFooter.
        emptyFooter = getActivity().getLayoutInflater().inflate(R.layout.empty_list_item, null);
        // Loading starts in onCreate, before the list view exists.
        refreshIfNeeded();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 1. layout
        rootView = inflater.inflate(R.layout.fragment_epayment_record, container, false);
        // 2. data
        adapter = new MixedListAdapter(this, records);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.lv_epaymentrecord_list);
        View listEmptyHeader = getActivity().getLayoutInflater().inflate(R.layout.list_empty_header, null);
        // Added before setAdapter. The null data and false make the header non-selectable.
        listView.getRefreshableView().addHeaderView(listEmptyHeader, null, false);
        listView.setAdapter(adapter);
        listView.setPullLabel(getString(R.string.pull_to_refresh));
        listView.setRefreshingLabel(getString(R.string.refreshing));
        listView.setReleaseLabel(getString(R.string.release_to_refresh));
        // A separate ToPayRefreshHandler instance handles pull-to-refresh. It is the same class
        // used for the fetch response.
        listView.setOnRefreshListener(new ToPayRefreshHandler(this));

        // Reaching the last visible item loads nothing more: the whole list is already shown.
        listView.setOnLastItemVisibleListener(() -> { });
        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume, on top of the load started in onCreate. The empty array means the
        // task gets no parameters.
        new MultiPurposeAsyncTask(this).execute(new String[0]);
    }
}
