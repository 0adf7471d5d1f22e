/*
 * Shows one student's temperature and test records and lets the user open the apply page for a new
 * one. onCreate loads the student, school and session from local storage, seeds the list from
 * saved records and reads which record types are enabled; onCreateView uses those values, so it
 * must run after them. On the first onResume the records are fetched through a Volley request,
 * after which updateHeaders rebuilds the list headers and ends the refresh. onResume also hides
 * the apply menu item when a record dated today exists.
 */
package app.temperature;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import androidx.fragment.app.FragmentTransaction;
import app.adapter.TemperatureRecordAdapter;
import app.background.ItemClickHandler;
import app.callback.MultiCallback;
import app.core.EClassDatabase;
import app.core.GroupMessageDao;
import app.data.AppDataHelper;
import app.dispatch3.SwitchDispatcher;
import app.dispatch4.JsonModelParser;
import app.groupmessage.DisagreeListener;
import app.model.BilingualItem;
import app.model.FormItem;
import app.model.SchoolInfo;
import app.model.TemperatureRecord;
import app.model2.AppUtils;
import app.net.ToolbarHelper;
import app.request.EClassRequestBuilder;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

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

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyTemperatureRecordFragment extends Fragment
{

    public PullToRefreshListView listView;
    /**
     * Shared with the adapter, which is built on this same list in onCreateView, so changes here
     * show after the adapter is notified.
     */
    public ArrayList records;
    public TemperatureRecordAdapter adapter;
    /**
     * Limits updateHeaders to opening the apply page automatically once per onCreate.
     */
    public Boolean alertShown = false;
    /**
     * Set by loadRecords; onResume starts a fetch only while it is false.
     */
    public Boolean requestSent = false;
    /** The record the list's click handler opens next; -1 for a new one. */
    public int selectedRecordId = -1;

    public View profileHeaderView;

    public View alertHeaderView;
    public TextView alertText;
    public View emptyFooterView;

    public AppDataHelper requestHelper;
    public MyApplication app;
    public EClassDatabase database;
    public GroupMessageDao recordDatabase;
    public EClassRequestBuilder apiClient;
    public JsonModelParser localCache;

    public BilingualItem student;

    public SchoolInfo serverInfo;
    public String authToken;
    /**
     * updateHeaders treats three cases: null and empty show only the profile header, while
     * non-empty also shows the alert header with this text.
     */
    public String alertMessage;

    public MenuItem newApplyMenuItem;
    public View rootView;

    /**
     * These three flags are set in onCreate from the enabled form items and may all be true at
     * once.
     */
    public Boolean macauHealthCode;
    public Boolean hasBodyTemperature;
    public Boolean hasRapidAntigenTest;

    public Calendar calendar;
    /**
     * Recomputed on each onResume from the records dated today.
     */
    public Boolean alreadyRecordedToday = false;

    public int accountId;
    public int studentId;
    public int recordCount;

    /**
     * Needs onPrepareOptionsMenu to have run, since newApplyMenuItem is dereferenced. The apply
     * page opens by itself only when the menu item is visible, alertMessage is non-null and empty,
     * and alertShown is false. Both headers are removed before being re-added so repeated calls
     * never stack duplicates; the profile header is always restored, the alert header only for a
     * non-empty message.
     */
    public static void updateHeaders(ApplyTemperatureRecordFragment fragment)
    {
        // Show apply page of waive status submitted
        if (fragment.newApplyMenuItem.isVisible())
        {
            if (fragment.alertMessage !=null && fragment.alertMessage.equals("") && !fragment.alertShown)
            {
                fragment.openNewApplyFragment();
                fragment.alertShown = true;
            }
        }

        fragment.listView.getRefreshableView().removeHeaderView(fragment.profileHeaderView);
        fragment.listView.getRefreshableView().removeHeaderView(fragment.alertHeaderView);

        // Check if the student is set to waive vaccination code
        if (fragment.alertMessage != null)
        {
            if (!fragment.alertMessage.equals(""))
            {
                // box
                fragment.alertText.setText(fragment.app.getString(R.string.apply_temperature_waive_alertText)
                        + " [ " + fragment.student.getLocalizedTitle() + " ] "
                        + fragment.app.getString(R.string.apply_temperature_waive_alertText2) + " "
                        + fragment.alertMessage);
                fragment.listView.getRefreshableView().addHeaderView(fragment.profileHeaderView, null, false);
                fragment.listView.getRefreshableView().addHeaderView(fragment.alertHeaderView);
            }
            else
            {
                fragment.listView.getRefreshableView().addHeaderView(fragment.profileHeaderView, null, false);
            }
        }
        else
        {
            fragment.listView.getRefreshableView().addHeaderView(fragment.profileHeaderView, null, false);
        }

        // Marks the adapter as loaded and stops the pull-to-refresh spinner, closing the refresh
        // that onResume started.
        fragment.adapter.loaded = true;
        fragment.listView.onRefreshComplete();
    }

    public final void updateFooter()
    {
        // Acts on footer counts: the empty view is added only when there is exactly one footer and
        // records is empty, and removed only at exactly two footers with records present, so it is
        // never added twice; any other count leaves the footers as they are.
        if (records.isEmpty() && listView.getRefreshableView().getFooterViewsCount() == 1)
        {
            listView.getRefreshableView().addFooterView(emptyFooterView, null, false);

        }
        else if (!records.isEmpty() && listView.getRefreshableView().getFooterViewsCount() == 2)
        {
            listView.getRefreshableView().removeFooterView(emptyFooterView);
        }
    }


    public final void openNewApplyFragment()
    {
        // The argument keys are the same ones onCreate reads here, passing on the account and
        // student ids.
        Fragment apply_temperature_fragment = new ApplyTemperatureFragment();

        // Put the student account id and student id to the next fragment
        Bundle args = new Bundle();
        args.putInt("AppAccountID", accountId);
        args.putInt("AppStudentID", studentId);

        apply_temperature_fragment.setArguments(args);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replacing the main container and adding to the back stack lets Back return to this list.
        transaction.replace(R.id.fl_main_container, apply_temperature_fragment, "NewApplyTemperatureFragment");
        transaction.addToBackStack(null);
        transaction.commit();

    }

    public final void loadRecords()
    {
        // Set before sending, so a later onResume does not send another request while this one is
        // running.
        requestSent = true;

        int studentAccountId = student.id;
        String urlEndPoint = serverInfo.intranetUrl + "eclassappapi/index.php";

        JSONObject requestBody = new JSONObject();
        // If building the body throws, the trace is printed and the empty JSONObject created above
        // is what gets sent.
        try
        {
            requestBody = apiClient.buildBodyTemperatureRecordsRequest(studentAccountId, authToken);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // The body is sent as a string through requestHelper, which onCreate built from the
        // application's key.
        JSONObject wrappedRequest = requestHelper.encryptRequest(requestBody.toString());

        Request eClassRequest = new JsonObjectRequest(
                urlEndPoint,
                wrappedRequest,
                (com.android.volley.Response.Listener) new SwitchDispatcher(this, 26),
                new AppDataHelper(this, 1)
        );

        // Volley's DefaultRetryPolicy grows the timeout by timeout times multiplier on each retry,
        // so with one retry and multiplier 1.0 the first try waits 20 s and the retry 40 s, about
        // 60 s in the worst case.
        int socketTimeoutInMillis = 20 * 1000;
        eClassRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeoutInMillis, 1, 1.0F));

        // The request runs asynchronously on the application's queue; results come back through
        // the listener objects built above.
        app.appComponent.add(eClassRequest);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        // Without arguments both ids stay 0 and the student lookup below uses id 0.
        if (args != null)
        {
            accountId = args.getInt("AppAccountID");
            studentId = args.getInt("AppStudentID");
        }

        app = (MyApplication) getActivity().getApplicationContext();
        requestHelper = new AppDataHelper(app.getAesKey());

        database = new EClassDatabase(app);
        recordDatabase = new GroupMessageDao(app, 0);
        apiClient = new EClassRequestBuilder();
        localCache = new JsonModelParser(12);

        // The school lookup depends on this student, and the session id on accountId, so the order
        // of these three lines matters.
        student = database.getStudent(studentId);
        serverInfo = database.getSchoolByCode(student.schoolCode);
        authToken = MyApplication.getSessionId(accountId, getActivity().getApplicationContext());

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Records saved on the device fill the list before any server response arrives.
        records = new ArrayList();
        ArrayList localList = recordDatabase.getTemperatureRecords(studentId);
        records.addAll(localList);

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // Inflated here so the updateFooter call in onCreateView already has it.
        emptyFooterView = layoutInflater.inflate(R.layout.empty_list_item, null);

        calendar = Calendar.getInstance();

        // Check which record types are enabled in the form settings
        DisagreeListener formHelper = new DisagreeListener(app);
        // A flag turns on only for an item whose recordStatus is 1 and whose moduleName matches
        // exactly, case included; other items are ignored.
        ArrayList macauRuleItems = formHelper.getAppsForStudent(studentId);
        macauHealthCode = false;
        hasBodyTemperature = false;
        hasRapidAntigenTest = false;

        for (Iterator<FormItem> iterator = macauRuleItems.iterator(); iterator.hasNext(); )
        {
            FormItem temp = iterator.next();
            String name = temp.moduleName;
            if (temp.recordStatus == 1)
            {
                if (name.equals("MacauHealthCode"))
                {
                    macauHealthCode = true;

                }
                if (name.equals("RapidAntigenTests"))
                {
                    hasRapidAntigenTest = true;

                }
                if (name.equals("bodyTemperature"))
                {
                    hasBodyTemperature = true;

                }
            }
        }

        // Reset on each creation so updateHeaders may auto-open the apply page again.
        alertShown = false;
    }

    // Inflate the menu; this adds items to the action bar if it is present.
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.body_temperature_menu_item, menu);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_apply_temperature_record, container, false);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        // The plain title is used only when neither Macau health code nor rapid antigen tests are
        // enabled.
        if (!macauHealthCode && !hasRapidAntigenTest)
            toolbar.setTitle(R.string.etemperature);
        else
            toolbar.setTitle(R.string.etemperature_for_macau);

        ToolbarHelper.setupToolbar((AppCompatActivity) getActivity(), toolbar, R.drawable.ic_menu_white_24dp, true);

        listView = (PullToRefreshListView) rootView.findViewById(R.id.lv_temperature_record_list);
        // Needs records from onCreate; the adapter and this fragment hold the same list.
        adapter = new TemperatureRecordAdapter(this, records);

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();

        alertHeaderView = layoutInflater.inflate(R.layout.etemperature_alert_message_header, null);
        alertText = (TextView) alertHeaderView.findViewById(R.id.tv_alert_message);

        profileHeaderView = layoutInflater.inflate(R.layout.list_student_portrait_header, null);
        ImageView portrait = (ImageView) profileHeaderView.findViewById(R.id.iv_user_icon);
        TextView userName = (TextView) profileHeaderView.findViewById(R.id.tv_user_name);
        TextView userClass = (TextView) profileHeaderView.findViewById(R.id.tv_user_class);

        userName.setText(student.getLocalizedTitle());
        userClass.setText(student.getLocalizedName());

        // The portrait URL joins the school's intranet base with the student's detailEn path;
        // loading is skipped only when the joined string is empty.
        String url = serverInfo.intranetUrl + student.detailEn;
        if (!url.isEmpty())
        {
                    /*
                        Glide.with(MyApplication)      -> tied to lifecycle of the app. If asset is still loading and the user navigates out of current activity, this will keep downloading the asset.
                        Glide.with(your activity)      -> tied to the activity's lifecycle. asset will stop loading if the activity is destroyed.
                        Glide.with(your fragment)      -> tied to the fragment's lifecycle. same as above.
                        Glide.with(your view)          -> tied to window availability. should only be used if you are loading a view in the background.
                     */
            RequestBuilder glideRequest;
            // Disk caching is off, so the portrait is downloaded again each time, and dontAnimate
            // swaps the placeholder without a fade.
            glideRequest = Glide
                    .with((MyApplication) getActivity().getApplicationContext())
                    .load(url)
                    .placeholder(R.drawable.loading)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontAnimate();

            glideRequest.into(portrait);
        }

        // The profile header is added before setAdapter, an order that older ListView versions
        // require for headers.
        listView.getRefreshableView().addHeaderView(profileHeaderView, null, false);
        listView.setAdapter(adapter);

        listView.setPullLabel(getString(R.string.pull_to_refresh));
        listView.setRefreshingLabel(getString(R.string.refreshing));
        listView.setReleaseLabel(getString(R.string.release_to_refresh));

        // Refresh and item clicks are handled by listener objects that receive this fragment.
        listView.setOnRefreshListener(new MultiCallback(this, 18));
        listView.setOnItemClickListener(new ItemClickHandler(this, 12));

        // Shows the empty footer at once when no saved records were found.
        updateFooter();

        return rootView;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        // Home opens the drawer, the new_leave_apply item opens the apply page, and anything else
        // goes to the default handling.
        if (itemId != android.R.id.home)
        {
            if (itemId != R.id.new_leave_apply)
            {
                return super.onOptionsItemSelected(item);
            }
            openNewApplyFragment();
            return true;
        }
        ((MainActivity) getActivity()).openDrawer();
        return true;
    }


    @Override
    public final void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);


        // Assumes the apply item is the first entry of the inflated menu; the reference is kept
        // for updateHeaders and onResume.
        newApplyMenuItem = menu.getItem(0);

        // Here the item is only hidden; onResume sets its visibility in both directions.
        if (alreadyRecordedToday)
        {
            newApplyMenuItem.setVisible(false);
        }

    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // set checked item
        if (macauHealthCode)
        {
            ((MainActivity) getActivity()).setCheckedNavItem(8, 0);
        }
        else if (hasRapidAntigenTest)
        {
            ((MainActivity) getActivity()).setCheckedNavItem(9, 0);

        }
        else
        {
            ((MainActivity) getActivity()).setCheckedNavItem(7, 0);

        }

        // Only the first resume after creation fetches; the fragment re-sends only when
        // requestSent is false.
        if (!requestSent)
        {
            adapter.loaded = false;
            listView.setRefreshing(true);
            loadRecords();
        }

        // Cleared before the scan so a stale true from an earlier resume cannot hide the item.
        alreadyRecordedToday = false;

        calendar = Calendar.getInstance();
        int thisYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, January being 0, and is passed to formatDate as returned.
        int thisMonth = calendar.get(Calendar.MONTH);
        int today = calendar.get(Calendar.DATE);

        String todayDate = AppUtils.formatDate(thisYear, thisMonth, today);

        // If records for today already exist then hide Apply menu item
        Iterator<TemperatureRecord> loopItem = records.iterator();
        // Each list entry is treated as a TemperatureRecord; matching is exact string equality
        // with its date, and the scan stops at the first match.
        while (loopItem.hasNext())
        {
            TemperatureRecord temp = loopItem.next();
            String dateString = temp.date;

            if (todayDate.equals(dateString))
            {
                alreadyRecordedToday = true;
                break;

            }
        }
        // The menu may not be prepared yet on the first resume, so a null item is skipped and
        // onPrepareOptionsMenu applies the flag later.
        if (newApplyMenuItem!=null) newApplyMenuItem.setVisible(!alreadyRecordedToday);

    }

}
