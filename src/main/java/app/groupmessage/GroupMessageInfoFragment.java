/*
 * Shows a message group's details screen: its names, the member-reply and archive switches, and
 * the member list. onCreate loads the current user, their membership row and the group from
 * GroupMessageDao, reads the school's group-creation flag, and builds three member collections
 * that the list adapter holds by reference. onCreateView binds these to the views and uses group
 * type, member type and flag to decide which settings can be edited. Toggling a switch locks both
 * switches and sends both current values through the controller. Its callbacks onItemInserted and
 * onItemRemoved unlock the switches, and the second also flips the toggled switch back.
 */
package app.groupmessage;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MemberListAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.compat.ShapeAppearanceBuilder;
import app.core.EClassDatabase;
import app.core.GroupMessageDao;
import app.core.SurveyDao;
import app.device.AppUtils;
import app.model.GroupMember;
import app.model.GroupTargetRecord;
import app.model.GroupUserInfo;
import app.model.MessageGroup;
import app.model.SchoolInfo;
import com.ralravik.eclass.digitalchannels.DividerItemDecoration;
import app.ui.ActivityHelper;
import app.util.ActionReceiver;
import app.view.tree.ViewCompat;

import com.ralravik.eclass.R;
import com.ralravik.eclass.digitalchannels.ChannelMultiHandler;
import com.ralravik.eclass.includes.MyApplication;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.WeakHashMap;

public class GroupMessageInfoFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ItemChangeListener {
    public MyApplication app;
    public int accountId;
    public ImageView editNameButton;
    public GroupMessageDao groupDb;
    /**
     * Sends group setting updates and calls this fragment back through its listener field, which
     * is set in onCreate.
     */
    public ShapeAppearanceBuilder groupController;
    public MessageGroup groupDetail;
    public GroupUserInfo groupInfo;
    public TextView groupNameView;
    public TextView groupEngNameView;
    public SchoolInfo groupSettingRequest;
    /**
     * The current user's own membership row in this group; its memberType must be "A" for the
     * settings to be editable.
     */
    public GroupMember userGroup;
    public int messageGroupId;
    public SwitchCompat replySwitch;
    public SwitchCompat archiveSwitch;
    public TextView memberCountView;
    /**
     * GroupUserInfo records, one per entry of userList and in the same order.
     */
    public ArrayList memberIds;
    public MemberListAdapter memberAdapter ;
    public RelativeLayout settingLayout;
    public RecyclerView memberList;
    public ProgressBar progressBar;
    public int userInfoId;
    /**
     * GroupMember rows: the current user's own row first, followed by the rows returned by
     * getMembers.
     */
    public ArrayList userList;
    /**
     * Set to 1 only when the school's GroupMessage_CreateGroup flag is "1"; it stays 0 when the
     * flag has another value or is missing.
     */
    public int adminFlag;
    /**
     * Target user records per intranet user id, built by buildMemberMap.
     */
    public LinkedHashMap memberMap;
    /**
     * Registered for "UpdateSuccessGroupInfo" in onCreate and unregistered in onDestroy.
     */
    public ActionReceiver updateReceiver;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        app = (MyApplication) getActivity().getApplicationContext();
        groupDb = new GroupMessageDao(app, 1);
        Bundle arguments = getArguments();
        accountId = arguments.getInt("AppAccountID");
        this.userInfoId = arguments.getInt("AppUserInfoID");
        messageGroupId = arguments.getInt("AppMessageGroupID");
        // groupInfo is used below without a check (schoolCode, intranetUserId), so the user info
        // row must exist.
        groupInfo = groupDb.findUserInfoById(this.userInfoId);
        userGroup = groupDb.getMemberByGroupAndUser(messageGroupId, this.userInfoId);
        groupDetail = groupDb.getMessageGroupById(messageGroupId);
        groupController = new ShapeAppearanceBuilder(groupInfo, app);
        // Must be loaded before buildMemberMap runs below, because that method reads its school
        // code.
        groupSettingRequest = new EClassDatabase(app).getSchoolByCode(groupInfo.schoolCode);
        String createGroupFlag = new SurveyDao(app, 1).getSchoolFlag(groupInfo.schoolCode, "GroupMessage_CreateGroup");
        // Registering this fragment as the listener routes the controller's results to
        // onItemInserted and onItemRemoved.
        groupController.listener = this;

