/*
 * Hosts the group message screen: a toolbar, a view pager of message list pages with tabs, and a
 * "connecting" snackbar. onCreate reads the account id from the arguments and loads the account,
 * its school, the school's create-group flag and the user's group info, then builds a presenter
 * that reports back to this fragment. onResume attaches the fragment as listener of the shared
 * ChatSocket and connects it if needed, and onDestroy disconnects it. Presenter and socket
 * callbacks mostly refresh the pager adapter; onGroupUpdated also requests target group info from
 * the server when group creation is enabled.
 */
package app.groupmessage;

import com.google.android.material.snackbar.Snackbar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ralravik.eclass.R;
import com.ralravik.eclass.announcement.AnnouncementPagerAdapter;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;
import com.google.android.material.tabs.TabLayout;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;

import album.AlbumPickerState;
import app.callback.MultiCallback;
import app.compat.ShapeAppearanceBuilder;
import app.core.EClassDatabase;
import app.core.GroupMessageDao;
import app.core.SurveyDao;
import app.model2.AppUtils;
import app.measurement.MeasurementTask;
import app.audio.AudioPlayer;
import app.model.AccountInfo;
import app.model.GroupUserInfo;
import app.model.LocalizedOption;
import app.model.MessageGroup;
import app.model.SchoolInfo;
import app.data.AppDataHelper;
import app.net.ToolbarHelper;
import app.request.EClassRequestBuilder;
import reprint.card.ReprintCardLoader;

public class GroupMessageFragment extends Fragment implements ResultListener, ViewPager.OnPageChangeListener, ViewStateCallback {

    /**
     * Read from the "AppAccountID" argument; stays 0 when no arguments are set.
     */
    public int accountId;
    public SchoolInfo serverConfig;
    public AccountInfo account;
    public boolean receiveMessage;
    public MyApplication app;
    public CoordinatorLayout coordinatorLayout;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public EClassDatabase accountDao;
    /**
     * 1 when the school flag "GroupMessage_CreateGroup" is "1", otherwise 0; it hides the tabs and
     * gates the group info request.
     */
    public int createGroupEnabled;
    public ShapeAppearanceBuilder messagePresenter;
    /**
     * Shared socket; it is fetched again from ChatSocket.getInstance each time it is used.
     */
    public ChatSocket messageController;
    public GroupUserInfo groupInfo;
    public Dialog progressDialog;
    public GroupMessageDao messageDatabase;
    public Snackbar snackbar;
    public boolean snackbarShown;
    public String groupLabel;
    public String individualLabel;
    public String connectingText;
    public AnnouncementPagerAdapter pagerAdapter;
    /**
     * Set to false in onCreate and true in onDestroy.
     */
    public boolean destroyed;

    public static GroupMessageFragment newInstance(int accountID, int studentID) {
        GroupMessageFragment fragment = new GroupMessageFragment();
        Bundle args = new Bundle();
        args.putInt("AppAccountID", accountID);
        args.putInt("AppStudentID", studentID);
        // The key is spelled "isRecieveMessage", and onCreate reads it with the same spelling;
        // both must stay in step.
        args.putBoolean("isRecieveMessage", true);
        fragment.setArguments(args);
        return fragment;
    }

    public void refreshAdapter() {
        // Every callback below that ends in a refresh goes through this method.
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFailureMessage(int errorCode, String message) {
        // Switches to the UI thread and runs GroupMessageRunnable in mode 1.
        getActivity().runOnUiThread(new GroupMessageRunnable(this, 1));
    }

    @Override
    public void onCancel() {
        refreshAdapter();
    }

    @Override
    public void onGroupUpdated() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The local group list and the server request run only when group creation is enabled; the
        // adapter is refreshed in both cases.
        if (createGroupEnabled == 1) {
            subscribeMessageGroups();
        }
        refreshAdapter();
    }

