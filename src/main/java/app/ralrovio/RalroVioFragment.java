/*
 * Shows a student's lesson attendance as a month calendar above a list of that day's lessons.
 * onCreate reads the account and student ids from the arguments and looks up the student and
 * school in the local database. onCreateView fills the list from today's locally stored records.
 * onViewCreated sets the calendar range, day decorators and listeners, then sends an encrypted
 * GetUserRalroVio request to the school's API. Picking a day reloads the list from the local store
 * through refreshLessons, and a swipe refresh sends the request again.
 */
package app.ralrovio;

import app.background.ClickHandler;
import app.background.ViewUtils;

import app.model.SchoolInfo;
import app.model.BilingualItem;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import app.data.AppDataHelper;

import app.core.EClassDatabase;
import app.core.EClassDatabaseHelper;
import app.core.LeaveAttendanceDao;
import app.core.TaskHolder;

import app.request.EClassRequestBuilder;

import app.net.ToolbarHelper;

import refresh.RefreshListener;
import app.callback.FragmentCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RalroVioFragment extends Fragment
        implements OnMonthChangedListener, OnDateSelectedListener, SwipeRefreshLayout.OnRefreshListener
{
    // variables
    public MyApplication app;
    /**
     * Both ids come from the arguments, and without a bundle they stay 0.
     */
    public int appAccountID;
    public int studentID;
    /**
     * Looked up by studentID in onCreate. Its id, not studentID, is the UserID sent in
     * loadAttendance.
     */
    public BilingualItem studentInfo;
    /**
     * The student's school, found by its school code; its intranetUrl is the base of the API
     * address.
     */
    public SchoolInfo courseInfo;

    public MaterialCalendarView calendarView;
    public TextView yearMonthView;
    public ImageView todayButton;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView lessonRecyclerView;
    public RelativeLayout noLessonLayout;
    /**
     * Set in onCreateView so that the next onResume applies selectedDate to the calendar once,
     * after which it is cleared.
     */
    public boolean pendingCalendarSetup;
    public CalendarDay todayDate;
    /**
     * Starts as today in onViewCreated and then follows each picked day.
     */
    public CalendarDay selectedDate;
    public Calendar startDate;
    public Calendar endDate;
    /**
     * This same list object is handed to the adapter as its items. It must therefore be cleared
     * and refilled, never reassigned, for the adapter to see changes.
     */
    public ArrayList lessons;
    public LessonDay lessonAdapter;

    // Database
    public LeaveAttendanceDao encryptionConfig;
    public EClassDatabase dataStore;
    public EClassRequestBuilder requestHelper;
    public AppDataHelper encryptor;

    /**
     * Builds the yyyy-MM-dd key used to read lessons from the local store, the same shape
     * onCreateView gets from SimpleDateFormat. Zero padding turns month index 0 into "01" and day
     * 5 into "05".
     */
    public static String formatDate(CalendarDay day)
    {
        // CalendarDay counts months from 0, like Calendar.
        return String.format(Locale.getDefault(), "%04d-%02d-%02d", day.getYear(), day.getMonth() + 1, day.getDay());
    }

    /** The weekday of a calendar day as an org.threeten.bp.DayOfWeek value, Monday 1 to Sunday 7. */
    public static int weekdayOf(CalendarDay day)
    {
        // The month index is shifted by one because LocalDate.of takes months 1 to 12.
        return org.threeten.bp.LocalDate.of(day.getYear(), day.getMonth() + 1, day.getDay()).getDayOfWeek().getValue();
    }

    /**
     * Builds the GetUserRalroVio request, encrypts it and queues it. Runs on view creation
     * and on every swipe refresh.
     */
    public void loadAttendance()
    {
        // The session id is fetched for the account on each call, so a refresh sends the current
        // one.
        String sessionToken = MyApplication.getSessionId(appAccountID, app);
        EClassRequestBuilder requestBuilder = requestHelper;

        // Request
        int getUserID = studentInfo.id;


        // The shared base request gets an eClassRequest object added to it. That object nests
        // RequestMethod, SessionID and a Request object holding UserID.
        JSONObject body = ToolbarHelper.buildBaseRequest(requestBuilder);
        try {
            JSONObject request = new JSONObject();
            request.put("UserID", getUserID);

            JSONObject requestData = new JSONObject();
            requestData.put("RequestMethod", "GetUserRalroVio");
            requestData.put("Request", request);
            requestData.put("SessionID", sessionToken);

            body.put("eClassRequest", requestData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        body.toString();
        // The whole serialized body goes through the AppDataHelper built from app.getAesKey() in
        // onCreate, and the result becomes the request body.
        JSONObject encryptedBody = encryptor.encryptRequest(body.toString());

        String apiURL = ViewUtils.appendTwoStrings(new StringBuilder(), courseInfo.intranetUrl, "eclassappapi/index.php");
        // Because the JSON body is non-null, Volley sends this as a POST. The RefreshListener
        // receives the response and the FragmentCallback receives the error, and both hold this
        // fragment.
        JsonObjectRequest request = new JsonObjectRequest(apiURL, encryptedBody,
                new RefreshListener(this,2),
                new FragmentCallback(this,1));
        int DEFAULT_TIMEOUT = 20000;
        float DEFAULT_RETRY_BACKOFF_MULTIPLIER = 1.0F;
        int MAX_RETRIES = 1;
        // On each retry Volley adds timeout × multiplier to the timeout. So the first attempt
        // waits 20000 ms and the single retry waits 40000 ms before the error listener is called.
        request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, MAX_RETRIES, DEFAULT_RETRY_BACKOFF_MULTIPLIER));
        // The call returns without waiting, and Volley later delivers the result to the listeners
        // above.
        ToolbarHelper.addToRequestQueue(app, request);
    }

    public void refreshLessons(String date)
    {
        // Refilled in place because the adapter holds this same list. A date with no records
        // leaves the list empty and shows the no-lesson view.
        lessons.clear();
        lessons.addAll(encryptionConfig.getRalroVio(studentID, date));

        if (lessons.size() == 0) {
            noLessonLayout.setVisibility(View.VISIBLE);
        } else {
            noLessonLayout.setVisibility(View.GONE);
        }
        lessonAdapter.weekday = weekdayOf(todayDate);
        // notifyDataSetChanged redraws every row, since the whole contents of the list were
        // replaced.
        lessonAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Lets this fragment receive onOptionsItemSelected for the toolbar's home icon.
        setHasOptionsMenu(true);

        Bundle bundle = getArguments();
        if (bundle != null) {
            appAccountID = bundle.getInt("AppAccountID");
            studentID = bundle.getInt("AppStudentID");
        }
        // The application context must be a MyApplication. It supplies the AES key and the session
        // id, and it is passed when the request is queued.
        app = (MyApplication)getActivity().getApplicationContext();
        encryptor = new AppDataHelper(app.getAesKey());
        encryptionConfig = new LeaveAttendanceDao(app, 0);
        encryptionConfig.aesKey = "AESKEY";
        TaskHolder.initializeInstance2(new EClassDatabaseHelper(app));
        requestHelper = new EClassRequestBuilder();
        dataStore = new EClassDatabase(getActivity());

        // Database
        dataStore.getParentByAccount(appAccountID);
        // getStudent must return a record, because its schoolCode is read on the next line and its
        // id in loadAttendance.
        studentInfo = dataStore.getStudent(studentID);
        courseInfo = dataStore.getSchoolByCode(studentInfo.schoolCode);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view.
        View v = inflater.inflate(R.layout.fragment_lesson_attendance, container, false);

        // Calendar
        calendarView = v.findViewById(R.id.material_calendar_view);
        todayButton = v.findViewById(R.id.iv_cal_today);
        yearMonthView = v.findViewById(R.id.tv_year_month);
        noLessonLayout = v.findViewById(R.id.rl_no_lesson);
        swipeRefreshLayout = v.findViewById(R.id.srl_lesson);
        lessonRecyclerView = v.findViewById(R.id.rv_lesson_attendance);


        // Toolbar
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.lesson_attendance);
        ToolbarHelper.setupToolbar((AppCompatActivity)getActivity(),
                toolbar, R.drawable.ic_menu_white_24dp, true);
        pendingCalendarSetup = true;
        lessonRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));


        // load today's lesson attendance records
        lessons = new ArrayList<>();
        @SuppressLint("SimpleDateFormat")
        String strDate = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        lessons.addAll(encryptionConfig.getRalroVio(studentID, strDate));
        // Mirrors refreshLessons: the no-lesson view shows only when today has no records.
        if (lessons.size() == 0) {
            noLessonLayout.setVisibility(View.VISIBLE);
        } else {
            noLessonLayout.setVisibility(View.GONE);
        }

        // The adapter keeps a reference to lessons, which later refreshes refill in place.
        lessonAdapter = new LessonDay();
        lessonAdapter.items = lessons;
        lessonAdapter.app = app;
        lessonRecyclerView.setAdapter(lessonAdapter);

        todayButton.setOnClickListener(new ClickHandler(this,1));
        // Pulling the list down calls onRefresh, which sends the attendance request again.
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.loading_color_1, R.color.loading_color_2, R.color.loading_color_3, R.color.loading_color_4);

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        int itemID = item.getItemId();
        // The home icon opens the drawer. The host must be MainActivity, otherwise the cast
        // throws ClassCastException.
        if (itemID == android.R.id.home) {
            ((MainActivity) getActivity()).openDrawer();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // onViewCreated runs before the first onResume, so selectedDate is set by this point.
        // Later resumes skip this block and leave the calendar where the user left it.
        if (pendingCalendarSetup) {
            calendarView.setSelectedDate(selectedDate);
            calendarView.setCurrentDate(selectedDate);
            pendingCalendarSetup = false;
        }
        //Select drawer item
        ((MainActivity) getActivity()).setCheckedNavItem(40, 0);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // today and selectedDate start as the same CalendarDay, and only selectedDate changes
        // afterwards.
        selectedDate = todayDate = CalendarDay.today();
        // lessonAdapter already exists here because onCreateView runs before onViewCreated.
        lessonAdapter.weekday = weekdayOf(todayDate);

        // Hide the calendar's top bar
        calendarView.setTopbarVisible(false);

        calendarView.setSelectedDate(selectedDate);
        calendarView.setCurrentDate(selectedDate);

        // Date range: from 12 months ago to the end of the current month
        startDate = Calendar.getInstance();
        // Example: if the current month is June, adding -12 gives June of the previous year, and
        // setting day 1 moves it to that month's first day.
        startDate.add(Calendar.MONTH, -12);
        startDate.set(Calendar.DAY_OF_MONTH, 1);
        endDate = Calendar.getInstance();
        // Example: in April, adding a month gives May, setting day 1 gives May 1, and stepping
        // back one day gives April 30. This yields the last day of the current month whatever its
        // length.
        endDate.add(Calendar.MONTH, 1);
        endDate.set(Calendar.DAY_OF_MONTH, 1);
        endDate.add(Calendar.DATE, -1);
        calendarView.setSelectedDate(selectedDate);
        calendarView.setCurrentDate(selectedDate);
        // A month change updates the header text, and picking a day reloads the list.
        calendarView.setOnMonthChangedListener(this);
        calendarView.setOnDateChangedListener(this);

        // Colour Sundays
        SundayDecorator sundayDecorator = new SundayDecorator(this);
        // Each decorator is appended to the calendar's list, which redraws its days.
        calendarView.addDecorator(sundayDecorator);

        // Colour today's date
        TodayDecorator todayDecorator = new TodayDecorator();
        // Both fields are set before addDecorator, because the calendar may call shouldDecorate
        // and decorate as soon as the decorator is added.
        todayDecorator.activity = getActivity();
        todayDecorator.todayDate = CalendarDay.today();
        calendarView.addDecorator(todayDecorator);

        // Apply the date range to the calendar
        // The range runs from day 1 of the start month to the last day of the end month.
        calendarView.state().edit()
                .setMinimumDate(CalendarDay.from(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), 1))
                .setMaximumDate(CalendarDay.from(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DATE)))
                .commit();

        // load lesson attendance
        loadAttendance();
    }

    /**
     * A picked day becomes the selected date, and its lessons are read from the local store.
     */
    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected)
    {
        selectedDate = date;
        // Reads only the local store, so picking a day sends no request.
        refreshLessons(formatDate(date));
        lessonAdapter.weekday = weekdayOf(date);
    }

    /**
     * The month shown heads the calendar as "yyyy-MM", the calendar's own top bar being hidden.
     */
    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date)
    {
        // getDate gives a java.util.Date, which is formatted with the default locale; for example,
        // month index 0 shows as "01".
        yearMonthView.setText(new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(date.getDate()));
    }

    @Override
    public void onRefresh()
    {
        loadAttendance();
    }
}