        if (createGroupFlag != null) {
            // For example, flag "1" gives 1 and flag "0" gives 0. A null flag skips this line, so
            // the field keeps its default of 0.
            this.adminFlag = createGroupFlag.equals("1") ? 1 : 0;
        }
        this.userList = new ArrayList();
        // The current user's own row goes first, so the list starts with them.
        this.userList.add(groupDb.getMemberByGroupAndUser(messageGroupId, this.userInfoId));
        ArrayList arrayList = this.userList;
        arrayList.addAll(groupDb.getMembers(messageGroupId, this.userInfoId));
        this.memberIds = buildMemberList(arrayList);
        this.memberMap = buildMemberMap(this.memberIds);
        // The adapter gets these same list and map objects, not copies, so reloadMembers must
        // refill them in place for the adapter to see new data.
        MemberListAdapter listAdapter = new MemberListAdapter();
        listAdapter.memberList = this.userList;
        listAdapter.userInfoList = this.memberIds;
        listAdapter.targetMap = this.memberMap;
        listAdapter.currentUserId = groupInfo.intranetUserId;
        memberAdapter = listAdapter;

        updateReceiver = new ActionReceiver(this, 10);
        IntentFilter filter = new IntentFilter("UpdateSuccessGroupInfo");
        // Listens only on the local broadcast channel; the matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(app).registerReceiver(this.updateReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_group_message_info, viewGroup, false);
        editNameButton = (ImageView) inflate.findViewById(R.id.iv_edit_name);
        groupNameView = (TextView) inflate.findViewById(R.id.tv_group_name);
        groupEngNameView = (TextView) inflate.findViewById(R.id.tv_group_eng_name);
        settingLayout = (RelativeLayout) inflate.findViewById(R.id.rl_group_setting);
        replySwitch = (SwitchCompat) inflate.findViewById(R.id.sc_reply);
        archiveSwitch = (SwitchCompat) inflate.findViewById(R.id.sc_archive);
        memberCountView = (TextView) inflate.findViewById(R.id.tv_member_num);
        memberList = (RecyclerView) inflate.findViewById(R.id.rv_member_list);
        progressBar = (ProgressBar) inflate.findViewById(R.id.progress_bar);
        // Needed so that onOptionsItemSelected below receives the toolbar's home button.
        setHasOptionsMenu(true);

        Toolbar toolbar = inflate.findViewById(R.id.toolbar);
        AppBarLayout appBarLayout = inflate.findViewById(R.id.general_app_bar);
        Activity activity = getActivity();
        if (activity != null) {
            AppUtils.setLightStatusBar(activity.getWindow(), false);
            WeakHashMap weakHashMap = ViewCompat.viewPropertyAnimatorMap;
            // Clearing the old listener, setting the new one and then calling requestApplyInsets
            // makes the insets dispatch again with the new handler.
            androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(viewGroup, null);
            androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(viewGroup, new ChannelMultiHandler(2));
            androidx.core.view.ViewCompat.requestApplyInsets(viewGroup);
        }
        toolbar.setTitle(getString(R.string.group_info));
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        appCompatActivity.setSupportActionBar(toolbar);
        ActivityHelper.setupAppBar(getActivity(), appBarLayout);
        androidx.appcompat.app.ActionBar actionBar = appCompatActivity.getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        actionBar.setDisplayHomeAsUpEnabled(true);
        editNameButton.setOnClickListener(this);

        //set group setting
        if (groupDetail.groupType == 1) {
            groupNameView.setVisibility(View.GONE);
            groupEngNameView.setVisibility(View.GONE);
        } else {
            String chineseName = groupDetail.chineseName;
            String englishName = groupDetail.englishName;
            groupNameView.setText(chineseName);
            groupEngNameView.setText(englishName);
        }
        updateMemberCount();
        // The switches are set before any change listener is attached, so showing the stored
        // values sends no update.
        replySwitch.setChecked(groupDetail.allowMemberReply == 1);
        archiveSwitch.setChecked(groupDetail.archive == 1);
        // For example: a type 1 group, member type "A" and adminFlag 1 make the name editable and
        // the switches live. Type 1 with another member type hides the settings. adminFlag 0 hides
        // them for any type. Any other type with flag 1 shows them disabled.
        if (groupDetail.groupType == 1 && userGroup.memberType.equals("A") && adminFlag == 1) {
            this.editNameButton.setVisibility(View.VISIBLE);
            this.replySwitch.setOnCheckedChangeListener(this);
            this.archiveSwitch.setOnCheckedChangeListener(this);
        } else if (groupDetail.groupType == 1 && adminFlag == 1) {
            settingLayout.setVisibility(View.GONE);
        } else if (adminFlag == 0) {
            settingLayout.setVisibility(View.GONE);
        } else if (adminFlag == 1) {
            replySwitch.setEnabled(false);
            archiveSwitch.setEnabled(false);
        }
        //member list
        DividerItemDecoration dividerDecoration = new DividerItemDecoration();
        Resources resources = getResources();
        Resources.Theme theme = getActivity().getTheme();
        Drawable drawableMuted = resources.getDrawable(R.drawable.group_message_divider, theme);
        // A missing divider drawable stops view creation with an exception instead of adding an
        // empty divider.
        if (drawableMuted == null) {
            throw new IllegalArgumentException("Drawable cannot be null.");
        } else {
            dividerDecoration.divider = drawableMuted;
            memberList.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Index -1 appends the decoration after any already added.
            memberList.addItemDecoration(dividerDecoration, -1);
            memberList.setAdapter(memberAdapter);
        }
        return inflate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no broadcast reaches this fragment after it
        // is destroyed.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(updateReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves like the system back button.
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void updateMemberCount() {
        // For example, five user info records show "5 " followed by the localized member label.
        this.memberCountView.setText(this.memberIds.size() + " " + app.getString(R.string.group_member_num));
    }

