/*
 * Shows one student's leave records in a pull-to-refresh list and leads to a new leave
 * application. onCreate reads the account and student ids from the arguments, then loads the
 * student, school, session id, cached records and leave setting from local storage. onCreateView
 * binds that cached list to RecordListAdapter. onResume checks the school's authorization code
 * and, while IPXStarted is false, sends an encrypted JSON request through loadLeaveRecords whose
 * reply goes to JsonResponseListener. The menu item that opens ApplyLeaveFragment is shown,
 * enabled or hidden from flags set here, and a validated code detaches and reattaches the
 * fragment.
 */
package app.background;

import app.model.LocalizedOption;
import app.model.BilingualItem;
import app.model.LeaveApply;
import app.model.LeaveRecord;
import app.model.SchoolInfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralravik.eclass.R;
import com.ralravik.eclass.authorizationcode.AuthorizationConnectionHandler;
import com.ralravik.eclass.authorizationcode.AuthorizationDialogFragment;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import app.authcode.AuthCodeListener;
import app.authcode.ReattachFragmentRunnable;
import app.core.EClassDatabase;
import app.core.LeaveAttendanceDao;
import app.data.AppDataHelper;
import app.dispatch4.JsonModelParser;
import app.error.RequestErrorListener;
import app.core.EClassDatabaseHelper;
import app.core.TaskHolder;
import app.request.EClassRequestBuilder;
import app.response.JsonResponseListener;
import app.model2.AppUtils;

/**
 * The dialog made in checkAuthCode gets this fragment as its listener, and the handler made in
 * onAuthCodeSubmit gets it as its progress listener, so their results can come back through
 * onAuthCodeSubmit, onValidateSuccess and onValidateFail.
 */
public class ApplyLeaveFragment2 extends Fragment implements AuthCodeListener, AuthorizationConnectionHandler.AuthorizationProgressListener {

    public MyApplication app;
    public View rootView;
    public int appAccountId;
    public int studentId;
    public EClassRequestBuilder eClassRequestBuilder;
    public JsonModelParser jsonModelParser;
    public AppDataHelper appDataHelper;
    public EClassDatabase dbHelper;
    public LeaveAttendanceDao leaveAttendanceDao;
    public String sessionId;
    public LeaveApply leaveApply;
    /**
     * Filled from the leave DAO in onCreate before any view exists, then passed unchanged to
     * RecordListAdapter in onCreateView, so the adapter and the empty-footer check there work on
     * this same list instance.
     */
    public ArrayList leaveRecordList;
    public RecordListAdapter recordListAdapter;
    public PullToRefreshListView lvLeaveRecord;
    public SchoolInfo school;
    public BilingualItem student;
    public int currentTabNo;
    public ArrayList isExpandList;
    public ArrayList remainDayList;
    public ArrayList returnBtnState;
    public ArrayList reasonArrayList;
    public View emptyView;
    public FragmentManager supportFragmentManager;
    /**
     * Set once the dialog has been shown, so later checkAuthCode(false) calls from onResume do not
     * show it again; only checkAuthCode(true) ignores it.
     */
    public Boolean authCodeDialogPrompted = false;
    /**
     * Copied from AppUtils.isAuthCodeApplied in checkAuthCode. While false, the stored code and
     * status are not read and the new-leave menu item opens the form directly.
     */
    public Boolean authCodeExist = false;
    public String authCodeStr = "";
    /**
     * Read in checkAuthCode. A status of 0 triggers the dialog and, while authCodeExist is true,
     * makes the new-leave menu item prompt again instead of opening the form.
     */
    public int authCodeProcessStatus;
    /**
     * Set at the start of loadLeaveRecords. onResume starts a fetch only while this is false, so
     * returning to the fragment does not queue another request.
     */
    public Boolean IPXStarted = false;
    /**
     * True when onCreate found a stored leave setting; onPrepareOptionsMenu enables the new-leave
     * item only then.
     */
    public Boolean displayPendingDialog = false;
    /**
     * Taken from AppUtils.isIpxStarted in onCreate. When true it outranks displayPendingDialog and
     * hides the new-leave item.
     */
    public Boolean processedExpandState;
    /** The record id of the row last tapped, handed to the record's detail screen. */
    public int selectedRecordId;
    /**
     * The lists parsed from the leave reply, kept until stored: the leave records (leave_record),
     * the reasons (leave_reason), the delivery methods (leave_homework_deliver_method) and the leave
     * types (leave_type).
     */
    public ArrayList approvedLeaves = new ArrayList();
    public ArrayList rejectedLeaves = new ArrayList();
    public ArrayList pendingLeaves = new ArrayList();
    public ArrayList cancelledLeaves = new ArrayList();

