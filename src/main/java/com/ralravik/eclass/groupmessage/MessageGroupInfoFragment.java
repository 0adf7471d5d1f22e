/*
 * Shows one message group's name and its member list, using data read from the local group-message
 * SQLite handler. onCreate reads the two IDs from the fragment arguments and loads the group and
 * every member of it. It then looks up each member's user info in a single transaction and passes
 * both lists to the member adapter. onViewCreated shows the group name in the current language and
 * binds the prepared adapter to the list view.
 */
package com.ralravik.eclass.groupmessage;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.database.GroupMessageSQLiteHandler;
import com.ralravik.eclass.utils.GroupMember;
import com.ralravik.eclass.utils.GroupMessageUserInfo;
import com.ralravik.eclass.utils.MessageGroup;

import java.util.ArrayList;

public class MessageGroupInfoFragment extends Fragment {
	// Display group info and its members

	private GroupMessageSQLiteHandler groupMessageSQLiteHandler;
	private MyApplication applicationContext;
	private GroupMessageUserInfo userInfo;
	private GroupMember groupMember;
	private MessageGroup messageGroup;
	private MessageGroupInfoMemberAdapter adapter;

	private ListView listView;
	private TextView groupNameTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applicationContext = (MyApplication) getActivity().getApplicationContext();
		groupMessageSQLiteHandler = new GroupMessageSQLiteHandler(applicationContext);
		// Records in the shared application object which screen is currently showing.
		applicationContext.setFragmentTag("group message group info");

		Bundle bundle = getArguments();
		// Both IDs come from the fragment arguments, so arguments must be set before the fragment
		// is created; a missing key reads as 0.
		int appUserInfoID = bundle.getInt("AppUserInfoID");
		int appMessageGroupID = bundle.getInt("AppMessageGroupID");

		userInfo = groupMessageSQLiteHandler.getUserInfoByAppUserInfoID(appUserInfoID);
		groupMember = groupMessageSQLiteHandler.getGroupMember(appMessageGroupID, appUserInfoID);
		messageGroup = groupMessageSQLiteHandler.getMessageGroup(appMessageGroupID);

		ArrayList<GroupMember> groupMembers = groupMessageSQLiteHandler.getAllGroupMembers(appMessageGroupID);
		// The infos come back in the same order as groupMembers, so the adapter can read both
		// lists with the same position.
		ArrayList<GroupMessageUserInfo> memberInfos = getMemberInfos(groupMembers);

		// The adapter is built before any view exists; onViewCreated only attaches it to the list.
		adapter = new MessageGroupInfoMemberAdapter(groupMembers, memberInfos);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_group_message_info, container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		groupNameTextView = (TextView) view.findViewById(R.id.tv_group_name);
		listView = (ListView) view.findViewById(R.id.lv_member_list);

		String groupNameString;
		// The English name is used only when the language is "en"; any other language code shows
		// the Chinese name.
		if (GlobalFunction.getLanguage().equals("en"))
			groupNameString = messageGroup.getGroupEnglishName();
		else
			groupNameString = messageGroup.getGroupChineseName();

		groupNameTextView.setText(groupNameString);

		listView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Opens the handler with its key and runs every lookup inside one transaction, adding one
	 * entry per member in input order, so index i of the result matches index i of the input. An
	 * empty member list returns an empty list after an empty transaction.
	 */
	private ArrayList<GroupMessageUserInfo> getMemberInfos(ArrayList<GroupMember> inputGroupMembers) {
		ArrayList<GroupMessageUserInfo> memberInfos = new ArrayList<>();

		groupMessageSQLiteHandler.open(groupMessageSQLiteHandler.getSecretKey());
		groupMessageSQLiteHandler.beginTransaction();

		for (int i = 0; i < inputGroupMembers.size(); i++) {
			GroupMember thisMember = inputGroupMembers.get(i);
			GroupMessageUserInfo thisMemberInfo = groupMessageSQLiteHandler.getUserInfoByAppUserInfoID(thisMember.getAppUserInfoID());
			memberInfos.add(thisMemberInfo);
		}

		// The transaction is marked successful before it ends, which is what makes endTransaction
		// commit rather than roll back; the handler is closed only after that.
		groupMessageSQLiteHandler.setTransactionSuccessful();
		groupMessageSQLiteHandler.endTransaction();
		groupMessageSQLiteHandler.close();

		return memberInfos;
	}

}