    /**
     * Rebuilds the member data from the database by clearing and refilling the existing
     * collections in place, which keeps the adapter's references valid. It then updates the count
     * text but does not itself notify the adapter.
     */
    public final void reloadMembers() {
        userList.clear();
        memberIds.clear();
        memberMap.clear();
        int userId = this.userInfoId;
        // Same order as in onCreate: the user's own row first, then the others.
        userList.add(groupDb.getMemberByGroupAndUser(messageGroupId, userId));
        userList.addAll(groupDb.getMembers(messageGroupId, this.userInfoId));
        memberIds.addAll(buildMemberList(userList));
        memberMap.putAll(buildMemberMap(memberIds));
        updateMemberCount();
    }

    @Override
    public void onItemInserted(int a) {
        Intent intent = new Intent("UpdateGroupInfo");
        intent.putExtra("UpdateGroupInfo", a);
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        progressBar.setVisibility(View.GONE);
        replySwitch.setOnCheckedChangeListener(this);
        archiveSwitch.setOnCheckedChangeListener(this);
        replySwitch.setEnabled(true);
        archiveSwitch.setEnabled(true);
    }

    @Override
    public void onItemRemoved(int i) {
        progressBar.setVisibility(View.GONE);
        if (i == 2) {
            // XOR with true negates, so a checked switch becomes unchecked and the reverse. The
            // listeners are still detached at this point, so this flip triggers no new update.
            archiveSwitch.setChecked(archiveSwitch.isChecked()^true);
        } else {
            replySwitch.setChecked(replySwitch.isChecked()^true);
        }
        // The listeners are reattached only after the revert, for the same reason.
        replySwitch.setOnCheckedChangeListener(this);
        archiveSwitch.setOnCheckedChangeListener(this);
        replySwitch.setEnabled(true);
        archiveSwitch.setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_edit_name) {
            int userId = userInfoId;
            int groupId = messageGroupId;
            int accountId = this.accountId;
            Fragment fragment = new GroupNameEditFragment();
            Bundle args = new Bundle();
            args.putInt("AppUserInfoID", userId);
            args.putInt("AppMessageGroupID", groupId);
            args.putInt("AppAccountID", accountId);
            fragment.setArguments(args);
            FragmentManager manager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.fl_frame_layout, fragment, null);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Both switches lose their listeners and are disabled until onItemInserted or
        // onItemRemoved restores them, so a second toggle cannot start another request while one
        // is pending.
        replySwitch.setOnCheckedChangeListener(null);
        archiveSwitch.setOnCheckedChangeListener(null);
        replySwitch.setEnabled(false);
        archiveSwitch.setEnabled(false);