    @Override
    public void onError(Exception e) {
        // The error is handed to a MeasurementTask posted on the main looper, so this can be
        // called from any thread.
        new Handler(Looper.getMainLooper()).post(new MeasurementTask(2, this, e, false));
    }

    @Override
    public void onProgress(int progress) {
        // Only progress value 5 has an effect: it toggles the shared socket, disconnecting it if
        // connected and connecting it otherwise.
        if (progress == 5) {
            this.messageController = ChatSocket.getInstance(this.groupInfo, this.app);
            if (this.messageController.connected) {
                this.messageController.disconnect();
            } else {
                this.messageController.connect();
            }
        }
    }

    @Override
    public void onShown() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onHidden() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    // Loads the user's message groups and asks the server for their target group info.
    private void subscribeMessageGroups() {
        GroupMessageDao dao = this.messageDatabase;
        int appUserInfoId = groupInfo.id;
        dao.openDatabase();
        ArrayList<MessageGroup> groupList = new ArrayList<>();
        // If the app language contains "en", names sort by English name, otherwise by Chinese
        // name.
        String nameColumn = AppUtils.getAppLanguage().contains("en") ? "GroupEnglishName" : "GroupChineseName";
        // Selects only GroupType 0 rows for this user. Unarchived groups (IsArchive 0) come first,
        // then the newest LatestMessageDate, compared as Unix seconds through strftime('%s'), then
        // the name.
        Cursor cursor = dao.database.rawQuery("SELECT * FROM message_group WHERE AppUserInfoID = '" + appUserInfoId
                + "' AND GroupType = '0' ORDER BY IsArchive ASC, strftime('%s', LatestMessageDate) DESC, " + nameColumn
                + " ASC", null);
        if (cursor.moveToFirst()) {
            do {
                int appMessageGroupId = cursor.getInt(cursor.getColumnIndex("AppMessageGroupID"));
                String chineseName = cursor.getString(cursor.getColumnIndex("GroupChineseName"));
                String englishName = cursor.getString(cursor.getColumnIndex("GroupEnglishName"));
                int groupId = cursor.getInt(cursor.getColumnIndex("GroupID"));
                Date latestMessageDate = GroupMessageDao.parseDate(cursor.getString(cursor.getColumnIndex("LatestMessageDate")));
                String schoolCode = cursor.getString(cursor.getColumnIndex("SchoolCode"));
                int communicationMode = cursor.getInt(cursor.getColumnIndex("CommunicationMode"));
                int groupType = cursor.getInt(cursor.getColumnIndex("GroupType"));
                int groupApiVersion = cursor.getInt(cursor.getColumnIndex("GroupApiVersion"));
                int groupUserType = cursor.getInt(cursor.getColumnIndex("GroupUserType"));
                int isAllowMemberReply = cursor.getInt(cursor.getColumnIndex("IsAllowMemberReply"));
                int isArchive = cursor.getInt(cursor.getColumnIndex("IsArchive"));
                int allowReplyTime = cursor.getInt(cursor.getColumnIndex("AllowReplyTime"));
                // Each row's columns go into a MessageGroup in the constructor's order, with
                // appUserInfoId taken from groupInfo rather than from the row.
                groupList.add(new MessageGroup(appMessageGroupId, chineseName, englishName, groupId, latestMessageDate,
                        appUserInfoId, schoolCode, communicationMode, groupType, groupApiVersion, groupUserType,
                        isAllowMemberReply, isArchive, allowReplyTime));
            } while (cursor.moveToNext());
        }
        cursor.close();
        // The cursor is closed before the database is released.
        GroupMessageDao.release();
        // Only the group ids go into the request, in the query's sort order.
        ArrayList<Integer> groupIDs = new ArrayList<>();
        for (MessageGroup messageGroup : groupList) {
            groupIDs.add(messageGroup.groupId);
        }
        ShapeAppearanceBuilder presenter = messagePresenter;
        int userId = groupInfo.intranetUserId;
        SchoolInfo school = serverConfig;
        String sessionId = MyApplication.getSessionId(accountId, app);
        // The presenter's bottomLeftCornerSize must hold the MyApplication instance, since it is
        // cast here and supplies both the AES key and the request queue.
        MyApplication application = (MyApplication) presenter.bottomLeftCornerSize;
        AppDataHelper requestBuilder = new AppDataHelper(application.getAesKey());
        JSONObject request = new JSONObject();
        // Builds {"eClassRequest": {"Request": {"UserID", "GroupIDList"}, "RequestMethod",
        // "SessionID"}}; if a put throws, the trace is printed and the partly built object is
        // still encrypted and sent.
        try {
            JSONObject body = new JSONObject();
            body.put("UserID", userId);
            body.put("GroupIDList", new JSONArray(groupIDs));
            JSONObject eClassRequest = new JSONObject();
            eClassRequest.put("Request", body);
            eClassRequest.put("RequestMethod", "GetTargetGroupInfoForMessaging");
            eClassRequest.put("SessionID", sessionId);
            request.put("eClassRequest", eClassRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole JSON text is encrypted with the application's AES key before sending.
        JSONObject requestBody = requestBuilder.encryptRequest(request.toString());
        // The endpoint is intranetUrl followed by "eclassappapi/index.php", so intranetUrl needs a
        // trailing slash. Success goes to AlbumPickerState mode 12, errors to MultiCallback mode
        // 21.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(school.intranetUrl + "eclassappapi/index.php", requestBody,
                new AlbumPickerState(12, presenter, requestBuilder, school, false), new MultiCallback(presenter, 21));
        // 20000 ms timeout with one retry; Volley grows the timeout by the multiplier 1.0, so the
        // retry waits up to 40000 ms.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
        AudioPlayer.getInstance(application).addToRequestQueue(jsonRequest);
    }

    @Override
    public void onComplete() {
        // Switches to the UI thread and runs GroupMessageRunnable in mode 0.
        getActivity().runOnUiThread(new GroupMessageRunnable(this, 0));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 6 with RESULT_OK and non-null data is handled.
        if (requestCode == 6 && resultCode == Activity.RESULT_OK && data != null) {
            // -1 means the extra is missing. Example: 3 forward groups posts mode 2 after 700 ms
            // and refreshes at once; 1 group, or a missing extra, only refreshes.
            int groups = data.getIntExtra("numberOfForwardGroup", -1);
            Handler handler = new Handler();
            if (groups == -1) {
                refreshAdapter();
            } else {
                if (groups > 1) {
                    handler.postDelayed(new GroupMessageRunnable(this, 2), 700L);
                }
                refreshAdapter();
            }
        }
    }

    @Override  // Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if (args != null) {
            this.accountId = args.getInt("AppAccountID");
            args.getInt("AppStudentID");
            this.receiveMessage = args.getBoolean("isRecieveMessage");
        }
        // The application context must be MyApplication, since it is cast here.
        this.app = (MyApplication) getActivity().getApplicationContext();

