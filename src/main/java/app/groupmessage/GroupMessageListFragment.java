/*
 * Shows a user's list of message groups with four filter tabs, a search action and a mute option,
 * and opens a chat screen for a chosen group. onCreate reads the user, account and page values
 * from the arguments and loads the user's info from the local group store. onCreateView builds the
 * tabs and a RecyclerView whose adapter holds the shared messages list. Each onResume and each
 * matching tab selection starts a BackgroundTask on the thread pool, and onResume also posts a
 * Volley request for the device's mute time. Choosing a group replaces the main container with a
 * MessagingFragment on the back stack.
 */
package app.groupmessage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.background.BackgroundTask;
import app.background.FocusChangeHandler;
import app.background.PermissionRequestListener;
import app.callback.MultiCallback;
import app.compat.ShapeAppearanceBuilder;
import app.core.EClassDatabase;
import app.core.GroupMessageDao;
import app.data.AppDataHelper;
import app.decoration.SpacingItemDecoration;
import app.dispatch3.SwitchDispatcher;
import app.holder.SearchViewListener;
import app.model.GroupUserInfo;
import app.model.MessageGroup;
import app.model.ResettableState;
import app.model.SchoolInfo;
import app.model2.AppUtils;
import app.net.ToolbarHelper;
import app.readium.NoOpErrorListener;
import app.request.EClassRequestBuilder;

import com.ralravik.eclass.R;
import com.ralravik.eclass.digitalchannels.BatchAdapter;
import com.ralravik.eclass.digitalchannels.DividerItemDecoration;
import com.ralravik.eclass.includes.MyApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment handles its own tab clicks; selectedTab holds the index last chosen through
 * selectTab.
 */
public class GroupMessageListFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {
    public GroupMessageDao groupDatabase;
    public EClassDatabase accountDatabase;
    public MyApplication app;
    public Intent pendingIntent;
    public Menu menu;
    public MenuItem item;
    public SearchView searchView;
    public boolean visible;
    public TextView[] tabs;
    /**
     * A page of 0 or an allowCreateGroup of 0 hides the tab row; selectedTab is an index from 0 to
     * 3 into tabs.
     */
    public int selectedTab, accountId, page, allowCreateGroup, userInfoId;
    public BatchAdapter adapter;
    /**
     * The adapter is given this same list object, so it reads whatever this fragment puts into it.
     */
    public ArrayList messages;
    public ArrayList pendingMessages;
    public RecyclerView messageList;
    public boolean receiveMessage;
    public GroupUserInfo userInfo;


    public GroupMessageListFragment() {
        this.visible = true;
    }

