/*
 * Adapter for the group member list, which reads two parallel lists where position i of the
 * members matches position i of the user infos. The row count comes from the member list, so the
 * info list must be at least as long. Each row shows the member's name in the current language and
 * an admin label that is shown only for admin members. Rows are reused through a holder stored in
 * the view's tag.
 */
package com.ralravik.eclass.groupmessage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.utils.GroupMember;
import com.ralravik.eclass.utils.GroupMessageUserInfo;

import java.util.ArrayList;

public class MessageGroupInfoMemberAdapter extends BaseAdapter {

	private ArrayList<GroupMember> groupMembers;
	private ArrayList<GroupMessageUserInfo> memberInfos;

	public MessageGroupInfoMemberAdapter(ArrayList<GroupMember> groupMembers, ArrayList<GroupMessageUserInfo> memberInfos) {

		this.groupMembers = groupMembers;
		this.memberInfos = memberInfos;
	}

	@Override
	public int getCount() {
		return groupMembers.size();
	}

	@Override
	public GroupMember getItem(int position) {
		return groupMembers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row ID is just the position; no stable member ID is exposed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupMember thisMember = groupMembers.get(position);
		GroupMessageUserInfo thisMemberInfo = memberInfos.get(position);
		ViewHolder viewHolder;

		// A new row is inflated only when there is no recycled view to reuse. The holder keeps the
		// two TextView lookups, so reused rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.group_message_info_member_item, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.memberNameTextView = (TextView) convertView.findViewById(R.id.tv_member_name);
			viewHolder.adminTextView = (TextView) convertView.findViewById(R.id.tv_admin_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String memberNameString;
		if (GlobalFunction.getLanguage().equals("en"))
			memberNameString = thisMemberInfo.getEnglishName();
		else
			memberNameString = thisMemberInfo.getChineseName();

		viewHolder.memberNameTextView.setText(memberNameString);

		// Build flavour check
		if ("P".equals("BLers")) {
			int blersColor = convertView.getContext().getResources().getColor(R.color.actionbar_color_blers);
			viewHolder.adminTextView.setTextColor(blersColor);
		} else {
			int themeColor = convertView.getContext().getResources().getColor(R.color.actionbar_color);
			viewHolder.adminTextView.setTextColor(themeColor);
		}

		// Member type "A" shows the admin label. Any other type sets GONE so the label takes no
		// space. Both branches must set visibility, because a recycled row keeps the state from
		// its previous member.
		if (thisMember.getMemberType().equals("A"))
			viewHolder.adminTextView.setVisibility(View.VISIBLE);
		else
			viewHolder.adminTextView.setVisibility(View.GONE);

		return convertView;
	}

	/**
	 * Caches the row's views; it is stored as the row tag when the row is first inflated.
	 */
	public static class ViewHolder {
		public TextView memberNameTextView;
		public TextView adminTextView;
	}
}
