/*
 * Drives one RecyclerView in one of four modes picked by adapterType. Mode 0 shows fetch2
 * downloads, mode 1 shows a group chat summary list read from a GroupMessageDao, and modes 2 and 3
 * show selectable forward targets mixed with String header rows. The untyped fields hold different
 * things per mode, so each branch casts them to what that mode keeps there. In mode 0 the host
 * activity pushes changes through addDownload and updateDownload, which edit the ChannelEntry list
 * and notify only the affected row; onBindViewHolder then renders progress, speed and a
 * state-dependent button. The other modes open the DAO and wrap each bind in a transaction that is
 * committed and released before the bind returns.
 */
package com.ralravik.eclass.digitalchannels;


import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.tonyodev.fetch2.Download;

import androidx.core.content.PermissionChecker;

import app.core.GroupMessageDao;
import app.groupmessage.ChatBubbleViewHolder;
import app.groupmessage.GroupViewHolder;
import app.groupmessage.MessageTitleViewHolder;
import app.groupmessage.MessageViewHolder;
import app.groupmessage.MessageViewHolder3;
import app.holder.MultiActionClickListener;
import app.media.TextBuilder;
import app.model.GroupMember;
import app.model.GroupUserInfo;
import app.model.MessageGroup;
import app.model.ReportRecord;
import app.model2.AppUtils;
import com.tonyodev.fetch2.Status;
import app.net.ToolbarHelper;
import app.util.DateUtils2;
import app.util.StringUtils;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.bumptech.glide.Glide;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Shared adapter; adapterType 0 lists batch downloads, 1 lists group message chats,
 * 2 and 3 list forward targets with category headers.
 */
public final class BatchAdapter extends RecyclerView.Adapter
{
    /**
     * Fixed for the adapter's lifetime and consulted by every override. Modes 2 and 3 share the
     * same data layout and bind logic and differ only in holder classes, header wording and click
     * action codes.
     */
    public final int adapterType;
    /**
     * Mode 0 keeps its list of ChannelEntry rows here. Mode 1 keeps the current user's
     * GroupUserInfo. Modes 2 and 3 keep the MyApplication used for strings, colors and dp
     * conversion.
     */
    public Object items;
    /**
     * Mode 0 keeps the Integer ids of downloads whose completed file has already been passed to
     * the activity for saving. Every other mode keeps the GroupMessageDao that each bind opens and
     * releases.
     */
    public Object store;
    /**
     * Mode 0 keeps the BatchDownloadActivity that saves files, asks for permission and shows the
     * empty view. Modes 2 and 3 keep the current user's GroupUserInfo, which marks that user's own
     * messages.
     */
    public Object host;
    /**
     * Mode 0 uses this as the requested URLs, indexed in step with fileNames. Every other mode
     * uses it as the rows themselves: MessageGroup entries, plus String header markers in modes 2
     * and 3.
     */
    public ArrayList urls;
    /**
     * Mode 0 keeps display names matched to urls by index. Mode 1 keeps the Context used for
     * resources and dp conversion.
     */
    public Object fileNames;

    /**
     * Creates a mode 0 adapter whose entry list and saved-id list start empty; rows appear only
     * through addDownload.
     */
    public BatchAdapter(BatchDownloadActivity batchDownloadActivity, ArrayList urls, ArrayList fileNames) {
        this.adapterType = 0;
        this.items = new ArrayList();
        this.store = new ArrayList();
        this.host = batchDownloadActivity;
        this.urls = urls;
        this.fileNames = fileNames;
    }

    /**
     * Sets only the mode and leaves every other field null. The caller must assign the public
     * fields that mode reads before the adapter is attached; onCreateViewHolder already reads
     * items in modes 2 and 3.
     */
    public BatchAdapter(int adapterType) {
        this.adapterType = adapterType;
    }

