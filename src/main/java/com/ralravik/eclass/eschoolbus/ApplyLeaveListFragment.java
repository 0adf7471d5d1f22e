/*
 * Shows a student's school-bus leave applications in a list under a header with the student's
 * photo, name and class, and opens a new-application screen from the menu. onCreate turns the
 * account and student IDs from the arguments into the student and school records that every later
 * step reads. onCreateView builds the list and starts the first load, and a swipe calls
 * loadLeaveList again. Each load posts an encrypted getRidingLeaveList request to the school's
 * eclassappapi endpoint through Volley. The adapter reads the same items list the fragment holds.
 */
package com.ralravik.eclass.eschoolbus;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import androidx.fragment.app.FragmentTransaction;
import app.background.ItemClickHandler;
import app.background.ViewUtils;

import app.core.EClassDatabase;
import app.core.LeaveAttendanceDao;
import app.data.AppDataHelper;
import app.dispatch3.SwitchDispatcher;
import app.dispatch4.JsonModelParser;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.model.BilingualItem;
import app.model.SchoolInfo;
import app.net.ToolbarHelper;
import app.notification.NoticeScrollListener;
import app.request.EClassRequestBuilder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.bumptech.glide.Glide;
import com.google.android.gms.internal.measurement.s0_2;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyLeaveListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    public MyApplication app; // Globally retain the application instance
    public ListView listView; // Member of adapter view.
    /**
     * Created once in onCreate and given to the adapter by reference in onCreateView, so whatever
     * is put in this list is what the rows show.
     */
    public ArrayList items;
    public EClassDatabase dbHelper; // This is the database
    public BilingualItem student;
    public SchoolInfo settings;
    public ESchoolBusAdapter adapter;
    public LeaveAttendanceDao requestCache;
    /**
     * Both IDs stay 0 when the fragment was created without arguments.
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

        // Without arguments the student lookup below runs with ID 0.
        if (getArguments() != null) {
            accountId = getArguments().getInt("AppAccountID");
            studentId = getArguments().getInt("AppStudentID");
        }

        // Needs an attached activity. The application object, not the activity, is what the
        // database, network helpers and Glide are given.
        app = (MyApplication) getActivity().getApplicationContext();
        dbHelper = new EClassDatabase(app);
        // The student must be loaded before the school, because the school settings that supply
        // intranetUrl are found by the student's school code.
        student = dbHelper.getStudent(studentId);
        settings = this.dbHelper.getSchoolByCode(student.schoolCode);
        dbHelper.getParentByAccount(accountId);

        requestCache = new LeaveAttendanceDao(this.app, 2);
        // The AES key held by the application builds the encoder that loadLeaveList uses to
        // encrypt each request body.
        this.sessionEncoder = new AppDataHelper(app.getAesKey());
        loadingHelper = new JsonModelParser(12);
        requestTemplate = new EClassRequestBuilder();

        items = new ArrayList();
    }

	@Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.eschool_bus_apply_leave_menu, menu);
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
        rootView = inflater.inflate(R.layout.fragment_eschool_bus_apply_leave, container, false);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.eschool_bus_contact_swipe_refresh);

        listView = rootView.findViewById(R.id.lv_eschool_bus_apply_leave_list);

        LayoutInflater listHeaderInflater = getActivity().getLayoutInflater();
        // Inflated without a parent, so the ListView supplies the layout parameters when the view
        // is added as a header.
        View listHeader = listHeaderInflater.inflate(R.layout.eschool_bus_apply_leave_list_header, null);

        ImageView userIcon = listHeader.findViewById(R.id.iv_user_icon);
        TextView userName = listHeader.findViewById(R.id.tv_user_name);
        TextView userClass = listHeader.findViewById(R.id.tv_user_class);

        userName.setText(student.getLocalizedTitle());
        // The class line joins the localized name and sortOrder2 with a dash, e.g. a name of "X"
        // and a value of 12 give "X - 12".
        userClass.setText(student.getLocalizedName() + " - " + student.sortOrder2);

        // The photo URL is the school's intranet URL, a slash, then the student's detailEn path.
        String iconURL = settings.intranetUrl + "/" + student.detailEn;
        if(!iconURL.isEmpty()){
            // Shows the loading drawable until the image arrives, caches both the original and
            // resized image on disk, and skips the fade-in animation.
            Glide.with((MyApplication) getActivity().getApplicationContext())
                    .load(iconURL) //this accept string, uri, url etc
                    .placeholder(R.drawable.loading)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(userIcon);
        }
        // The header is added before setAdapter, which older Android versions require. The false
        // flag makes it unselectable, but it still takes position 0, so item-click positions are
        // one higher than adapter indexes.
        listView.addHeaderView(listHeader, null, false);

        listView.setOnScrollListener(new NoticeScrollListener(this, 3));

        adapter = new ESchoolBusAdapter(0);

        // This is the fragment's own list object, not a copy.
        adapter.data = items;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickHandler(this, 8));

        // Add callback Listeners & Handlers for UI
        refreshLayout.setOnRefreshListener(this);
        // Configure the refreshing colors
        refreshLayout.setColorSchemeResources(
                R.color.loading_color_1,
                R.color.loading_color_2,
                R.color.loading_color_3,
                R.color.loading_color_4);

        Toolbar myToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        myToolbar.setTitle(R.string.eschool_bus_category_passenger_applyleave);
        ToolbarHelper.setupToolbar((AppCompatActivity) getActivity(), myToolbar, R.drawable.ic_arrow_back_white_24dp, true);

        // The spinner is turned on by hand for the first load, since only a user swipe shows it
        // automatically. onCreateView runs again when this fragment comes back from the back
        // stack, so the list is reloaded then too.
        refreshLayout.setRefreshing(true);
        loadLeaveList();

        return rootView;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the item as handled here; other IDs go to the default handling.
        switch (item.getItemId()) {
            //this is the back button at top left corner
            case android.R.id.home:
                getActivity().getSupportFragmentManager().popBackStack();
                return true;
            case R.id.new_bus_leave_apply:
                // A disabled item still returns true below, so the click is consumed without
                // opening the form.
                if(item.isEnabled()){
                    Fragment newApplyLeaveFragment = new ApplyLeaveFragment();

                    // Recall the student information
                    Bundle applyLeaveFragmentArgs = new Bundle();
                    applyLeaveFragmentArgs.putInt("AppAccountID", accountId);
                    applyLeaveFragmentArgs.putInt("AppStudentID", studentId);
                    // The current account and student are passed on, with -1 as the record ID, for
                    // ApplyLeaveFragment to read from its arguments.
                    applyLeaveFragmentArgs.putInt("AppSchoolBusApplyLeaveRecordID", -1);
                    newApplyLeaveFragment.setArguments(applyLeaveFragmentArgs);

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                    //the fragment transaction to replace the main container
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    // Replacing the main container and adding to the back stack lets back or home
                    // pop the form and return to this list.
                    fragmentTransaction.replace(R.id.fl_main_container,
                            newApplyLeaveFragment, "ESchoolBusNewApplyLeaveFragment");
                    fragmentTransaction.addToBackStack(null); // Name can be null
                    // Commit the transaction
                    fragmentTransaction.commit();
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called by SwipeRefreshLayout when the user pulls, and uses the same load path as the first
     * display.
     */
    @Override
    public final void onRefresh() {
        loadLeaveList();
    }

    public final void loadLeaveList(){
        int userID = student.id;

        // Session token for this account, sent as SessionID with the request.
        String token = MyApplication.getSessionId(accountId, app);
        String url = ViewUtils.appendTwoStrings(new StringBuilder(), settings.intranetUrl, "eclassappapi/index.php");

        // Starts from the base request built from requestTemplate; the eClassRequest block below
        // is added into it.
        JSONObject requestObject = ToolbarHelper.buildBaseRequest(requestTemplate);
        try {
            JSONObject request = new JSONObject();
            request.put("UserID", userID);

            JSONObject eClassRequest = new JSONObject();
            eClassRequest.put("RequestID",  "RequestID");
            eClassRequest.put("SessionID", token);
            eClassRequest.put("Request", request);
            // RequestMethod selects the server action. The babysitter and riding-record screens
            // send the same shape with another method name.
            eClassRequest.put("RequestMethod", "getRidingLeaveList");

            requestObject.put("eClassRequest", eClassRequest);

        } catch (JSONException e) {
            // A JSON error is only logged, and the request is still sent with the fields put
            // before it.
            e.printStackTrace();
        }
        // Encrypt the request when an encoder is available
        requestObject = this.sessionEncoder != null ? this.sessionEncoder.encryptRequest(requestObject.toString()) : requestObject;

        // The body is given, so Volley sends a POST. s0_2 receives the parsed response and
        // SwitchDispatcher any error, both on the main thread. The retry policy gives a 20 s
        // timeout and one retry. Backoff 1.0 adds the current timeout to itself, so the retry
        // waits 40 s.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (url, requestObject, new s0_2(this),
                        new SwitchDispatcher(this, 17));

        // Make difficult to time out
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));

        // Add the request to the request queue
        ToolbarHelper.sendRequest(app, jsObjRequest);
    }
}
