/*
 * Shows one month of a student's school-bus riding records in a RecyclerView, with a no-service
 * empty view in a footer. onCreate reads year, month, account and student from the arguments,
 * loads the account, its school settings and the student, and sends the first getRidingRecordList
 * request before any view exists. onCreateView then builds the list around the shared items list.
 * MultiCallback handles the response and SwitchDispatcher the error. updateEmptyState shows the
 * completion toast and switches the empty view from the state of items and refreshDone.
 */
package com.ralravik.eclass.eschoolbus;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import app.background.ViewUtils;

import app.callback.MultiCallback;
import app.core.EClassDatabase;
import app.core.LeaveAttendanceDao;
import app.data.AppDataHelper;
import app.dispatch3.SwitchDispatcher;
import app.dispatch4.JsonModelParser;
import app.model.AccountInfo;
import app.model.BilingualItem;
import app.model.SchoolInfo;
import app.net.ToolbarHelper;
import app.request.EClassRequestBuilder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralravik.eclass.R;
import com.ralravik.eclass.eSurvey.SurveyHolder;
import com.ralravik.eclass.includes.MyApplication;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RidingRecordFragment extends Fragment {

    public MyApplication app; // Globally retain the application instance
    public EClassDatabase dbHelper; // This is the database
    public AccountInfo schoolInfo;
    public BilingualItem student;
    public LeaveAttendanceDao requestCache;
    /**
     * Stay 0 when the fragment has no arguments.
     */
    public int accountId = 0;
    public int studentId = 0;

    // Records shown by the adapter
    public ArrayList items;
    /**
     * Set only from the arguments. A month below 10 is zero-padded when it is put into the
     * request.
     */
    public int year;
    public int month;
    public int pageNumber = 0;

    /**
     * Starts true, so the first load shows no "refreshing" toast. While it is false,
     * loadRecordList toasts that a refresh is running, and updateEmptyState toasts completion once
     * and sets it back to true.
     */
    public boolean refreshDone = true;

    public EClassRequestBuilder requestTemplate;
    public AppDataHelper sessionEncoder;
    public JsonModelParser loadingHelper;

    public View rootView;
    public SchoolInfo settings;

    public LinearLayoutManager layoutManager;
    public SurveyHolder adapter;

    public RecyclerView recyclerView;

    public RelativeLayout footerView;
    public View emptyView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null){
            year = getArguments().getInt("Year");
            month = getArguments().getInt("Month");
            accountId = getArguments().getInt("AppAccountID");
            studentId = getArguments().getInt("AppStudentID");
        }

        app = (MyApplication) getActivity().getApplicationContext();
        dbHelper = new EClassDatabase(app);
        // The account is looked up first, because the school settings below come from the
        // account's school code, not the student's.
        schoolInfo = dbHelper.getAccount(accountId);

        String encryptionKey = app.getAesKey();
        sessionEncoder = new AppDataHelper(encryptionKey);
        loadingHelper = new JsonModelParser(12);
        requestTemplate = new EClassRequestBuilder();

        settings = this.dbHelper.getSchoolByCode(this.schoolInfo.schoolCode);
        student = dbHelper.getStudent(studentId);

        requestCache = new LeaveAttendanceDao(app, 2);

        this.items =  new ArrayList();

        // The fetch starts as soon as the fragment is created, before onCreateView builds the
        // list.
        loadRecordList();
    }

    /**
     * Fragment life-cycle method for creating view, closely tied to specific UI design
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_eschool_bus_record, container, false);

        // Obtain the list view object
        recyclerView = (RecyclerView) rootView.findViewById(R.id.eschool_bus_record_list_recycler_view);
        // The footer holds the empty view that updateEmptyState shows or hides.
        footerView = (RelativeLayout) rootView.findViewById(R.id.eschool_bus_record_list_footer_view);


        // Inflate the empty view
        this.emptyView = inflater.inflate(R.layout.empty_list_item_new, null);
        // Add the empty view to the footer view.
        this.footerView.addView(emptyView);
        // Set the custom image for empty list
        ImageView emptyIconView = (ImageView) emptyView.findViewById(R.id.empty_list_image);

        // An empty month shows the no-bus-service image and message.
        emptyIconView.setImageResource(R.drawable.no_bus_service);
        // Set a custom string for empty results
        TextView emptyTextView = (TextView) emptyView.findViewById(R.id.empty_list_text);
        emptyTextView.setText(this.getContext().getResources().getString(R.string.eschool_bus_no_service));

        this.adapter = new SurveyHolder(1);
        // The adapter gets the fragment's items list by reference, plus the application context
        // and this fragment.
        this.adapter.items = this.items;
        this.adapter.context = this.app;
        // Tells the RecyclerView that content changes never change its own size, so it can skip
        // relayout of the parent.
        this.recyclerView.setHasFixedSize(true);
        // A page's view is made again when the pager comes back to it: each view gets its own.
        this.layoutManager = new LinearLayoutManager(this.getActivity());
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.adapter.fragment = this;
        this.recyclerView.setAdapter(this.adapter);

        return rootView;
    }

    /**
     * Shows the refresh-completed prompt once and toggles the empty view
     * depending on whether any records were loaded.
     */
    public static void updateEmptyState(RidingRecordFragment fragment) {
        // if the refresh is still not done, we shall generate prompt message
        if(!fragment.refreshDone){
            // The completion toast appears only when a refresh was marked as running. Resetting
            // the flag keeps it from showing twice.
            String msg = fragment.getResources().getString(R.string.eschool_bus_refreshing_completed);
            Toast.makeText(fragment.app, msg, Toast.LENGTH_SHORT).show();
            fragment.refreshDone = true;
        }

        // Reads the shared items list, so it reflects whatever the last response put there. An
        // empty list shows the footer; otherwise the footer is hidden.
        if(fragment.items.isEmpty()){
            fragment.footerView.setVisibility(View.VISIBLE);
        }else{
            fragment.footerView.setVisibility(View.GONE);
        }
    }

    // This method is used to load contents from eclass app
    public final void loadRecordList(){
        if(!this.refreshDone){
            // This toast appears only while refreshDone is false.
            String msg = this.getResources().getString(R.string.eschool_bus_refreshing);
            Toast.makeText(this.app, msg, Toast.LENGTH_SHORT).show();
        }

        String token = MyApplication.getSessionId(accountId, this.app);
        String formattedMonth = "";

        // For example, month 3 gives the year followed by "-03", and month 11 gives the year
        // followed by "-11". The result is sent as date.
        if(month < 10){
            formattedMonth = year + "-0" + month;

        }else{
            formattedMonth = year + "-" + month;
        }
        int userID = student.id;
        // The request goes to the school's intranetUrl plus the API path, from the settings loaded
        // in onCreate.
        String url = ViewUtils.appendTwoStrings(new StringBuilder(), settings.intranetUrl, "eclassappapi/index.php");

        JSONObject requestObject = ToolbarHelper.buildBaseRequest(requestTemplate);
        try {
            JSONObject request = new JSONObject();
            request.put("UserID", userID);
            request.put("date", formattedMonth);

            JSONObject eClassRequest = new JSONObject();
            eClassRequest.put("RequestID",  "RequestID");
            eClassRequest.put("SessionID", token);
            eClassRequest.put("Request", request);
            // Same request shape as the other bus lists, with the month added to the inner
            // Request.
            eClassRequest.put("RequestMethod", "getRidingRecordList");

            requestObject.put("eClassRequest", eClassRequest);

        } catch (JSONException e) {
            // A JSON error is only logged, and the request is still sent.
            e.printStackTrace();
        }

        // Encrypt the request when an encoder is available
        requestObject = this.sessionEncoder != null ? this.sessionEncoder.encryptRequest(requestObject.toString()) : requestObject;
        // The body is given, so Volley posts it. MultiCallback receives the response and
        // SwitchDispatcher the error. The retry policy gives 20 s, then one retry at 40 s because
        // backoff 1.0 adds the current timeout to itself.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (url, requestObject, new MultiCallback(this, 9),
                        new SwitchDispatcher(this, 18));

        // Make difficult to time out
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));

        // Add the request to the request queue
        ToolbarHelper.sendRequest(app, jsObjRequest);
    }
}