        // Code 1 means the reply switch and 2 the archive switch. onItemRemoved reads 2 as
        // archive.
        if (compoundButton.getId() == R.id.sc_reply) {
            updateGroupSetting(1);

        } else if (compoundButton.getId() == R.id.sc_archive) {
            updateGroupSetting(2);

        }
    }

    /**
     * Sends the current state of both switches, not only the toggled one, together with the
     * group's unchanged names; the code argument is passed through untouched. For example, turning
     * archive on while reply is on sends reply 1, archive 1 and code 2.
     */
    public void updateGroupSetting(int isBtnArchiveClicked) {
        int groupId = groupDetail.groupId;
        this.progressBar.setVisibility(View.VISIBLE);
        ShapeAppearanceBuilder controller = groupController;
        int userId = groupInfo.intranetUserId;
        MessageGroup detail = groupDetail;
        controller.updateGroupInfo(userId, groupId, detail.chineseName, detail.englishName, replySwitch.isChecked() ? 1 : 0, archiveSwitch.isChecked() ? 1 : 0,
                groupSettingRequest, MyApplication.getSessionId(accountId, app), isBtnArchiveClicked);
    }

    /**
     * Looks up the user info for each member's userId inside one database transaction and returns
     * the results in the members' order. For example, members [m1, m2] give [info(m1.userId),
     * info(m2.userId)]. An empty list still opens and commits a transaction and returns an empty
     * list.
     */
    public ArrayList buildMemberList(ArrayList members) {
        ArrayList result = new ArrayList();
        groupDb.openDatabase();
        groupDb.beginTransaction2();
        for (int index = 0; index < members.size(); index++) {
            GroupMember member = (GroupMember) members.get(index);
            result.add(groupDb.findUserInfoById(member.userId));
        }
        groupDb.markTransactionSuccessful();
        groupDb.endTransaction();
        GroupMessageDao.release();
        return result;
    }

    // Loads the group target users (TargetType 5) of the given users, keyed by intranet user id
    public LinkedHashMap buildMemberMap(ArrayList userInfos) {
        // First collects the intranet user id of each user info, keeping the input order and any
        // duplicates.
        ArrayList intranetUserIds = new ArrayList();
        int size = userInfos.size();
        for (int index = 0; index < size; index++) {
            intranetUserIds.add(Integer.valueOf(((GroupUserInfo) userInfos.get(index)).intranetUserId));
        }
        GroupMessageDao groupMessageDao = groupDb;
        String schoolCode = groupSettingRequest.schoolCode;
        groupMessageDao.openDatabase();
        LinkedHashMap hash = new LinkedHashMap();
        int size2 = intranetUserIds.size();
        // With no ids, no query runs and an empty map is returned, though the database is still
        // opened and released.
        if (size2 > 0) {
            String query = "";
            // Builds one OR list. For ids 12 and 34 the query becomes "... SchoolCode = ? AND (
            // IntranetUserID = 12 OR IntranetUserID = 34) And TargetType = 5 ORDER BY
            // IntranetUserID ASC"; only the school code is bound as a parameter.
            for (int index = 0; index < size2; index++) {
                if (index == 0) {
                    query = "SELECT * FROM group_target_user WHERE SchoolCode = ? AND ( IntranetUserID = " + intranetUserIds.get(index);
                } else {
                    query = query + " OR IntranetUserID = " + intranetUserIds.get(index);
                }
                // The closing parenthesis and filters are appended on the last pass, so a single
                // id still gives a complete query.
                if (index == size2 - 1) {
                    query = query + ") And TargetType = 5 ORDER BY IntranetUserID ASC";
                }
            }
            Cursor cursor = groupMessageDao.database.rawQuery(query, new String[]{String.valueOf(schoolCode)});
            if (cursor.moveToFirst()) {
                do {
                    int appUserInfoId = cursor.getInt(cursor.getColumnIndex("AppUserInfoID"));
                    int intranetUserId = cursor.getInt(cursor.getColumnIndex("IntranetUserID"));
                    String rowSchoolCode = cursor.getString(cursor.getColumnIndex("SchoolCode"));
                    String userNameEn = cursor.getString(cursor.getColumnIndex("UserNameEn"));
                    String userNameCh = cursor.getString(cursor.getColumnIndex("UserNameCh"));
                    String classNameEn = cursor.getString(cursor.getColumnIndex("ClassNameAndNumberEn"));
                    String classNameCh = cursor.getString(cursor.getColumnIndex("ClassNameAndNumberCh"));
                    String relationEn = cursor.getString(cursor.getColumnIndex("RelationEn"));
                    String relationCh = cursor.getString(cursor.getColumnIndex("RelationCh"));
                    int userType = cursor.getInt(cursor.getColumnIndex("UserType"));
                    int targetType = cursor.getInt(cursor.getColumnIndex("TargetType"));
                    // Rows are grouped by intranet user id: the first row for an id creates its
                    // list, and later rows append to it. Because of ORDER BY, the map's keys come
                    // out in ascending id order.
                    if (hash.containsKey(Integer.valueOf(intranetUserId))) {
                        ((ArrayList) hash.get(Integer.valueOf(intranetUserId))).add(new GroupTargetRecord(appUserInfoId, intranetUserId, rowSchoolCode, userNameEn, userNameCh, classNameEn, classNameCh, relationEn, relationCh, userType, targetType));
                    } else {
                        ArrayList records = new ArrayList();
                        records.add(new GroupTargetRecord(appUserInfoId, intranetUserId, rowSchoolCode, userNameEn, userNameCh, classNameEn, classNameCh, relationEn, relationCh, userType, targetType));
                        hash.put(Integer.valueOf(intranetUserId), records);
                    }
                } while (cursor.moveToNext());
            }
            // The cursor is closed inside the size check because it exists only when a query ran.
            cursor.close();
        }
        GroupMessageDao.release();
        return hash;
    }

}