    @Override
    public int getItemCount() {
        // Mode 0 counts ChannelEntry rows. Every other value, including mode 3 through the default
        // branch, counts urls, so in modes 2 and 3 header strings count as rows.
        switch (this.adapterType) {
            case 0: {
                return ((ArrayList)this.items).size();
            }
            default: {
                return this.urls.size();
            }
            case 2: {
                return this.urls.size();
            }
            case 1: {
                return this.urls.size();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Modes 2 and 3 return 1 for a String header and 0 for a MessageGroup or any other object.
        // Modes 0 and 1 have a single view type. Both onCreateViewHolder and onBindViewHolder
        // branch on this 0/1 split.
        switch (this.adapterType) {
            default: {
                return super.getItemViewType(position);
            }
            case 3: {
                final Object item = this.urls.get(position);
                return !(item instanceof MessageGroup) && item instanceof String ? 1 : 0;
            }
            case 2: {
                final Object item = this.urls.get(position);
                return !(item instanceof MessageGroup) && item instanceof String ? 1 : 0;
            }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder itemViewHolder, final int index) {
        switch (this.adapterType) {
            case 0: {
                final DownloadViewHolder downloadViewHolder = (DownloadViewHolder)itemViewHolder;
                final Button actionButton = downloadViewHolder.actionButton;
                // Holders are recycled, so the old listener is cleared and the button re-enabled
                // and shown before the state switch assigns new ones.
                actionButton.setOnClickListener(null);
                actionButton.setEnabled(true);
                actionButton.setVisibility(View.VISIBLE);
                // The index is an adapter position, so it must follow the ChannelEntry order that
                // addDownload and updateDownload keep and announce.
                final ChannelEntry channelEntry = (ChannelEntry)((ArrayList)this.items).get(index);
                final Download content = channelEntry.content;
                String url;
                if (content != null) {
                    url = content.url;
                }
                else {
                    url = "";
                }
                final Status downloadState = content.state;
                final View itemView = downloadViewHolder.itemView;
                final Context context = itemView.getContext();
                final Uri uri = Uri.parse(url);
                // Glide loads the download URL itself into the row's image, and only when the URL
                // is non-empty.
                if (!url.isEmpty()) {
                    Glide.with(itemView.getContext()).load(url).into(downloadViewHolder.imageView);
                }
                // The title starts as the URL's last path segment; for example, a/b/report.pdf
                // gives report.pdf.
                String title = uri.getLastPathSegment();
                final ArrayList urls = this.urls;
                if (urls != null) {
                    final ArrayList names = (ArrayList)this.fileNames;
                    if (names != null) {
                        // The URL's first index in urls picks the name. It is used only when that
                        // index lies inside fileNames and the name is non-empty; otherwise the
                        // path segment stays.
                        final int position = urls.indexOf(url);
                        if (position >= 0 && position < names.size()) {
                            final String fileName = (String)names.get(position);
                            if (fileName != null && !fileName.isEmpty()) {
                                title = fileName;
                            }
                        }
                    }
                }
                downloadViewHolder.titleView.setText(title);
                final Download download = channelEntry.content;
                final long downloaded = download.downloaded;
                final long total = download.total;
                int progress;
                // Works out whole percent. A total below 1 means the size is unknown and ends as 0
                // through the -1 marker. For example, 250 of 1000 bytes gives 25, and downloaded
                // at or beyond total gives 100.
                if (total < 1L) {
                    progress = -1;
                }
                else if (downloaded < 1L) {
                    progress = 0;
                }
                else if (downloaded >= total) {
                    progress = 100;
                }
                else {
                    // The cast truncates, so 999 of 1000 shows 99 until the download reaches its
                    // total.
                    progress = (int)((double)downloaded / total * 100);
                }
                if (progress == -1) {
                    progress = 0;
                }
                downloadViewHolder.progressBar.setProgress(progress);
                // The same value feeds the bar and the percent_progress string, so both always
                // agree.
                downloadViewHolder.progressText.setText(context.getString(R.string.percent_progress, Integer.valueOf(progress)));
                // updateTime holds the speed last passed to updateDownload. Its value 0, set by
                // addDownload, clears the text, and negative values also show an empty string.
                final long speed = channelEntry.updateTime;
                final TextView downloadSpeedText = downloadViewHolder.downloadSpeedText;
                if (speed == 0L) {
                    downloadSpeedText.setText("");
                }
                else {
                    final Long speedValue = speed;
                    String speedText;
                    if (speed < 0L) {
                        speedText = "";
                    }
                    else {
                        // Scales by 1000 twice. For example, 2,500,000 gives 2500 k and 2.5 M, so
                        // the MB string shows 2.5; 4,200 shows 4.2 with the KB string; 750 falls
                        // through to the bytes string with the raw value.
                        final double kilobytes = speedValue.doubleValue() / 1000.0;
                        final double megabytes = kilobytes / 1000.0;
                        // The .## pattern keeps at most two decimals. It is applied only to values
                        // of at least 1, so the missing leading-zero digit never shows.
                        final NumberFormat decimalFormat = new DecimalFormat(".##");
                        if (megabytes >= 1.0) {
                            speedText = context.getString(R.string.download_speed_mb, decimalFormat.format(megabytes));
                        }
                        else if (kilobytes >= 1.0) {
                            speedText = context.getString(R.string.download_speed_kb, decimalFormat.format(kilobytes));
                        }
                        else {
                            speedText = context.getString(R.string.download_speed_bytes, speedValue);
                        }
                    }
                    downloadSpeedText.setText(speedText);
                }
                // Switches on the fetch2 Status ordinal. Each handled case sets the button label
                // and a DownloadClickListener that receives this adapter, the holder, the entry
                // and an action code.
                switch (downloadState.ordinal()) {
                    default: {
                        break;
                    }
                    case 9: {
                        actionButton.setText(R.string.download);
                        // Action code 3 pairs with the download label.
                        actionButton.setOnClickListener((View.OnClickListener)new DownloadClickListener(this, downloadViewHolder, channelEntry, 3));
                        break;
                    }
                    case 6: {
                        actionButton.setText(R.string.retry);
                        actionButton.setVisibility(View.VISIBLE);
                        // Action code 0 pairs with the retry label; the visibility call repeats
                        // what the reset above already did.
                        actionButton.setOnClickListener((View.OnClickListener)new DownloadClickListener(this, downloadViewHolder, channelEntry, 0));
                        break;
                    }
                    case 4: {
                        actionButton.setText(R.string.completed);
                        final ArrayList savedIds = (ArrayList)this.store;
                        // The id is recorded before the save path runs, so while it stays in store
                        // each completed download enters this block once, even though the row is
                        // bound again on later notifications.
                        if (!savedIds.contains(channelEntry.content.id)) {
                            savedIds.add(Integer.valueOf(channelEntry.content.id));
                            final Download download2 = channelEntry.content;
                            final int sdkInt = Build.VERSION.SDK_INT;
                            final BatchDownloadActivity activity = (BatchDownloadActivity)this.host;
                            // From API 33 the activity saves the file without a storage permission
                            // check. Below that, READ_EXTERNAL_STORAGE must be granted; if it is
                            // not, the activity shows its rationale with code 1 on API 26 and
                            // later or code 2 before that, and nothing is saved here.
                            if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
                                activity.saveDownloadedFile(download2);
                            }
                            else if (PermissionChecker.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") != PermissionChecker.PERMISSION_GRANTED) {
                                if (sdkInt >= Build.VERSION_CODES.O) {
                                    activity.showPermissionRationale(1);
                                }
                                else {
                                    activity.showPermissionRationale(2);
                                }
                            }
                            else {
                                activity.saveDownloadedFile(download2);
                            }
                        }
                        break;
                    }
                    case 3: {
                        actionButton.setText(R.string.resume);
                        // Action code 1 pairs with the resume label.
                        actionButton.setOnClickListener((View.OnClickListener)new DownloadClickListener(this, downloadViewHolder, channelEntry, 1));
                        break;
                    }
                    case 1:
                    case 2: {
                        // For these two ordinals the button is hidden, yet it still gets the pause
                        // label and action code 2.
                        actionButton.setVisibility(View.GONE);
                        actionButton.setText(R.string.pause);
                        actionButton.setOnClickListener((View.OnClickListener)new DownloadClickListener(this, downloadViewHolder, channelEntry, 2));
                        break;
                    }
                }
                break;
            }
            case 1: {
                final ChatBubbleViewHolder chatBubbleViewHolder = (ChatBubbleViewHolder)itemViewHolder;
                final GroupMessageDao groupMessageDao = (GroupMessageDao)this.store;
                // Every bind opens the database and begins a transaction. The commit, end and
                // static release at the end of this case must stay paired with these calls on
                // every path through it.
                groupMessageDao.openDatabase();
                groupMessageDao.beginTransaction2();
                final MessageGroup messageGroup = (MessageGroup)this.urls.get(index);
                // The group's latest message drives the date, sender and preview. With no message,
                // all three stay empty strings and no icon widths are set.
                final ReportRecord latestMessage = groupMessageDao.getLatestMessage(messageGroup.id);
                GroupUserInfo sender;
                String format;
                if (latestMessage != null) {
                    final Date date = latestMessage.date;
                    // A message from today shows as HH:mm; older ones show the yyyy/MM/dd pattern.
                    // A new formatter is built on each bind.
                    format = (DateUtils2.isSameDay(date, new Date()) ? new SimpleDateFormat("HH:mm")
                            : new SimpleDateFormat("yyyy/MM/dd")).format(date);
                    // The message's count field is looked up as a member id, and that member's
                    // userId gives the sender profile. A missing member leaves the sender null and
                    // the sender text empty.
                    final GroupMember memberById = groupMessageDao.getMemberById(latestMessage.count);
                    if (memberById != null) {
                        sender = groupMessageDao.findUserInfoById(memberById.userId);
                    }
                    else {
                        sender = null;
                    }
                }
                else {
                    format = "";
                    sender = null;
                }
                final int groupType = messageGroup.groupType;
                final GroupUserInfo groupUserInfo = (GroupUserInfo)this.items;
                final Context context2 = (Context)this.fileNames;
                String title;
                String senderName;
                // groupType 0 shows the group's own name, with the avatar container hidden. Type 1
                // builds the title from the members' names. Any other value leaves title and
                // sender empty and leaves the avatar container's visibility as it was.
                if (groupType == 0) {
                    chatBubbleViewHolder.avatarContainer.setVisibility(View.GONE);
                    // The language check picks englishName only for en; every other language gets
                    // chineseName.
                    title = AppUtils.getAppLanguage().equals("en") ? messageGroup.englishName : messageGroup.chineseName;
                    if (sender != null) {
                        // The sender shows as the you string when their id equals the current
                        // user's id. Otherwise the name is picked by app language.
                        senderName = sender.id == groupUserInfo.id ? context2.getResources().getString(R.string.you)
                                : AppUtils.getAppLanguage().equals("en") ? sender.englishName : sender.chineseName;
                    }
                    else {
                        senderName = "";
                    }
                }
                else if (groupType == 1) {
                    // getMembers gets the current user's id as well as the group id. The names it
                    // returns are joined with a comma and space and no trailing separator; for
                    // example, members A, B and C give "A, B, C".
                    final ArrayList<GroupMember> members = groupMessageDao.getMembers(messageGroup.id, groupUserInfo.id);
                    title = "";
                    for (int i = 0; i < members.size(); ++i) {
                        final GroupUserInfo memberInfo = groupMessageDao.findUserInfoById(members.get(i).userId);
                        if (AppUtils.getAppLanguage().equals("en")) {
                            title = TextBuilder.create(title).append(memberInfo.englishName).toString();
                        }
                        else {
                            title = TextBuilder.create(title).append(memberInfo.chineseName).toString();
                        }
                        if (i < members.size() - 1) {
                            title = StringUtils.concat(title, ", ");
                        }
                    }
                    senderName = sender != null
                            ? sender.id == groupUserInfo.id ? context2.getResources().getString(R.string.you)
                            : AppUtils.getAppLanguage().equals("en") ? sender.englishName : sender.chineseName : "";
                    chatBubbleViewHolder.avatarContainer.setVisibility(View.GONE);
                }
                else {
                    title = "";
                    senderName = "";
                }
                String label;
                int iconWidth;
                int forwardWidth;
                int iconRes;
                if (latestMessage != null) {
                    label = latestMessage.label;
                    final String note = latestMessage.note;
                    if (note.equals("T")) {
                        label = latestMessage.label;
                        iconWidth = 0;
                        iconRes = 0;
                    }
                    else if (note.equals("S")) {
                        label = context2.getResources().getString(R.string.sticker);
                        iconWidth = AppUtils.dpToPx(17, context2);
                        iconRes = R.drawable.stickers_chatlist_p;
                    }
                    else if (note.equals("I")) {
                        label = latestMessage.label.isEmpty() ? context2.getResources().getString(R.string.image) : latestMessage.label;
                        iconWidth = AppUtils.dpToPx(17, context2);
                        iconRes = R.drawable.ic_image_white_48dp;
                    }
                    else if (note.equals("A")) {
                        label = latestMessage.label;
                        iconWidth = AppUtils.dpToPx(17, context2);
                        iconRes = R.drawable.ic_mic_white_48dp;
                    }
                    else {
                        if (note.equals("F")) {
                            label = latestMessage.label;
                        }
                        else if (note.equals("NR") || note.equals("NC")) {
                            label = context2.getResources().getString(R.string.group_system_message);
                        }
                        iconWidth = 0;
                        iconRes = 0;
                    }
                    // level 1 gives the forward icon a 17dp width; any other level collapses it to
                    // 0.
                    forwardWidth = latestMessage.level == 1 ? AppUtils.dpToPx(17, context2) : 0;
                    final int flags = latestMessage.flags;
                    // flags 1 or 2 replace whatever label the note produced with the
                    // deleted-message string and collapse the forward icon, even when level is 1.
                    if (flags == 1 || flags == 2) {
                        label = context2.getResources().getString(R.string.other_user_delete_message);
                        forwardWidth = 0;
                    }
                }
                else {
                    label = "";
                    iconWidth = 0;
                    iconRes = 0;
                    forwardWidth = 0;
                }
                final int unreadCount = groupMessageDao.countUnreadMessages(messageGroup.id);
                // Counts above 99 are capped; for example, 150 shows 99+. A count of 0 hides the
                // badge as INVISIBLE, so it keeps its space in the layout.
                final String s2 = unreadCount > 99 ? "99+" : "" + unreadCount;
                chatBubbleViewHolder.readCountView.setText(s2);
                final TextView readCountView = chatBubbleViewHolder.readCountView;
                if (unreadCount > 0) {
                    readCountView.setVisibility(View.VISIBLE);
                }
                else {
                    readCountView.setVisibility(View.INVISIBLE);
                }
                // Archived groups reuse the badge for the archived label and force it visible. The
                // else branch restores the count background and white text, which is needed
                // because holders move between archived and normal groups.
                if (messageGroup.archive == 1) {
                    readCountView.setVisibility(View.VISIBLE);
                    readCountView.setText(context2.getResources().getString(R.string.group_archived));
                    readCountView.setBackground(context2.getResources().getDrawable(R.drawable.group_message_archive_bg));
                    readCountView.setTextColor(context2.getResources().getColor(R.color.group_archive_color));
                }
                else {
                    readCountView.setBackground(context2.getResources().getDrawable(R.drawable.group_message_count_bg));
                    readCountView.setTextColor(context2.getResources().getColor(R.color.white));
                }
                chatBubbleViewHolder.nameView.setText(title);
                chatBubbleViewHolder.timeView.setText(senderName);
                chatBubbleViewHolder.textView.setText(label);
                chatBubbleViewHolder.statusView.setText(format);
                final ImageView imageView = chatBubbleViewHolder.imageView;
                // Widths are changed in place on the existing layout params; a width of 0 hides
                // the icon. When iconRes is 0 the old image is left in place, since the zero width
                // already hides it.
                imageView.getLayoutParams().width = iconWidth;
                chatBubbleViewHolder.fileIcon.getLayoutParams().width = forwardWidth;
                if (iconRes != 0) {
                    imageView.setImageResource(iconRes);
                }
                // Taps on the row background go to MultiActionClickListener with action 3 and this
                // holder.
                chatBubbleViewHolder.bubbleView.setOnClickListener(new MultiActionClickListener(3, this, chatBubbleViewHolder));
                groupMessageDao.markTransactionSuccessful();
                groupMessageDao.endTransaction();
                // release is static, so it runs on the class rather than on the instance opened
                // above.
                GroupMessageDao.release();
                break;
            }
            case 2: {
                final GroupMessageDao groupMessageDao2 = (GroupMessageDao)this.store;
                groupMessageDao2.openDatabase();
                groupMessageDao2.beginTransaction2();
                // The view type is recomputed from urls, so header rows skip all DAO reads even
                // though the transaction is still opened and committed around them.
                final int viewType = this.getItemViewType(index);
                if (viewType != 0) {
                    if (viewType == 1) {
                        final String s3 = (String)this.urls.get(index);
                        final GroupViewHolder groupViewHolder = (GroupViewHolder)itemViewHolder;
                        // Mode 2 headers show the group string only when the marker text contains
                        // groupTitleUse; any other marker gets an empty title.
                        final String categoryTitle = s3.contains("groupTitleUse") ? groupViewHolder.row.getContext().getString(R.string.group) : "";
                        groupViewHolder.titleText.setText(categoryTitle);
                    }
                }
                else {
                    final MessageViewHolder3 messageViewHolder3 = (MessageViewHolder3)itemViewHolder;
                    final MessageGroup messageGroup2 = (MessageGroup)this.urls.get(index);
                    // The lookups below resolve the sender and preview the same way as mode 1.
                    final ReportRecord latestMessage2 = groupMessageDao2.getLatestMessage(messageGroup2.id);
                    GroupUserInfo sender;
                    if (latestMessage2 != null) {
                        final GroupMember memberById2 = groupMessageDao2.getMemberById(latestMessage2.count);
                        if (memberById2 != null) {
                            sender = groupMessageDao2.findUserInfoById(memberById2.userId);
                        }
                        else {
                            sender = null;
                        }
                    }
                    else {
                        sender = null;
                    }
                    final int groupType = messageGroup2.groupType;
                    // Unlike mode 1, host holds the current user here and items holds the
                    // application context.
                    final GroupUserInfo groupUserInfo4 = (GroupUserInfo)this.host;
                    final Context myApplication = (MyApplication)this.items;
                    String text;
                    String senderName;
                    if (groupType == 0) {
                        text = AppUtils.getAppLanguage().equals("en") ? messageGroup2.englishName : messageGroup2.chineseName;
                        if (sender != null) {
                            senderName = sender.id == groupUserInfo4.id ? myApplication.getResources().getString(R.string.you)
                                    : AppUtils.getAppLanguage().equals("en") ? sender.englishName : sender.chineseName;
                        }
                        else {
                            senderName = "";
                        }
                    }
                    else if (groupType != 1) {
                        senderName = "";
                        text = "";
                    }
                    else {
                        // Member names are joined exactly as in mode 1, excluding the current
                        // user's id from the query arguments in the same way.
                        final ArrayList<GroupMember> members2 = groupMessageDao2.getMembers(messageGroup2.id, groupUserInfo4.id);
                        text = "";
                        for (int j = 0; j < members2.size(); ++j) {
                            final GroupUserInfo memberInfo = groupMessageDao2.findUserInfoById(members2.get(j).userId);
                            if (AppUtils.getAppLanguage().equals("en")) {
                                text = TextBuilder.create(text).append(memberInfo.englishName).toString();
                            }
                            else {
                                text = TextBuilder.create(text).append(memberInfo.chineseName).toString();
                            }
                            if (j < members2.size() - 1) {
                                text = StringUtils.concat(text, ", ");
                            }
                        }
                        if (sender != null) {
                            senderName = sender.id == groupUserInfo4.id ? myApplication.getResources().getString(R.string.you)
                                    : AppUtils.getAppLanguage().equals("en") ? sender.englishName : sender.chineseName;
                        }
                        else {
                            senderName = "";
                        }
                    }
                    int iconWidth;
                    int forwardWidth;
                    String label;
                    int iconRes;
                    if (latestMessage2 != null) {
                        label = latestMessage2.label;
                        final String note2 = latestMessage2.note;
                        if (note2.equals("T")) {
                            label = latestMessage2.label;
                            iconWidth = 0;
                            iconRes = 0;
                        }
                        else if (note2.equals("S")) {
                            label = myApplication.getResources().getString(R.string.sticker);
                            iconWidth = AppUtils.dpToPx(17, myApplication);
                            iconRes = R.drawable.stickers_chatlist_p;
                        }
                        else if (note2.equals("I")) {
                            label = latestMessage2.label.isEmpty() ? myApplication.getResources().getString(R.string.image) : latestMessage2.label;
                            iconWidth = AppUtils.dpToPx(17, myApplication);
                            iconRes = R.drawable.ic_image_white_48dp;
                        }
                        else if (note2.equals("A")) {
                            label = latestMessage2.label;
                            iconWidth = AppUtils.dpToPx(17, myApplication);
                            iconRes = R.drawable.ic_mic_white_48dp;
                        }
                        else {
                            iconWidth = 0;
                            iconRes = 0;
                        }
                        forwardWidth = latestMessage2.level == 1 ? AppUtils.dpToPx(17, myApplication) : 0;
                        final int flags2 = latestMessage2.flags;
                        // As in mode 1, a flags value of 1 or 2 overrides the label and collapses
                        // the forward icon.
                        if (flags2 == 1 || flags2 == 2) {
                            label = myApplication.getResources().getString(R.string.other_user_delete_message);
                            forwardWidth = 0;
                        }
                    }
                    else {
                        label = "";
                        iconRes = 0;
                        iconWidth = 0;
                        forwardWidth = 0;
                    }
                    // selected 0 shows the empty check and any other value shows the checked
                    // image, so the selection state lives on the MessageGroup itself.
                    if (messageGroup2.selected == 0) {
                        messageViewHolder3.forwardIcon.setImageResource(R.drawable.check);
                    }
                    else {
                        messageViewHolder3.forwardIcon.setImageResource(R.drawable.checked_p);
                    }
                    messageViewHolder3.contentText.setText(text);
                    messageViewHolder3.timeText.setText(senderName);
                    messageViewHolder3.senderText.setText(label);
                    final ImageView readIcon = messageViewHolder3.readIcon;
                    readIcon.getLayoutParams().width = iconWidth;
                    // The image is set even when iconRes is 0, which clears it. statusIcon's
                    // params are set back explicitly so the new width takes effect.
                    readIcon.setImageResource(iconRes);
                    final View statusIcon = messageViewHolder3.statusIcon;
                    final ViewGroup.LayoutParams layoutParams = statusIcon.getLayoutParams();
                    layoutParams.width = forwardWidth;
                    statusIcon.setLayoutParams(layoutParams);
                    // Taps on the row background go to action 4 with this holder.
                    messageViewHolder3.replyBox.setOnClickListener(new MultiActionClickListener(4, this, messageViewHolder3));
                }
                groupMessageDao2.markTransactionSuccessful();
                groupMessageDao2.endTransaction();
                GroupMessageDao.release();
                break;
            }
            default: {
                // Mode 3 and any unlisted value bind like mode 2. The differences are the
                // MessageTitleViewHolder and MessageViewHolder classes, group-or-individual header
                // text and click action 5.
                final GroupMessageDao groupMessageDao3 = (GroupMessageDao)this.store;
                groupMessageDao3.openDatabase();
                groupMessageDao3.beginTransaction2();
                final int viewType = this.getItemViewType(index);
                if (viewType != 0) {
                    if (viewType == 1) {
                        final String s4 = (String)this.urls.get(index);
                        final MessageTitleViewHolder messageTitleViewHolder = (MessageTitleViewHolder)itemViewHolder;
                        // Any marker without groupTitleUse is labelled with the individual string,
                        // whereas mode 2 leaves it blank.
                        final String categoryTitle = s4.contains("groupTitleUse") ? messageTitleViewHolder.root.getContext().getString(R.string.group)
                                : messageTitleViewHolder.root.getContext().getString(R.string.individual);
                        messageTitleViewHolder.titleText.setText(categoryTitle);
                    }
                }
                else {
                    final MessageViewHolder messageViewHolder = (MessageViewHolder)itemViewHolder;
                    final MessageGroup messageGroup3 = (MessageGroup)this.urls.get(index);
                    final ReportRecord latestMessage3 = groupMessageDao3.getLatestMessage(messageGroup3.id);
                    GroupUserInfo sender;
                    if (latestMessage3 != null) {
                        final GroupMember memberById3 = groupMessageDao3.getMemberById(latestMessage3.count);
                        if (memberById3 != null) {
                            sender = groupMessageDao3.findUserInfoById(memberById3.userId);
                        }
                        else {
                            sender = null;
                        }
                    }
                    else {
                        sender = null;
                    }
                    final int groupType = messageGroup3.groupType;
                    // host and items are read as the current user and the application context, the
                    // same as mode 2.
                    final GroupUserInfo groupUserInfo7 = (GroupUserInfo)this.host;
                    final Context myApplication2 = (MyApplication)this.items;
                    String text2;
                    String senderName;
                    if (groupType == 0) {
                        text2 = AppUtils.getAppLanguage().equals("en") ? messageGroup3.englishName : messageGroup3.chineseName;
                        if (sender != null) {
                            senderName = sender.id == groupUserInfo7.id ? myApplication2.getResources().getString(R.string.you)
                                    : AppUtils.getAppLanguage().equals("en") ? sender.englishName : sender.chineseName;
                        }
                        else {
                            senderName = "";
                        }
                    }
                    else if (groupType == 1) {
                        // getMembers receives both the group id and the current user's id; names
                        // are joined with a comma and space.
                        final ArrayList<GroupMember> members3 = groupMessageDao3.getMembers(messageGroup3.id, groupUserInfo7.id);
                        text2 = "";
                        for (int k = 0; k < members3.size(); ++k) {
                            final GroupUserInfo memberInfo = groupMessageDao3.findUserInfoById(members3.get(k).userId);
                            if (AppUtils.getAppLanguage().equals("en")) {
                                text2 = TextBuilder.create(text2).append(memberInfo.englishName).toString();
                            }
                            else {
                                text2 = TextBuilder.create(text2).append(memberInfo.chineseName).toString();
                            }
                            if (k < members3.size() - 1) {
                                text2 = StringUtils.concat(text2, ", ");
                            }
                        }
                        if (sender != null) {
                            senderName = sender.id == groupUserInfo7.id ? myApplication2.getResources().getString(R.string.you)
                                    : AppUtils.getAppLanguage().equals("en") ? sender.englishName : sender.chineseName;
                        }
                        else {
                            senderName = "";
                        }
                    }
                    else {
                        senderName = "";
                        text2 = "";
                    }
                    int iconWidth;
                    int forwardWidth;
                    String label;
                    int iconRes;
                    if (latestMessage3 != null) {
                        label = latestMessage3.label;
                        final String note3 = latestMessage3.note;
                        if (note3.equals("T")) {
                            label = latestMessage3.label;
                            iconWidth = 0;
                            iconRes = 0;
                        }
                        else if (note3.equals("S")) {
                            label = myApplication2.getResources().getString(R.string.sticker);
                            iconWidth = AppUtils.dpToPx(17, myApplication2);
                            iconRes = R.drawable.stickers_chatlist_p;
                        }
                        else if (note3.equals("I")) {
                            label = latestMessage3.label.isEmpty() ? myApplication2.getResources().getString(R.string.image) : latestMessage3.label;
                            iconWidth = AppUtils.dpToPx(17, myApplication2);
                            iconRes = R.drawable.ic_image_white_48dp;
                        }
                        else if (note3.equals("A")) {
                            label = latestMessage3.label;
                            iconWidth = AppUtils.dpToPx(17, myApplication2);
                            iconRes = R.drawable.ic_mic_white_48dp;
                        }
                        else {
                            iconWidth = 0;
                            iconRes = 0;
                        }
                        // Forward icon width follows the same level and flags rules as the other
                        // chat modes.
                        forwardWidth = latestMessage3.level == 1 ? AppUtils.dpToPx(17, myApplication2) : 0;
                        final int flags3 = latestMessage3.flags;
                        if (flags3 == 1 || flags3 == 2) {
                            label = myApplication2.getResources().getString(R.string.other_user_delete_message);
                            forwardWidth = 0;
                        }
                    }
                    else {
                        label = "";
                        iconRes = 0;
                        iconWidth = 0;
                        forwardWidth = 0;
                    }
                    // The badge image reflects the selected flag: 0 shows the empty check.
                    if (messageGroup3.selected == 0) {
                        messageViewHolder.badgeImage.setImageResource(R.drawable.check);
                    }
                    else {
                        messageViewHolder.badgeImage.setImageResource(R.drawable.checked_p);
                    }
                    messageViewHolder.nameText.setText(text2);
                    messageViewHolder.timeText.setText(senderName);
                    messageViewHolder.contentText.setText(label);
                    final ImageView attachmentImage = messageViewHolder.attachmentImage;
                    // A zero iconRes clears the type image, and its zero width collapses it.
                    attachmentImage.getLayoutParams().width = iconWidth;
                    attachmentImage.setImageResource(iconRes);
                    final View avatarImage = messageViewHolder.avatarImage;
                    final ViewGroup.LayoutParams layoutParams2 = avatarImage.getLayoutParams();
                    layoutParams2.width = forwardWidth;
                    avatarImage.setLayoutParams(layoutParams2);
                    // The divider field holds the background_view, so taps on the row background
                    // reach action 5.
                    messageViewHolder.divider.setOnClickListener(new MultiActionClickListener(5, this, messageViewHolder));
                }
                // Closes the transaction for both header and target rows before returning.
                groupMessageDao3.markTransactionSuccessful();
                groupMessageDao3.endTransaction();
                GroupMessageDao.release();
                break;
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        ViewHolder o = null;
        // Mode 0 always inflates download_item and mode 1 always inflates group_message_list_item.
        // Modes 2 and 3 pick a layout by view type: headers use item_message_target_category and
        // targets use group_message_forward_list_item. Any other view type returns null.
        switch (this.adapterType) {
            case 0: {
                final View h = ToolbarHelper.inflate(parent, R.layout.download_item, parent, false);
                o = new DownloadViewHolder(h);
                break;
            }
            default: {
                switch (viewType) {
                    default: {
                        o = null;
                        break;
                    }
                    case 1: {
                        final View h2 = ToolbarHelper.inflate(parent, R.layout.item_message_target_category, parent, false);
                        final MessageTitleViewHolder messageTitleViewHolder = new MessageTitleViewHolder(h2);
                        o = messageTitleViewHolder;
                        messageTitleViewHolder.root = h2;
                        messageTitleViewHolder.titleText = (TextView)h2.findViewById(R.id.title_text_view);
                        // Header text is forced to black through the application held in items, so
                        // items must be set before the first row is created.
                        messageTitleViewHolder.titleText.setTextColor(((MyApplication)this.items).getResources().getColor(R.color.black));
                        break;
                    }
                    case 0: {
                        final View h3 = ToolbarHelper.inflate(parent, R.layout.group_message_forward_list_item, parent, false);
                        final MessageViewHolder messageViewHolder = new MessageViewHolder(h3);
                        o = messageViewHolder;
                        messageViewHolder.root = h3;
                        // The same layout ids map onto differently named holder fields than in
                        // mode 2. Mode 3 binding reads these names; for example, background_view
                        // becomes divider and iv_checkBox becomes badgeImage.
                        messageViewHolder.divider = h3.findViewById(R.id.background_view);
                        messageViewHolder.nameText = (TextView)h3.findViewById(R.id.tv_title_text_view);
                        messageViewHolder.timeText = (TextView)h3.findViewById(R.id.tv_sender);
                        messageViewHolder.contentText = (TextView)h3.findViewById(R.id.tv_content);
                        messageViewHolder.attachmentImage = (ImageView)h3.findViewById(R.id.iv_message_type);
                        messageViewHolder.avatarImage = (ImageView)h3.findViewById(R.id.iv_forward);
                        messageViewHolder.badgeImage = (ImageView)h3.findViewById(R.id.iv_checkBox);
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (viewType) {
                    default: {
                        o = null;
                        break;
                    }
                    case 1: {
                        final View h4 = ToolbarHelper.inflate(parent, R.layout.item_message_target_category, parent, false);
                        final GroupViewHolder groupViewHolder = new GroupViewHolder(h4);
                        o = groupViewHolder;
                        groupViewHolder.row = h4;
                        groupViewHolder.titleText = (TextView)h4.findViewById(R.id.title_text_view);
                        // Mode 2 headers get the same black text, again read through items.
                        groupViewHolder.titleText.setTextColor(((MyApplication)this.items).getResources().getColor(R.color.black));
                        break;
                    }
                    case 0: {
                        final View h5 = ToolbarHelper.inflate(parent, R.layout.group_message_forward_list_item, parent, false);
                        final MessageViewHolder3 messageViewHolder3 = new MessageViewHolder3(h5);
                        o = messageViewHolder3;
                        messageViewHolder3.bubble = h5;
                        // background_view is stored as replyBox, the view mode 2 binding gives its
                        // click listener.
                        messageViewHolder3.replyBox = h5.findViewById(R.id.background_view);
                        messageViewHolder3.contentText = (TextView)h5.findViewById(R.id.tv_title_text_view);
                        messageViewHolder3.timeText = (TextView)h5.findViewById(R.id.tv_sender);
                        messageViewHolder3.senderText = (TextView)h5.findViewById(R.id.tv_content);
                        messageViewHolder3.readIcon = (ImageView)h5.findViewById(R.id.iv_message_type);
                        messageViewHolder3.statusIcon = (ImageView)h5.findViewById(R.id.iv_forward);
                        messageViewHolder3.forwardIcon = (ImageView)h5.findViewById(R.id.iv_checkBox);
                        break;
                    }
                }
                break;
            }
            case 1: {
                // Mode 1 creates one row type and finds every view once here, so binding only sets
                // text, widths and listeners.
                final View h6 = ToolbarHelper.inflate(parent, R.layout.group_message_list_item, parent, false);
                final ChatBubbleViewHolder chatBubbleViewHolder = new ChatBubbleViewHolder(h6);
                chatBubbleViewHolder.bubbleView = h6.findViewById(R.id.background_view);
                chatBubbleViewHolder.avatarContainer = h6.findViewById(R.id.role_color_view);
                chatBubbleViewHolder.nameView = (TextView)h6.findViewById(R.id.tv_title);
                chatBubbleViewHolder.timeView = (TextView)h6.findViewById(R.id.tv_sender);
                chatBubbleViewHolder.textView = (TextView)h6.findViewById(R.id.tv_content);
                chatBubbleViewHolder.statusView = (TextView)h6.findViewById(R.id.tv_date);
                chatBubbleViewHolder.readCountView = (TextView)h6.findViewById(R.id.tv_count);
                chatBubbleViewHolder.imageView = (ImageView)h6.findViewById(R.id.iv_message_type);
                chatBubbleViewHolder.fileIcon = (ImageView)h6.findViewById(R.id.iv_forward);
                o = chatBubbleViewHolder;
                break;
            }
        }
        return o;
    }

    /**
     * Finds the entry by download id with a linear scan. A new id is appended and announced as an
     * insert at the last index; with 3 rows, for example, it lands at index 3. A known id only
     * swaps in the new Download and refreshes that row.
     */
    public void addDownload(final Download download) {
        boolean found = false;
        int i = 0;
        ArrayList entries;
        ChannelEntry channelEntry;
        while (true) {
            entries = (ArrayList)this.items;
            if (i >= entries.size()) {
                i = -1;
                channelEntry = null;
                break;
            }
            channelEntry = (ChannelEntry)entries.get(i);
            if (channelEntry.id == download.id) {
                found = true;
                break;
            }
            ++i;
        }
        final BatchAdapter notifier = this;
        if (!found) {
            final ChannelEntry newEntry = new ChannelEntry();
            // Speed starts at 0, so the row shows no speed text until updateDownload reports one.
            newEntry.updateTime = 0L;
            newEntry.id = download.id;
            newEntry.content = download;
            entries.add(newEntry);
            notifier.notifyItemRangeInserted(entries.size() - 1, 1);
        }
        else {
            channelEntry.content = download;
            // A null payload asks for a full rebind. updateTime keeps the speed from the last
            // update.
            notifier.notifyItemRangeChanged(i, 1, null);
        }
    }

    /**
     * Refreshes or removes the row with a matching id, storing the given speed in updateTime for
     * onBindViewHolder to format.
     */
    public void updateDownload(final Download download, final long speed) {
        int i = 0;
        ArrayList entries;
        BatchDownloadActivity activity;
        while (true) {
            entries = (ArrayList)this.items;
            activity = (BatchDownloadActivity)this.host;
            if (i >= entries.size()) {
                break;
            }
            final ChannelEntry channelEntry = (ChannelEntry)entries.get(i);
            if (channelEntry.id == download.id) {
                final int ordinal = download.state.ordinal();
                final BatchAdapter notifier = this;
                // Ordinals 7 and 8 drop the row and also remove its id from store. If the same id
                // is added again and completes, it goes through the save path once more. The empty
                // view appears when the last row goes.
                if (ordinal != 7 && ordinal != 8) {
                    channelEntry.content = download;
                    channelEntry.updateTime = speed;
                    notifier.notifyItemRangeChanged(i, 1, null);
                }
                else {
                    entries.remove(i);
                    ((ArrayList)this.store).remove(Integer.valueOf(download.id));
                    // The removal is announced at the index the entry held, so adapter positions
                    // after it shift down by one.
                    notifier.notifyItemRangeRemoved(i, 1);
                    if (entries.size() == 0) {
                        activity.showEmptyView();
                    }
                }
                // Only the first match is handled; addDownload never appends a second entry for an
                // id it already lists.
                return;
            }
            ++i;
        }
        // An unknown id changes nothing, but an empty list still triggers the empty view, for
        // example after the last row was removed by an earlier update.
        if (entries.isEmpty()) {
            activity.showEmptyView();
        }
    }
}
