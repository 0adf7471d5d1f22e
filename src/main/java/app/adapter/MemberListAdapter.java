package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.groupmessage.MemberListViewHolder;
import app.model.GroupMember;
import app.model.GroupTargetRecord;
import app.model.GroupUserInfo;
import app.model2.AppUtils;

import com.ralravik.eclass.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The members of a message group on its info screen. memberList holds the GroupMember rows and
 * userInfoList the GroupUserInfo at the same positions; targetMap gives, by intranet user id, the
 * students a member stands for (GroupTargetRecord rows), shown under the name. The current user's
 * own row reads "You", and admins (member type "A") get the admin label.
 */
public final class MemberListAdapter extends RecyclerView.Adapter<MemberListViewHolder> {
    public ArrayList memberList;
    public ArrayList userInfoList;
    public LinkedHashMap targetMap;
    public int currentUserId;

    @Override
    public int getItemCount() {
        return userInfoList == null ? 0 : userInfoList.size();
    }

    @Override
    public MemberListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_message_info_member_item, parent, false);
        MemberListViewHolder holder = new MemberListViewHolder(view);
        holder.nameView = view.findViewById(R.id.tv_member_name);
        holder.subtitleView = view.findViewById(R.id.tv_admin_text);
        return holder;
    }

    @Override
    public void onBindViewHolder(MemberListViewHolder holder, int position) {
        GroupUserInfo userInfo = (GroupUserInfo) userInfoList.get(position);
        GroupMember member = (GroupMember) memberList.get(position);
        boolean english = AppUtils.getAppLanguage().equals("en");
        String name = english ? userInfo.englishName : userInfo.chineseName;
        if (userInfo.intranetUserId == currentUserId) {
            name = holder.itemView.getContext().getString(R.string.you);
        }
        StringBuilder text = new StringBuilder(name == null ? "" : name);
        ArrayList targets = targetMap == null ? null : (ArrayList) targetMap.get(Integer.valueOf(userInfo.intranetUserId));
        if (targets != null) {
            for (Object item : targets) {
                GroupTargetRecord target = (GroupTargetRecord) item;
                text.append('\n').append(english ? target.relationEn : target.relationCh).append(' ')
                        .append(english ? target.classNameAndNumberEn : target.classNameAndNumberCh);
            }
        }
        holder.nameView.setText(text);
        // Visibility is set both ways because a recycled row may keep the previous state.
        holder.subtitleView.setText(R.string.group_admin);
        holder.subtitleView.setVisibility("A".equals(member.memberType) ? View.VISIBLE : View.GONE);
    }
}