    // Days left from the application date until the document deadline
    public static int getRemainDays(ApplyLeaveFragment2 fragment, LeaveApply leaveApply, LeaveRecord leaveRecord)
            throws ParseException {
        // applicationDate must be yyyy-MM-dd or parse throws ParseException. It is rewritten as
        // MM/dd/yyyy for the Date(String) constructor, which reads it as local midnight of that
        // day.
        String leaveDate = leaveRecord.applicationDate;
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = new SimpleDateFormat("MM/dd/yyyy").format(format.parse(leaveDate));
        Date date = new Date(formattedDate);
        Calendar today = Calendar.getInstance();
        Calendar leaveDay = Calendar.getInstance();
        leaveDay.setTime(date);
        // Whole days since that midnight, truncated. Applied on the 1st and now the 4th at 10:00
        // gives 3.4 days, so 3; with documentSubmitWithinDay 7 the result is 4. A future date
        // makes passedDays negative and leaves more than documentSubmitWithinDay.
        int passedDays = (int) ((today.getTimeInMillis() - leaveDay.getTimeInMillis()) / 86400000L);
        return leaveApply.documentSubmitWithinDay - passedDays;
    }

    /**
     * Picks one of three texts. More than one day shows the count, exactly one shows the last-day
     * text, and zero or less shows the overdue text with the sign flipped, so -2 reads as 2 days
     * overdue and 0 as 0 days overdue. Every branch applies the same red colour.
     */
    public static void setRemainDaysText(ApplyLeaveFragment2 fragment, int remainDays, TextView view) {
        String text;
        if (remainDays > 1) {
            text = fragment.getResources().getString(R.string.left_days) + " " + remainDays + " "
                    + fragment.getResources().getString(R.string.days);
            ViewUtils.setTextColorFromResource(fragment, R.color.leave_reject_red, view);
        } else if (remainDays == 1) {
            text = fragment.getResources().getString(R.string.upload_file_last_day);
            ViewUtils.setTextColorFromResource(fragment, R.color.leave_reject_red, view);
        } else {
            text = fragment.getResources().getString(R.string.upload_file_overdue) + " " + -remainDays + " "
                    + fragment.getResources().getString(R.string.days);
            ViewUtils.setTextColorFromResource(fragment, R.color.leave_reject_red, view);
        }
        view.setText(text);
    }

    /**
     * Does nothing unless the school has an auth code applied. It then reads the stored code and
     * its status for the parent account found by appAccountId, and invalidates the options menu so
     * it is rebuilt before the dialog may be shown.
     */
    public final void checkAuthCode(boolean forcePrompt) {
        authCodeExist = AppUtils.isAuthCodeApplied(app, school.schoolCode);
        if (authCodeExist) {
            LocalizedOption appAccount = dbHelper.getParentByAccount(appAccountId);
            authCodeStr = MyApplication.getAuthorizationCode(app, appAccount.id, school.schoolCode);
            authCodeProcessStatus = MyApplication.getAuthorizationCodeStatus(app, appAccount.id, school.schoolCode);
            getActivity().invalidateOptionsMenu();
            getActivity().supportInvalidateOptionsMenu();
            // Ask for the auth code when none is stored yet
            if ((authCodeStr.equals("") || authCodeProcessStatus == 0) && (forcePrompt || !authCodeDialogPrompted)) {
                // Reached only when the code is empty or its status is 0, and either forcePrompt
                // is true or this instance has not shown the dialog yet. The dialog starts with
                // the current code and status.
                AuthorizationDialogFragment authCodeDialog = AuthorizationDialogFragment.newInstance(appAccountId,
                        authCodeStr, authCodeProcessStatus);
                authCodeDialog.listener = this;
                authCodeDialog.show(getActivity().getSupportFragmentManager(), null);
                authCodeDialogPrompted = Boolean.TRUE;
            }
        }
    }