        this.accountDao = new EClassDatabase(app);
        // The school is looked up by this account's schoolCode, so an account must exist for
        // accountId.
        this.account = accountDao.getAccount(accountId);
        this.serverConfig = accountDao.getSchoolByCode(account.schoolCode);

        SurveyDao dao = new SurveyDao(this.app, 1);
        String val = dao.getSchoolFlag(this.account.schoolCode, "GroupMessage_CreateGroup");
        // Starts at 0; only a flag value of exactly "1" enables group creation, and null or any
        // other value leaves it 0.
        createGroupEnabled = 0;
        if (val != null){
            if (val.equals("1")) {
                createGroupEnabled = 1;
            } else {
                createGroupEnabled = 0;
            }
        }
        this.messageDatabase = new GroupMessageDao(getActivity(), 1);
        LocalizedOption option = this.accountDao.getParentByAccount(accountId);
        // The account's parent entry supplies order, which is used as the parent id to find this
        // user's group info; the presenter and the socket both use that info.
        this.groupInfo = this.messageDatabase.findUserInfoByParentId(option.order);
        this.messagePresenter = new ShapeAppearanceBuilder(this.groupInfo, this.app);
        // Setting bottomEdge to this fragment routes the presenter's callbacks here.
        this.messagePresenter.bottomEdge = this;
        // Labels and the snackbar text are read once here for later use.
        this.groupLabel = getActivity().getString(R.string.group);
        this.individualLabel = getActivity().getString(R.string.individual);
        this.connectingText = getActivity().getString(R.string.connecting);
        this.destroyed = false;
    }

    @Override  // Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_group_message_view_pager, container, false);

        this.coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.container_layout);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        this.viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        this.tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        // With group creation disabled the tabs are hidden, though the pager still shows its
        // pages.
        if (createGroupEnabled == 0) {
            tabLayout.setVisibility(View.GONE);
        }

        toolbar.setTitle(getString(R.string.group_message));
        ToolbarHelper.setup((AppCompatActivity) getActivity(), toolbar, R.drawable.ic_menu_white_24dp, true);

        this.pagerAdapter = new AnnouncementPagerAdapter(this, getChildFragmentManager(), 4);
        viewPager.setAdapter(pagerAdapter);
        // The adapter is set before setupWithViewPager so the tabs are built from its pages.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);

        // An indefinite snackbar stays until dismissed; it is built here but not shown, so
        // snackbarShown starts false.
        this.snackbar = Snackbar.make(coordinatorLayout, connectingText, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Action", null);
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        this.snackbarShown = false;
        return rootView;
    }

    @Override  // Fragment
    public void onDestroy() {
        super.onDestroy();
        this.destroyed = true;
        // Closes the chat socket's connection; disconnect does nothing when no socket is open.
        this.messageController = ChatSocket.getInstance(this.groupInfo, this.app);
        this.messageController.disconnect();
    }

    @Override  // Fragment
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles only the toolbar home button: it opens the drawer and consumes the event.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        ((MainActivity) getActivity()).openDrawer();
        return true;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Picks the page that was not selected: current item 0 gives 1, any other gives 0.
        // Example: swiping from page 0 to page 1 resets page 0's list.
        int idx = viewPager.getCurrentItem() == 0 ? 1 : 0;
        // The returned fragment must be a GroupMessageListFragment, since it is cast.
        GroupMessageListFragment fragment = (GroupMessageListFragment) pagerAdapter.instantiateItem(viewPager, idx);
        // Only pages whose item is set are reset.
        if (fragment.item != null) {
            // If pendingMessages exists and its size differs from messages, messages are replaced
            // with it and the list is redrawn; a null or same-sized pending list leaves messages
            // as they are.
            if (!(fragment.pendingMessages == null || fragment.pendingMessages.size() == fragment.messages.size())) {
                fragment.messages.clear();
                fragment.messages.addAll(fragment.pendingMessages);
                fragment.adapter.notifyDataSetChanged();
            }
            // The page is marked not visible and its item's action view is collapsed.
            fragment.visible = false;
            fragment.item.collapseActionView();
        }
    }

    @Override  // Fragment
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setCheckedNavItem(23, 0);
        refreshAdapter();
        // Each resume reattaches to the chat socket. If it is not connected, any existing socket is
        // closed before a new connection starts.
        this.messageController = ChatSocket.getInstance(this.groupInfo, this.app);
        // Registers this fragment as the socket's listener so its callbacks reach the current
        // instance.
        if (this.messageController.listener != this) {
            this.messageController.listener = this;
        }
        if (!this.messageController.connected) {
            this.messageController.disconnect();
            messageController.connect();
        }
    }

    @Override
    public void onRetry() {
        refreshAdapter();
    }
}
