/*
 * Backs a list of message groups with one row per group. Each row shows the group name in the
 * current language, the latest message's sender, text and time, a type icon and an unread badge.
 * Each getView call opens the local message database with its secret key and runs the row's
 * lookups inside one transaction. It then commits and closes the database, so every bind is a full
 * open-read-close cycle. Rows are recycled through a ViewHolder stored as the view's tag.
 */
package com.ralravik.eclass.groupmessage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralravik.eclass.R;
import app.util.DateUtils2;
import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.database.GroupMessageSQLiteHandler;
import com.ralravik.eclass.utils.GroupMember;
import com.ralravik.eclass.utils.GroupMessage;
import com.ralravik.eclass.utils.GroupMessageUserInfo;
import com.ralravik.eclass.utils.MessageGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MessageGroupAdapter extends BaseAdapter {

    /**
     * Caches a row's child views so that recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public TextView titleTextView;
        public TextView senderTextView;
        public TextView contentTextView;
        public TextView dateTextView;
        public TextView unreadCountTextView;
        public ImageView messageTypeImageView;
    }

    private GroupMessageUserInfo userInfo;
    private ArrayList<MessageGroup> messageGroups;
    /**
     * Created on the first getView from the parent's context, since the constructor receives no
     * context.
     */
    private GroupMessageSQLiteHandler groupMessageSQLiteHandler;

    public MessageGroupAdapter(GroupMessageUserInfo userInfo, ArrayList<MessageGroup> messageGroups) {
        // The caller's list is stored as given, not copied, so later changes to it change what
        // getCount and getItem report.
        this.messageGroups = messageGroups;
        this.userInfo = userInfo;
    }

    @Override
    public int getCount() {
        return messageGroups.size();
    }

    @Override
    public MessageGroup getItem(int position) {
        return messageGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row ID, so IDs do not stay with a group when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_message_list_item, parent, false);

            holder = new ViewHolder();

            // get views
            holder.titleTextView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.senderTextView = (TextView) convertView.findViewById(R.id.tv_sender);
            holder.contentTextView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.dateTextView = (TextView) convertView.findViewById(R.id.tv_date);
            holder.unreadCountTextView = (TextView) convertView.findViewById(R.id.tv_count);
            holder.messageTypeImageView = (ImageView) convertView.findViewById(R.id.iv_message_type);

            // set as tag
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // process data

        if (groupMessageSQLiteHandler == null) {
            groupMessageSQLiteHandler = new GroupMessageSQLiteHandler(parent.getContext());
        }

        // The database is opened and a transaction begun on every bind; both are ended at the
        // bottom of this method.
        groupMessageSQLiteHandler.open(groupMessageSQLiteHandler.getSecretKey());
        groupMessageSQLiteHandler.beginTransaction();

        MessageGroup thisGroup = getItem(position);
        GroupMessage latestMessage = groupMessageSQLiteHandler.getLatestGroupMessage(thisGroup.getAppMessageGroupID());

        String titleString = "";
        String latestMessageSenderNameString = "";
        String latestMessageContentString = "";
        String latestMessageDateString = "";
        int messageTypeImageViewWidth = 0;
        int messageTypeImageResource = 0;

        GroupMessageUserInfo senderInfo = null;

        if (latestMessage != null) {

            Date messageDate = latestMessage.getDateInput();

            SimpleDateFormat dateFormat;
            // Messages from today show only the time, using pattern HH:mm, and older ones show the
            // date, using yyyy/MM/dd.
            Boolean isToday = DateUtils2.isSameDay(messageDate, new Date());

            if (isToday) {
                dateFormat = new SimpleDateFormat("HH:mm");
            } else {
                dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            }

            latestMessageDateString = dateFormat.format(messageDate);

            GlobalFunction.showLog("i", "latestMessage", latestMessage.getMessageContent());
            GlobalFunction.showLog("i", "latestMessage", latestMessage.getSenderAppMemberID() + "");

            // The sender is resolved in two steps: member ID to GroupMember, then its
            // appUserInfoID to user info. A miss at either step leaves the sender text empty.
            GroupMember sender = groupMessageSQLiteHandler.getGroupMember(latestMessage.getSenderAppMemberID());
            if (sender != null) {
                int senderUserInfoID = sender.getAppUserInfoID();
                senderInfo = groupMessageSQLiteHandler.getUserInfoByAppUserInfoID(senderUserInfoID);

            }
        }

        if (GlobalFunction.getLanguage().equals("en")) {
            titleString = thisGroup.getGroupEnglishName();

            if (senderInfo != null) {
                // The current user's own messages show the localized "you" string instead of a
                // name.
                if (senderInfo.getAppUserInfoID() == userInfo.getAppUserInfoID()){
                    latestMessageSenderNameString = parent.getResources().getString(R.string.you);
                }else{
                    latestMessageSenderNameString = senderInfo.getEnglishName();
                }
            }
        } else {
            titleString = thisGroup.getGroupChineseName();

            if (senderInfo != null) {
                if (senderInfo.getAppUserInfoID() == userInfo.getAppUserInfoID()){
                    latestMessageSenderNameString = parent.getResources().getString(R.string.you);
                }else{
                    latestMessageSenderNameString = senderInfo.getChineseName();
                }
            }
        }

        if (latestMessage != null) {
            latestMessageContentString = latestMessage.getMessageContent();
            String messageType = latestMessage.getRecordType();

            if (messageType.equals("T")) {
                latestMessageContentString = latestMessage.getMessageContent();

            } else if (messageType.equals("I")) {
                if (latestMessage.getMessageContent().isEmpty()) {
                    latestMessageContentString = parent.getResources().getString(R.string.image);
                } else {
                    latestMessageContentString = latestMessage.getMessageContent();
                }

                // The icon width is 17 dp converted to pixels; rows without an icon keep width 0.
                messageTypeImageViewWidth = GlobalFunction.convertDpToPx(17, parent.getContext());
                messageTypeImageResource = R.drawable.ic_image_white_48dp;
            } else if (messageType.equals("A")) {
                latestMessageContentString = latestMessage.getMessageContent();

                messageTypeImageViewWidth = GlobalFunction.convertDpToPx(17, parent.getContext());
                messageTypeImageResource = R.drawable.ic_mic_white_48dp;
            }
        }


        int unreadCount = groupMessageSQLiteHandler.getGroupMessageUnreadCountInGroup(
                thisGroup.getAppMessageGroupID());
        String unreadCountString = "";

        // Badge text is capped: 150 becomes "99+" and 7 stays "7".
        if (unreadCount > 99) {
            unreadCountString = "99+";
        } else {
            unreadCountString = String.valueOf(unreadCount) + "";
        }

        if ("P".equals("BLers")) {
            holder.unreadCountTextView.setBackgroundResource(R.drawable.group_message_count_bg_blers);
        } else {
            holder.unreadCountTextView.setBackgroundResource(R.drawable.group_message_count_bg);
        }
        holder.unreadCountTextView.setText(unreadCountString);

        // A zero count hides the badge with INVISIBLE, which keeps its space in the row.
        if (unreadCount > 0) {
            holder.unreadCountTextView.setVisibility(View.VISIBLE);
        } else {
            holder.unreadCountTextView.setVisibility(View.INVISIBLE);
        }

        holder.titleTextView.setText(titleString);
        holder.senderTextView.setText(latestMessageSenderNameString);
        holder.contentTextView.setText(latestMessageContentString);
        holder.dateTextView.setText(latestMessageDateString);

        // The width is reset on every bind. A recycled row that showed an icon collapses it to 0
        // for a plain message, even though its old drawable is not cleared.
        holder.messageTypeImageView.getLayoutParams().width = messageTypeImageViewWidth;
        if (messageTypeImageResource != 0) {
            holder.messageTypeImageView.setImageResource(messageTypeImageResource);
        }

        // Marking the transaction successful before ending it commits it. The handler is then
        // closed, so the next bind reopens it.
        groupMessageSQLiteHandler.setTransactionSuccessful();
        groupMessageSQLiteHandler.endTransaction();
        groupMessageSQLiteHandler.close();

        return convertView;
    }

}
