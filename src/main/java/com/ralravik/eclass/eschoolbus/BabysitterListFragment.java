/*
 * Lists babysitter contacts for a student's school bus in a pull-to-refresh list. onCreate turns
 * the account and student IDs from the arguments into the student and school records. onCreateView
 * wires the list, adapter and toolbar but starts no load. onResume and each swipe call
 * loadBabysitterList, which posts an encrypted getBabysitterList request to the school's
 * eclassappapi endpoint. The adapter reads the same items list the fragment holds.
 */
package com.ralravik.eclass.eschoolbus;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import app.background.ItemClickHandler;
import app.background.ViewUtils;

import app.core.EClassDatabase;
import app.core.LeaveAttendanceDao;
import app.core.TaskHolder;
import app.data.AppDataHelper;
import app.dispatch4.JsonModelParser;
import app.model.BilingualItem;
import app.model.SchoolInfo;
import app.net.ToolbarHelper;
import app.notification.NoticeScrollListener;
import app.request.EClassRequestBuilder;
import app.view.tree.TaggedWrapper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BabysitterListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    public MyApplication app; // Globally retain the application instance
    public ListView listView; // Member of adapter view.
    /**
     * Created in onCreate and shared by reference with the adapter, so this list is what the rows
     * show.
     */
    public ArrayList items;
    public EClassDatabase dbHelper; // This is the database
    public BilingualItem student;
    public SchoolInfo settings;
    public ESchoolBusAdapter adapter;
    public LeaveAttendanceDao requestCache;
    /**
     * Both IDs stay 0 when no arguments were given.
     */
    public int accountId;
    public int studentId;

    public View rootView;
    public SwipeRefreshLayout refreshLayout;

    public EClassRequestBuilder requestTemplate;
    public AppDataHelper sessionEncoder;
    public JsonModelParser loadingHelper;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            accountId = getArguments().getInt("AppAccountID");
            studentId = getArguments().getInt("AppStudentID");
        }

        app = (MyApplication) getActivity().getApplicationContext();
        dbHelper = new EClassDatabase(app);
        // The student must come first, because the school settings holding intranetUrl are found
        // by its school code.
        student = dbHelper.getStudent(studentId);
        settings = this.dbHelper.getSchoolByCode(student.schoolCode);
        dbHelper.getParentByAccount(accountId);

        this.requestCache = new LeaveAttendanceDao(this.app, 2);
        // Encoder built from the application's AES key; loadBabysitterList encrypts each request
        // body with it.
        this.sessionEncoder = new AppDataHelper(app.getAesKey());
        this.loadingHelper = new JsonModelParser(12);
        this.requestTemplate = new EClassRequestBuilder();

        this.items = new ArrayList();
    }

    /**
     *
     * Fragment life-cycle method for creating view, closely tied to specific UI design
     *
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Initiate view with inflater
        rootView = inflater.inflate(R.layout.fragment_eschool_bus_contact, container, false);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.eschool_bus_contact_swipe_refresh);

        listView = rootView.findViewById(R.id.lv_eschool_bus_contact_list);
        // No header is added here, so item-click positions match adapter indexes.
        listView.setOnScrollListener(new NoticeScrollListener(this, 4));

        adapter = new ESchoolBusAdapter(1);

        // The fragment's own list object, not a copy.
        adapter.data = items;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickHandler(this, 9));

        // Add callback Listeners & Handlers for UI
        refreshLayout.setOnRefreshListener(this);
        // Configure the refreshing colors
        refreshLayout.setColorSchemeResources(
                R.color.loading_color_1,
                R.color.loading_color_2,
                R.color.loading_color_3,
                R.color.loading_color_4);

        Toolbar myToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        myToolbar.setTitle(R.string.eschool_bus_category_contact_babysitter);
        ToolbarHelper.setupToolbar((AppCompatActivity) getActivity(), myToolbar, R.drawable.ic_arrow_back_white_24dp, true);

        // No load is started here; onResume starts it, which follows this method.
        return rootView;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //this is the back button at top left corner
            case android.R.id.home:
                // Pops this fragment off the back stack and reports the item as handled.
                getActivity().getSupportFragmentManager().popBackStack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onRefresh() {
        // A swipe shows the spinner by itself, so only the load is needed here.
        this.loadBabysitterList();
    }

    /**
     * Runs after onCreateView and again each time the screen returns to the foreground, so the
     * list is fetched on every visit. The spinner is set by hand, because only swipes show it
     * automatically.
     */
    @Override
    public final void onResume() {
        super.onResume();
        refreshLayout.setRefreshing(true);
        loadBabysitterList();
    }

    public final void loadBabysitterList(){
        int userID = student.id;
        // Session token of this account, sent as SessionID.
        String token = MyApplication.getSessionId(accountId, app);
        String url = ViewUtils.appendTwoStrings(new StringBuilder(), settings.intranetUrl, "eclassappapi/index.php");


        // The eClassRequest block below is added into the base request built from requestTemplate.
        JSONObject requestObject = ToolbarHelper.buildBaseRequest(requestTemplate);
        try {
            JSONObject request = new JSONObject();
            request.put("UserID", userID);

            JSONObject eClassRequest = new JSONObject();
            eClassRequest.put("RequestID",  "RequestID");
            eClassRequest.put("SessionID", token);
            eClassRequest.put("Request", request);
            // Only the method name differs from the leave-list request.
            eClassRequest.put("RequestMethod", "getBabysitterList");

            requestObject.put("eClassRequest", eClassRequest);

        } catch (JSONException e) {
            // A JSON error is only logged, and the request still goes out with the fields put so
            // far.
            e.printStackTrace();
        }
        // Encrypt the request when an encoder is available
        requestObject = this.sessionEncoder != null ? this.sessionEncoder.encryptRequest(requestObject.toString()) : requestObject;

        // The body is given, so Volley sends a POST. TaskHolder gets the response and
        // TaggedWrapper the error. The retry policy allows a 20 s first attempt and one retry,
        // whose timeout grows to 40 s with backoff 1.0.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (url, requestObject, new TaskHolder(this),
                        new TaggedWrapper(this, 24));

        // Make difficult to time out
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));

        // Add the request to the request queue
        ToolbarHelper.sendRequest(app, jsObjRequest);
    }
}
