/*
 * Runs the home screen of one student account. It loads the account, school, student and parent
 * records from the local database, decides which modules are switched on, and builds a sectioned
 * list whose first section is the profile and attendance header. A refresh, from a swipe or from
 * onResume after a long gap, sends one encrypted badge request to the school's API and asks the
 * badge helper for push settings and mute time. The static helpers take the fragment as a
 * parameter and read its fields, so onCreate must have run before any of them.
 */
package app.home;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;

import app.ui.TaskHolder;

import app.background.ViewUtils;

import app.epayment.BadgeHelper;

import app.model.AccountInfo;
import app.model.BilingualItem;
import app.model.FormItem;
import app.model.LocalizedOption;
import app.model.SchoolInfo;

import app.core.EClassDatabase;
import app.core.GroupMessageDao;
import app.core.LocalDataStore;
import app.core.PushMessageDb;
import app.core.SurveyDao;

import app.request.EClassRequestBuilder;

import app.dispatch4.JsonModelParser;

import app.section.SectionListAdapter;

import app.store.SqliteStore;

import app.data.AppDataHelper;

import app.groupmessage.DisagreeListener;

import app.net.ToolbarHelper;

import app.readium.NoOpErrorListener;

import app.model2.AppUtils;

import app.attendance.AttendanceStatusInfo;