    @Override
    public final void onClick(View v) {
        // Maps the four tab ids to indexes 0 to 3; any other view id does nothing.
        int id = v.getId();
        int n = 0;
        if (id == R.id.tv_all) {
            n = 0;
        } else {
            if (id == R.id.tv_teacher) {
                n = 1;
            } else {
                if (id != R.id.tv_parent) {
                    if (id == R.id.tv_student) {
                        selectTab(3);
                    }
                    return;
                }
                n = 2;
            }
        }
        selectTab(n);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        // Without arguments every id stays 0 and receiveMessage stays false, so the user info
        // lookup below uses id 0.
        if (args != null) {
            userInfoId = args.getInt("AppUserInfoID");
            accountId = args.getInt("AppAccountID");
            page = args.getInt("Page");
            allowCreateGroup = args.getInt("AllowCreateGroup", 0);
            receiveMessage = args.getBoolean("isRecieveMessage");
        }
        messages = new ArrayList();
        // The user info must be loaded here, before onCreateView hands it to the adapter.
        groupDatabase = new GroupMessageDao(getActivity(), 1);
        accountDatabase = new EClassDatabase(getActivity());
        app = (MyApplication) getActivity().getApplicationContext();
        userInfo = groupDatabase.findUserInfoById(userInfoId);
        // Every new instance starts on tab 0.
        selectedTab = 0;
        pendingMessages = new ArrayList();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.group_message_list_menu_item, menu);
        this.menu = menu;
        item = menu.findItem(R.id.search);
        item.setOnActionExpandListener(new ActionExpandListener());
        // The action view is a custom layout whose inner SearchView gets the search bar
        // background, white hint and text colours, and a Done key.
        item.setActionView(R.layout.school_search_view);
        RelativeLayout rl = (RelativeLayout) item.getActionView();
        searchView = (SearchView) rl.findViewById(R.id.search_view);
        searchView.setBackgroundResource(R.drawable.dc2_search_bar_bg);
        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        androidx.appcompat.widget.SearchView.SearchAutoComplete edtSearch = searchView.findViewById(R.id.search_src_text);
        edtSearch.setHint(app.getResources().getString(R.string.search));
        edtSearch.setHintTextColor(app.getResources().getColor(R.color.white));
        edtSearch.setTextColor(app.getResources().getColor(R.color.white));
        edtSearch.setCursorVisible(true);
        // Sets TextView's private mCursorDrawableRes by reflection to colour the cursor; if the
        // field is missing or access is refused, the exception is printed and the default cursor
        // stays.
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(edtSearch, R.drawable.enotice_search_cursor_color);
        } catch (Exception e) {
            e.printStackTrace();
        }
        searchView.setOnQueryTextListener(new MultiCallback(this, 20));
        searchView.setOnQueryTextFocusChangeListener(new FocusChangeHandler(this, 8));
        item.setOnActionExpandListener(new SearchViewListener(this, 6));
    }

    @Override
    public final View onCreateView(LayoutInflater inflate, ViewGroup parent, Bundle savedInstance) {
        View rootView = inflate.inflate(R.layout.fragment_group_message_list_recycler_view, parent, false);
        messageList = rootView.findViewById(R.id.recycler_view);
        LinearLayout llIndividualChat = (LinearLayout) rootView.findViewById(R.id.ll_individual_chat);
        tabs = new TextView[4];
        tabs[0] = (TextView) rootView.findViewById(R.id.tv_all);
        tabs[1] = (TextView) rootView.findViewById(R.id.tv_teacher);
        tabs[2] = (TextView) rootView.findViewById(R.id.tv_parent);
        tabs[3] = (TextView) rootView.findViewById(R.id.tv_student);
        tabs[0].setOnClickListener(this);
        tabs[1].setOnClickListener(this);
        tabs[2].setOnClickListener(this);
        tabs[3].setOnClickListener(this);
        // With page 0 the tab row is hidden and no tab is selected, so no refresh starts here;
        // otherwise selecting the saved tab also starts a refresh.
        if (page == 0) {
            llIndividualChat.setVisibility(View.GONE);
        } else {
            selectTab(selectedTab);
        }
        // An allowCreateGroup of 0 hides the row even when page is not 0, though the tabs keep
        // their click listeners.
        if (allowCreateGroup == 0) {
            llIndividualChat.setVisibility(View.GONE);
        }
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        messageList.setLayoutManager(lm);
        // The adapter gets the application, the messages list, the user info and its own group
        // store, with this fragment as its host.
        BatchAdapter batchAdapter = new BatchAdapter(1);
        batchAdapter.fileNames = app;
        batchAdapter.urls = messages;
        batchAdapter.items = userInfo;
        batchAdapter.store = new GroupMessageDao(app, 1);
        adapter = batchAdapter;
        batchAdapter.host = this;
        messageList.setAdapter(batchAdapter);
        Drawable d = getResources().getDrawable(R.drawable.simple_list_devider, null);
        DividerItemDecoration divider = new DividerItemDecoration();
        divider.divider = d;
        // A list divider and an 80 dp spacing decoration are both added, and the index -1 appends
        // each one at the end of the decoration list.
        messageList.addItemDecoration(divider, -1);
        int dp = AppUtils.dpToPx(80, getContext());
        SpacingItemDecoration spacing = new SpacingItemDecoration();
        spacing.spacing = dp;
        messageList.addItemDecoration(spacing, -1);
        return rootView;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The search item is consumed by returning true; the mute item opens a dialog that gets
        // this fragment and the user info id; other ids go to the superclass.
        if (id != R.id.search) {
            if (id == R.id.group_mute) {
                Bundle args = new Bundle();
                args.putInt("AppUserInfoID", userInfoId);
                MuteAlertDialogFragment dialog = new MuteAlertDialogFragment();
                dialog.listFragment = this;
                dialog.setArguments(args);
                dialog.show(getActivity().getSupportFragmentManager(), (String) null);
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 1) {
            if (requestCode == 2 && grantResults.length > 0) {
                int i = grantResults[0];
            }
        } else if (grantResults.length > 0) {
            int i2 = grantResults[0];
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Each resume reloads data in the background and fetches the mute time again.
        BackgroundTask task = new BackgroundTask(this, 16);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        fetchMuteTime();
    }

    /**
     * Builds a JSON body with the request method name, the device id from shared preferences, and
     * the user's intranet id and school code, then posts it with Volley. The endpoint can be
     * overridden with the eclass.muteUrl system property. A JSONException is only printed, so a
     * partly filled body is still sent. The reply goes to an AppDataHelper bound to this fragment,
     * and errors go to a NoOpErrorListener.
     */
    public final void fetchMuteTime() {
        new EClassRequestBuilder();
        MyApplication app = this.app;
        SharedPreferences sp = app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        String deviceId = sp.getString("DeviceID", "");
        GroupUserInfo currentUser = userInfo;
        JSONObject obj = new JSONObject();
        try {
            obj.put("RequestMethod", "getMuteTimeByDeviceID");
            obj.put("DeviceID", deviceId);
            obj.put("IntranetUserID", currentUser.intranetUserId);
            obj.put("SchoolCode", currentUser.schoolCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        obj.toString();
        String endpoint = System.getProperty("eclass.muteUrl", "https://groupmessage.example/webserviceapi/index.php?reqtype=json");
        JsonObjectRequest req = new JsonObjectRequest(endpoint, obj,
                new AppDataHelper(this, 2), new NoOpErrorListener(19));
        // The first attempt times out after 20 s; with a backoff multiplier of 1.0, the single
        // retry's timeout grows by 20 s × 1.0, to 40 s.
        req.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        ToolbarHelper.enqueue(app, req);
    }

    /**
     * Before opening the chat, it requests the office-hour reminder keyed as
     * intranetUserId_schoolCode; for example, user 123 at school ABC gives 123_ABC.
     */
    public final void openGroupChat(MessageGroup group) {
        int groupId = group.id;
        int accountId = this.accountId;
        String sessionId = MyApplication.getSessionId(accountId, getActivity().getApplicationContext());
        MyApplication app = this.app;
        int userId = userInfo.id;
        ShapeAppearanceBuilder core = new ShapeAppearanceBuilder(userInfo, app);
        // The user's school code must be in the account store, since a null result would throw on
        // school.schoolCode.
        SchoolInfo school = accountDatabase.getSchoolByCode(userInfo.schoolCode);
        core.requestOfficeHourRemindMessage(userInfo.intranetUserId + "_" + school.schoolCode, false, school, sessionId);
        MessagingFragment newFragment = new MessagingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("AppUserInfoID", userId);
        bundle.putInt("AppMessageGroupID", groupId);
        bundle.putInt("AppAccountID", accountId);
        newFragment.setArguments(bundle);
        // The new fragment gets a SwitchDispatcher bound to this list as its forwardHelper.
        newFragment.forwardHelper = new SwitchDispatcher(this, 28);
        androidx.fragment.app.FragmentManager fm = getActivity().getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
        // Replacing the container and adding the transaction to the back stack lets Back return to
        // this list.
        ft.setTransition(androidx.fragment.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(R.id.fl_main_container, newFragment, "MessagingFragment");
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to the parent fragment, which must exist; then the pending intent
        // and the shared ResettableState are cleared.
        getParentFragment().onActivityResult(requestCode, resultCode, data);
        pendingIntent = null;
        ResettableState.instance.reset();
    }

    /**
     * Shows a non-cancelable explanation whose Understand button passes requestCode on through a
     * PermissionRequestListener; codes other than 1 and 2 get an empty message.
     */
    public final void showPermissionDialog(final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setPositiveButton(R.string.understand, new PermissionRequestListener(requestCode, 17, this));
        String description = "";
        if (requestCode == 2) {
            description = getString(R.string.permission_storage_explantion);
        } else if (requestCode == 1) {
            description = getString(R.string.permission_storage_explantion);
        }
        builder.setMessage(description);
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Highlights only the tab at index and dims the rest to half alpha; an index outside 0 to 3
     * dims every tab, leaves selectedTab unchanged and starts no refresh.
     */
    public final void selectTab(final int index) {
        for (int i = 0; i < tabs.length; i++) {
            TextView tab = tabs[i];
            if (i == index) {
                selectedTab = index;
                tab.setBackgroundResource(R.drawable.group_individual_selected_bg);
                tab.setAlpha(1.0f);
                tab.setTextColor(getResources().getColor(R.color.white));
                // The refresh starts only for the matching tab, so once per call.
                BackgroundTask refreshTask = new BackgroundTask(this, 16);
                refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                tab.setBackgroundResource(R.drawable.group_individual_bg);
                tab.setAlpha(0.5f);
                tab.setTextColor(getResources().getColor(R.color.group_individual_color));
            }
        }
    }
}