    /**
     * Requests the leave records for the student's id with the stored session. If building the
     * JSON throws, the exception is only printed and the empty JSONObject created beforehand is
     * encrypted and sent instead.
     */
    public final void loadLeaveRecords() {
        IPXStarted = Boolean.TRUE;
        int userId = student.id;
        String url = ViewUtils.appendTwoStrings(new StringBuilder(), school.intranetUrl, "eclassappapi/index.php");
        JSONObject request = new JSONObject();
        try {
            request = EClassRequestBuilder.buildLeaveRecordRequest(userId, sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject requestBody = appDataHelper.encryptRequest(request.toString());
        // The reply and any error are handled by JsonResponseListener and RequestErrorListener,
        // each holding this fragment.
        Request jsonRequest = new JsonObjectRequest(url, requestBody, new JsonResponseListener(this, 3),
                new RequestErrorListener(this, 1));
        // 20000 ms timeout, one retry and backoff multiplier 1.0, so Volley gives the single retry
        // 20000 + 20000 = 40000 ms.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
        app.appComponent.add(jsonRequest);
    }

    /**
     * Missing arguments leave both ids at 0. The student is loaded before the school because the
     * school is looked up by the student's remark, and the school before processedExpandState,
     * which reads it. Cached records and the leave setting are loaded here so the list and menu
     * are ready before the network reply arrives.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        BaseBundle arguments = getArguments();
        if (arguments != null) {
            appAccountId = arguments.getInt("AppAccountID");
            studentId = arguments.getInt("AppStudentID");
        }
        app = (MyApplication) getActivity().getApplicationContext();
        eClassRequestBuilder = new EClassRequestBuilder();
        jsonModelParser = new JsonModelParser(12);
        appDataHelper = new AppDataHelper(app.getAesKey());
        dbHelper = new EClassDatabase(app);
        leaveAttendanceDao = new LeaveAttendanceDao(app, 0);
        student = dbHelper.getStudent(studentId);
        school = dbHelper.getSchoolByCode(student.remark);
        supportFragmentManager = getActivity().getSupportFragmentManager();
        TaskHolder.initializeInstance2(new EClassDatabaseHelper(getActivity().getApplicationContext()));
        sessionId = MyApplication.getSessionId(appAccountId, getActivity().getApplicationContext());
        processedExpandState = AppUtils.isIpxStarted(school, app);
        leaveRecordList = new ArrayList<>();
        leaveRecordList.addAll(leaveAttendanceDao.getLeaveRecords(studentId));
        leaveApply = leaveAttendanceDao.getLeaveSetting(studentId);
        if (leaveApply != null) {
            displayPendingDialog = Boolean.TRUE;
            getActivity().invalidateOptionsMenu();
            getActivity().supportInvalidateOptionsMenu();
        }
        // Inflated once here so onCreateView can add and remove this same instance as a footer.
        emptyView = getActivity().getLayoutInflater().inflate(R.layout.empty_list_item, null);
    }

    /**
     * Replaces the search item's action view with a custom SearchView. The SearchRefreshListener
     * class that also handles pull-to-refresh receives the query text, and the keyboard shows a
     * Done action.
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.apply_leave_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.search_leave);
        searchItem.setActionView(R.layout.school_search_view);
        SearchView searchView = (SearchView) ((RelativeLayout) searchItem.getActionView())
                .findViewById(R.id.search_view);
        searchView.setBackgroundResource(R.drawable.dc2_search_bar_bg);
        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        TextView searchText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchText.setHintTextColor(getResources().getColor(R.color.white, null));
        searchText.setHint(getString(R.string.search_apply_leave));
        searchText.setCursorVisible(true);
        searchView.setOnQueryTextListener(new SearchRefreshListener(this));
        searchView.setOnQueryTextFocusChangeListener(new FocusChangeHandler(this, 0));
        searchItem.setOnActionExpandListener(new SearchMenuListener(this, searchItem, searchView, 0));
    }

    /**
     * Runs after onCreate, which must already have filled leaveRecordList and created emptyView.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_apply_leave_record, container, false);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        recordListAdapter = new RecordListAdapter(this, leaveRecordList);

        lvLeaveRecord = (PullToRefreshListView) rootView.findViewById(R.id.lv_leave_record_list);

        //set up toolbar
        toolbar.setTitle(R.string.applyLeave);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
        actionBar.setDisplayHomeAsUpEnabled(true);

        View header = getActivity().getLayoutInflater().inflate(R.layout.list_empty_header, null);
        // Added before setAdapter and marked not selectable, so the header cannot be tapped as a
        // record.
        lvLeaveRecord.getRefreshableView().addHeaderView(header, null, false);

        lvLeaveRecord.setAdapter(recordListAdapter);
        lvLeaveRecord.setPullLabel(getString(R.string.pull_to_refresh));
        lvLeaveRecord.setRefreshingLabel(getString(R.string.refreshing));
        lvLeaveRecord.setReleaseLabel(getString(R.string.release_to_refresh));
        lvLeaveRecord.setOnRefreshListener(new SearchRefreshListener(this));
        lvLeaveRecord.setOnItemClickListener(new ItemClickHandler(this, 0));

        // Show the empty view as a footer while there are no records
        if (leaveRecordList.isEmpty()) {
            // A footer count of 1 is taken as the empty view being absent and 2 as present, so it
            // is added or removed at most once.
            if (lvLeaveRecord.getRefreshableView().getFooterViewsCount() == 1)
                lvLeaveRecord.getRefreshableView().addFooterView(emptyView, null, false);
        } else {
            if (lvLeaveRecord.getRefreshableView().getFooterViewsCount() == 2)
                lvLeaveRecord.getRefreshableView().removeFooterView(emptyView);
        }

        return rootView;
    }

    /**
     * Home opens the navigation drawer, and any item other than new_leave_apply goes to super. The
     * new-leave item does nothing while disabled. It prompts for the code again when one is
     * required but its status is 0. Otherwise it replaces fl_main_container with
     * ApplyLeaveFragment, passing both ids under the keys onCreate reads, and the back stack entry
     * brings this list back on Back.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != android.R.id.home) {
            if (itemId != R.id.new_leave_apply) {
                return super.onOptionsItemSelected(item);
            }
            if (item.isEnabled()) {
                if (authCodeExist && authCodeProcessStatus == 0) {
                    checkAuthCode(true);
                } else {
                    Fragment newApplyLeaveFragment = new ApplyLeaveFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("AppAccountID", appAccountId);
                    bundle.putInt("AppStudentID", studentId);
                    newApplyLeaveFragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.fl_main_container, newApplyLeaveFragment, "NewApplyLeaveFragment");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
            return true;
        }
        ((MainActivity) getActivity()).openDrawer();
        return true;
    }

    /**
     * Checked in this order: processedExpandState hides the new-leave item; otherwise the item is
     * enabled only when displayPendingDialog is true. onCreate invalidates the menu after setting
     * that flag, so this runs again.
     */
    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        if (processedExpandState) {
            menu.findItem(R.id.new_leave_apply).setVisible(false);
        } else if (!displayPendingDialog) {
            menu.findItem(R.id.new_leave_apply).setEnabled(false);
        } else {
            menu.findItem(R.id.new_leave_apply).setEnabled(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Runs on each return to the screen. It marks navigation item 6, checks the auth code without
     * forcing the dialog, starts the first fetch with the refresh spinner showing, and then
     * handles the sick-record flag.
     */
    @Override
    public final void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setCheckedNavItem(6, 0);
        checkAuthCode(false);
        if (!IPXStarted) {
            lvLeaveRecord.setRefreshing(true);
            loadLeaveRecords();
        }
        // The flag is read and removed before it is acted on, so a stored true switches to
        // navigation item 10 once and later resumes see false.
        SharedPreferences sharedPreferences = app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        boolean sickRecordSent = sharedPreferences.getBoolean("rensatec_send_sick_record_success", false);
        sharedPreferences.edit().remove("rensatec_send_sick_record_success").apply();
        if (sickRecordSent) {
            ((MainActivity) getActivity()).switchToNavItem(10, 0);
        }
    }

    /**
     * A new handler is made for each submitted code; with this fragment as its progress listener,
     * the outcome can arrive in onValidateSuccess or onValidateFail.
     */
    @Override
    public final void onAuthCodeSubmit(String s) {

        AuthorizationConnectionHandler runTaskRequestAndWrite = new AuthorizationConnectionHandler(app, appAccountId);
        runTaskRequestAndWrite.authorizationProgressListener = this;
        runTaskRequestAndWrite.submitAuthorizationCode(s);

    }

    @Override
    public final void onValidateSuccess() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Detached, then attached again once this commits, so the view is rebuilt with the saved code.
        fragmentTransaction.detach(this);
        fragmentTransaction.runOnCommit(new ReattachFragmentRunnable(this));
        fragmentTransaction.commit();
    }

    @Override
    public final void onValidateFail() {
    }
}