import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    public SwipeRefreshLayout swipeRefreshLayout;
    public View rootView;
    public MyApplication app;

    public EClassDatabase accountDb;
    public EClassRequestBuilder apiRequests;
    public JsonModelParser listBuilder;
    public AppDataHelper requestEncoder;

    public PushMessageDb attendanceRecords, noticeRecords;
    public LocalDataStore paymentRecords, surveyRecords;
    public AppDataHelper libraryRecords;
    public GroupMessageDao eventRecords;
    public SqliteStore newsRecords;
    public SurveyDao medicalRecords;

    public HomeHeaderSection headerAdapter;
    public SectionListAdapter sectionAdapter;
    public BadgeHelper homeLayoutBuilder;

    public ProgressTask refreshResponseListener;
    public HeaderClickListener loadResponseListener;
    /** Told by the SyncTask of a refresh when the answer is stored. */
    public ProgressTask syncCallback;

    public int accountId, studentId;
    public AccountInfo accountInfo;
    public SchoolInfo userInfo;
    public BilingualItem studentProfile;
    public LocalizedOption schoolInfo;

    /**
     * Module switches, each set in onCreateView from the student's enabled apps and then used for
     * the badge request and the header choice.
     */
    public Boolean hasHomework, hasNotice, hasPayment, hasSchoolNews, hasAttendance, hasValriVo, hasLibrary, hasSurvey;
    /**
     * Passed to loadData as its useCache flag once the view is created.
     */
    public Boolean loadOnViewCreated = true;

    /**
     * Parses the push messages for this account and school and stores them when any were parsed.
     * It then records the current time under key in MyPrefsFile; the pattern gives a 19-character
     * string with seconds, and commit writes it synchronously before returning.
     */
    public static void saveRefreshTime(HomeFragment fragment, JSONArray pushMessages, String key) {
        ArrayList parsed = fragment.listBuilder.getNotifications(fragment.accountId, fragment.accountInfo.schoolCode, pushMessages, fragment.attendanceRecords, fragment.accountDb);
        if (!parsed.isEmpty()) {
            fragment.attendanceRecords.insertMessages(parsed);
        }

        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String now = fmt.format(new Date());
        fragment.app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putString(key, now).commit();
    }

    /**
     * Posts an encrypted delete-push-message request for the current session. HeaderClickListener
     * gets the reply and the TaskHolder gets errors. The timeout starts at 20 seconds with one
     * retry, and with multiplier 1 the timeout grows by itself, so the retry waits 40 seconds.
     */
    public static void requestHomeData(HomeFragment fragment) {
        String sid = MyApplication.getSessionId(fragment.accountId, fragment.app);
        JSONObject body = fragment.apiRequests.buildDeletePushMessageRequest(sid, fragment.accountInfo.userLogin);
        JSONObject encrypted = fragment.requestEncoder.encryptRequest(body.toString());
        String url = ViewUtils.appendTwoStrings(new StringBuilder(), fragment.userInfo.intranetUrl, "eclassappapi/index.php");
        JsonObjectRequest req = new JsonObjectRequest(url, encrypted, new HeaderClickListener(fragment), new TaskHolder(fragment, 2));
        req.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        ToolbarHelper.enqueue(fragment.app, req);
    }

    /** After a refresh stored new push messages: the drawer's badges are counted again. */
    public static void completePushSync(HomeFragment fragment) {
        fragment.finishPushSync(true);
    }

    /** Ends the push part of a refresh; the badges are sent again only when it succeeded. */
    public final void finishPushSync(boolean succeeded) {
        if (succeeded) {
            homeLayoutBuilder.broadcastBadges();
        }
    }

    public final void loadData(boolean useCache) {
        // Each call starts a new HomeFeedTask with this fragment and the flag, so two calls run
        // two separate tasks.
        HomeFeedTask asyncTask = new HomeFeedTask(this, useCache);
        asyncTask.execute();
    }

    public final void setupHeader(AttendanceStatusInfo status) {
        // The stored style is looked up by school code and parent id and must not be null, since
        // equals is called on it. Trace: "am" gives 2, "hide" gives 0, and "full" or any other
        // value gives 1.
        String mode = AppUtils.getStoredValue(app, "homeAttendanceViewStyle", userInfo.schoolCode, schoolInfo.id);
        // 0 = hidden, 1 = full day, 2 = morning only
        int viewMode = 1;
        if (!mode.equals("full")) {
            viewMode = mode.equals("am") ? 2 : (mode.equals("hide") ? 0 : 1);
        }

        int layoutRes;
        // hasAttendance is unboxed here, so onCreateView must have set it first. The layout
        // without attendance is used when eAtt is off or the style is 0; otherwise mode 2 picks
        // the morning layout and mode 1 the full one.
        if (hasAttendance && viewMode != 0) {
            layoutRes = viewMode != 2 ? com.ralravik.eclass.R.layout.home_fragment_header : com.ralravik.eclass.R.layout.home_fragment_header_am;
        } else {
            layoutRes = com.ralravik.eclass.R.layout.home_fragment_header_no_attendance;
        }

        // A new header section is built on each call so its layout matches the current mode; the
        // fields set below are the ones its bindItem reads.
        headerAdapter = new HomeHeaderSection(layoutRes);
        headerAdapter.context = app;
        headerAdapter.activity = (AppCompatActivity) getActivity();
        headerAdapter.attendanceStatusInfo = status;
        headerAdapter.homeInfo = studentProfile;
        headerAdapter.studentInfo = userInfo;
        headerAdapter.accountInfo = accountInfo;
        headerAdapter.attendanceMode = viewMode;
        // Any earlier header is removed first, so the adapter holds only one section under this
        // tag.
        if (sectionAdapter.getSection("header section") != null) {
            sectionAdapter.removeSection("header section");
        }
        sectionAdapter.addSection("header section", headerAdapter);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Without arguments both ids stay 0, and the lookups below run with id 0.
        if (getArguments() != null) {
            accountId = getArguments().getInt("AppAccountID");
            studentId = getArguments().getInt("AppStudentID");
        }

        app = (MyApplication) getActivity().getApplicationContext();
        accountDb = new EClassDatabase(getActivity());
        apiRequests = new EClassRequestBuilder();
        listBuilder = new JsonModelParser(12);
        requestEncoder = new AppDataHelper(app.getAesKey());
        attendanceRecords = new PushMessageDb(getActivity(), 3);
        noticeRecords = new PushMessageDb(getActivity());
        paymentRecords = new LocalDataStore(getActivity(), 1);
        libraryRecords = new AppDataHelper(getActivity());
        surveyRecords = new LocalDataStore(getActivity(), 2);
        eventRecords = new GroupMessageDao(getActivity(), 2);
        newsRecords = new SqliteStore(getActivity());
        medicalRecords = new SurveyDao(getActivity(), 0);
        // Each lookup depends on the one before it: the school is found through the account's
        // school code, so the account must exist.
        accountInfo = accountDb.getAccount(accountId);
        userInfo = accountDb.getSchoolByCode(accountInfo.schoolCode);
        studentProfile = accountDb.getStudent(studentId);
        schoolInfo = accountDb.getParentByAccount(accountId);
        homeLayoutBuilder = new BadgeHelper(accountInfo, userInfo, studentProfile, schoolInfo, app);
        refreshResponseListener = new ProgressTask(this);
        loadResponseListener = new HeaderClickListener(this);
        // syncCallback and refreshResponseListener refer to the same ProgressTask instance.
        syncCallback = refreshResponseListener;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(com.ralravik.eclass.R.layout.fragment_home_new2, container, false);
        RecyclerView recyclerView = rootView.findViewById(com.ralravik.eclass.R.id.recycler_view);
        swipeRefreshLayout = rootView.findViewById(com.ralravik.eclass.R.id.swipe_refresh_layout);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        sectionAdapter = new SectionListAdapter();
        recyclerView.setAdapter(sectionAdapter);
        recyclerView.addOnScrollListener(new UploadCallback());
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(com.ralravik.eclass.R.color.loading_color_1, com.ralravik.eclass.R.color.loading_color_2,
                com.ralravik.eclass.R.color.loading_color_3, com.ralravik.eclass.R.color.loading_color_4);

        ArrayList<FormItem> forms = new DisagreeListener(app).getAppsForStudent(studentId);
        Boolean hide = false;
        hasHomework = hide;
        hasNotice = hide;
        hasPayment = hide;
        hasSchoolNews = hide;
        hasAttendance = hide;
        hasValriVo = hide;
        hasLibrary = hide;
        hasSurvey = hide;
        // All flags start false. Each becomes true only for an app with recordStatus 1 whose
        // module name matches; an app listed twice just sets its flag again, and names that match
        // no check change nothing.
        for (FormItem form : forms) {
            String name = form.moduleName;
            if (form.recordStatus == 1) {
                if (name.equals("eHW")) hasHomework = true;
                if (name.equals("eNotice")) hasNotice = true;
                if (name.equals("ePayment")) hasPayment = true;
                if (name.equals("schoolNews")) hasSchoolNews = true;
                if (name.equals("eAtt")) hasAttendance = true;
                if (name.equals("valriVo")) hasValriVo = true;
                name.equals("iMail");
                if (name.equals("eLibPlus")) hasLibrary = true;
                if (name.equals("eSurvey")) hasSurvey = true;
            }
        }

        // The header is built with no attendance status, so its bind stops after the profile,
        // photo, banner and subtitle.
        setupHeader(null);
        return rootView;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the Up/home item is handled here; it opens the navigation drawer.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        ((MainActivity) getActivity()).openDrawer();
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).setCheckedNavItem(0, 0);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.app);
        long currentTime = System.currentTimeMillis();
        // With no saved value the default is now, so the difference is about zero and no refresh
        // runs. Trace: a value saved 31 minutes ago gives 1,860,000 ms, which is above the limit,
        // so a refresh starts.
        long savedTime = prefs.getLong("homeLastRefreshTime", currentTime);
        long timeSinceRefresh = System.currentTimeMillis() - savedTime;
        // Refresh when the last refresh is more than 30 minutes old
        if (timeSinceRefresh > 1800000L) {
            onRefresh();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only after onCreateView has set up the adapter and the header section.
        loadData(this.loadOnViewCreated);
    }

    @Override
    public final void onRefresh() {
        // The spinner is turned on here for both the swipe path and the onResume path; nothing in
        // this method turns it off.
        swipeRefreshLayout.setRefreshing(true);
        MyApplication context = this.app;
        String sid = MyApplication.getSessionId(this.accountId, context);
        // The last retrieve time is kept per login and school code in MyPrefsFile, the same file
        // saveRefreshTime writes to. On the first refresh it is null and is passed on as null.
        String prefKey = "PushMessageLatestRetrieveTime" + this.accountInfo.userLogin + this.accountInfo.schoolCode;
        SharedPreferences savedState = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        String lastResponseStatus = savedState.getString(prefKey, null);

        JSONObject body = this.apiRequests.buildBadgeRequest(
                this.studentProfile, this.schoolInfo, this.accountInfo, this.userInfo, sid, lastResponseStatus,
                this.hasNotice, this.hasPayment, this.hasSchoolNews, this.hasHomework,
                this.hasAttendance, this.hasValriVo, this.hasLibrary, this.hasSurvey);

        JSONObject encrypted = (requestEncoder).encryptRequest(body.toString());
        String url = ViewUtils.appendTwoStrings(new StringBuilder(), this.userInfo.intranetUrl, "eclassappapi/index.php");
        // Each refresh makes a new ProgressTask for the reply rather than reusing the field. With
        // a 60-second timeout, one retry and multiplier 1, the retry waits 120 seconds.
        JsonObjectRequest req = new JsonObjectRequest(url, encrypted, new ProgressTask(this), new NoOpErrorListener(28));
        req.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        ToolbarHelper.enqueue(app, req);

        // These two requests go out separately from the badge request, and nothing here orders
        // them against its reply.
        homeLayoutBuilder.requestPushSettings();
        homeLayoutBuilder.requestMuteTime();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        SharedPreferences.Editor editor = prefs.edit();
        // The time is stored when the request is sent, not when the reply arrives, so onResume
        // waits from this moment even if the request fails.
        editor.putLong("homeLastRefreshTime", System.currentTimeMillis());
        editor.apply();
    }
}
