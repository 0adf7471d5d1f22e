/*
 * Turns a list of chat items into RecyclerView rows for a group conversation. There are separate
 * bubble layouts for the current user's messages and everyone else's, audio rows with a seek bar,
 * centered server notices and empty placeholder rows. getItemViewType picks one of six layouts
 * from the message type string, its flags and whether the row's group id equals userInfo.id.
 * onCreateViewHolder inflates that layout and caches its child views, and onBindViewHolder hands
 * each row to bindMessage. bindMessage reads the previous row for date headers and sender
 * grouping, looks up replied-to messages through a GroupMessageDao, and marks selected rows from
 * selectedPositions.
 */
package app.groupmessage;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import app.touch.TouchListener;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.core.GroupMessageDao;
import app.holder.LongClickHandler;
import app.holder.MultiActionClickListener;
import app.model.GroupMember;
import app.model.GroupUserInfo;
import app.model.MessageGroup;
import app.model.ReportRecord;
import app.model2.AppUtils;
import app.ui.TaskHolder;
import app.audio.AudioRecorder;
import app.util.DateUtils2;

import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.bumptech.glide.Glide;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public final class GroupMessageAdapter extends RecyclerView.Adapter {
    /**
     * bindMessage resets this to false on every bind. The checks on it inside each branch
     * therefore always draw the plain bubble first, and the selected look comes only from
     * selectedPositions at the end of the branch.
     */
    public Boolean selectionMode;
    /**
     * Maps row positions to Boolean values. bindMessage looks it up with the autoboxed int
     * position, and a missing key or a false value both draw the plain bubble. It must be non-null
     * before the first bind, because every non-placeholder branch calls get on it.
     */
    public HashMap selectedPositions;
    /**
     * Holds ChatItemInfo elements, and every method here casts elements to that type. Adapter
     * positions index this list directly, so position i is always items.get(i). setItems replaces
     * its contents in place rather than swapping the reference.
     */
    public ArrayList items;
    /**
     * The viewing user. getItemViewType compares its id with each row's group id to choose own or
     * other layouts. bindMessage reads its names, user id and key for the "you" labels, the
     * group-creator check and parent group lookups.
     */
    public GroupUserInfo userInfo;
    public MessageGroup messageRepo;
    /**
     * Used through loadImage(source, view) to fill image message thumbnails and reply-preview
     * icons from paths returned by the DAO or by ChatItemInfo.getName.
     */
    public TaskHolder imageLoader;
    public GroupMember chatCache;
    public MessagingFragment listener;

    /**
     * Accepts a string only when three checks agree: the URL constructor parses it,
     * URLUtil.isValidUrl accepts it, and the whole string matches Patterns.WEB_URL. A string with
     * no scheme makes the constructor throw MalformedURLException, which returns false instead of
     * propagating. Sticker loads below are skipped whenever this returns false, so the sticker
     * view keeps whatever it last showed or its transparent placeholder.
     */
    public static boolean isValidWebUrl(String url) {
        try {
            new URL(url);
            return URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches();
        } catch (MalformedURLException e) {
            return false;
        }
    }

    @Override
    public final int getItemCount() {
        // items has no null guard here, so the list must be assigned before the RecyclerView asks
        // for a count.
        return this.items.size();
    }

    /**
     * Maps each row to one of six layouts. Odd values are the current user's own messages (green
     * layouts) and even values everyone else's (white layouts). Ownership comes from comparing the
     * row's group id with userInfo.id. A type containing "P" returns 5 before sender
     * or flags are looked at, and "NC" or "NR" return 4 for both sides. Audio "A" with flags 1 or
     * 2 falls through to 0 or 1, so that voice message is bound with a text layout. The deletion
     * branch in bindMessage depends on this, because it casts view types 0 and 2 to
     * FileMessageViewHolder2. Any new value needs a matching case in onCreateViewHolder, which
     * throws for unknown types.
     */
    @Override
    public final int getItemViewType(int position) {
        // userInfo must be set before the first layout pass, because its id is read here for every
        // row, including placeholder rows.
        ChatItemInfo item = (ChatItemInfo) this.items.get(position);
        int isSelf;
        if (item.group.id == this.userInfo.id) {
            isSelf = 1;
        } else {
            isSelf = 0;
        }
        ReportRecord message = item.message;
        String type = message.note;
        if (type.contains("P")) {
            return 5;
        }
        if (type.equals("A")) {
            int flags = message.flags;
            if (flags != 1 && flags != 2) {
                if (isSelf != 0) {
                    return 3;
                }
                return 2;
            }
        }
        if (!type.equals("NC") && !type.equals("NR")) {
            if (isSelf != 0) {
                return 1;
            }
            return 0;
        }
        return 4;
    }

    @Override
    public final void onBindViewHolder(ViewHolder itemViewHolder, int i) {
        // Every holder created by onCreateViewHolder extends MessageViewHolder2, so this cast
        // holds for all six view types. All the binding work happens in bindMessage.
        bindMessage((MessageViewHolder2) itemViewHolder, i);
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View vGroup;
        MessageViewHolder2 fileMessageViewHolder = null;
        LayoutInflater from = LayoutInflater.from(viewGroup.getContext());
        switch (viewType) {
            // Other-user text, sticker, image and file messages, plus deleted messages from
            // others. The deletion branch of bindMessage also casts to FileMessageViewHolder2 and
            // uses the same fields.
            case 0: {
                vGroup = from.inflate(R.layout.group_message_item_white, viewGroup, false);
                FileMessageViewHolder2 whiteHolder = new FileMessageViewHolder2(vGroup);
                fileMessageViewHolder = whiteHolder;
                whiteHolder.subtitleView = (TextView) vGroup.findViewById(R.id.tv_content);
                whiteHolder.titleView = (TextView) vGroup.findViewById(R.id.tv_sender);
                whiteHolder.subtitleView = (TextView) vGroup.findViewById(R.id.tv_content);
                whiteHolder.timeView = (TextView) vGroup.findViewById(R.id.tv_content_for_file);
                whiteHolder.senderView = (TextView) vGroup.findViewById(R.id.tv_time);
                whiteHolder.dateView = (TextView) vGroup.findViewById(R.id.tv_image_time);
                whiteHolder.nameView = (TextView) vGroup.findViewById(R.id.tv_date);
                whiteHolder.thumbView = (ImageView) vGroup.findViewById(R.id.iv_image);
                whiteHolder.iconView = (ImageView) vGroup.findViewById(R.id.iv_sticker);
                whiteHolder.progressBar = (ProgressBar) vGroup.findViewById(R.id.pb_loading_image);
                whiteHolder.bottomDivider = vGroup.findViewById(R.id.v_top_margin_view);
                whiteHolder.contentLayout = (RelativeLayout) vGroup.findViewById(R.id.rl_bubble);
                whiteHolder.actionLayout = (RelativeLayout) vGroup.findViewById(R.id.rl_forwarded_view);
                whiteHolder.cardView = (CardView) vGroup.findViewById(R.id.cv_reply_view);
                whiteHolder.sizeView = (TextView) vGroup.findViewById(R.id.tv_reply_name);
                whiteHolder.downloadIcon = (ImageView) vGroup.findViewById(R.id.iv_reply_type);
                whiteHolder.extensionView = (TextView) vGroup.findViewById(R.id.tv_reply_message);
                whiteHolder.statusIcon = (ImageView) vGroup.findViewById(R.id.iv_reply_image);
                whiteHolder.typeIcon = (ImageView) vGroup.findViewById(R.id.iv_reply_sticker);
                break;
            }
            // Own text, sticker, image and file messages, plus own deleted messages. In this
            // holder timeText is bound to tv_content, the message body, and dateText to tv_time,
            // the clock time.
            case 1: {
                vGroup = from.inflate(R.layout.group_message_item_green, viewGroup, false);
                ImageMessageViewHolder greenHolder = new ImageMessageViewHolder(vGroup);
                fileMessageViewHolder = greenHolder;
                greenHolder.senderName = (TextView) vGroup.findViewById(R.id.tv_sender);
                greenHolder.timeText = (TextView) vGroup.findViewById(R.id.tv_content);
                greenHolder.contentText = (TextView) vGroup.findViewById(R.id.tv_content_for_file);
                greenHolder.dateText = (TextView) vGroup.findViewById(R.id.tv_time);
                greenHolder.fileNameText = (TextView) vGroup.findViewById(R.id.tv_image_time);
                greenHolder.captionText = (TextView) vGroup.findViewById(R.id.tv_date);
                greenHolder.thumbnail = (ImageView) vGroup.findViewById(R.id.iv_image);
                greenHolder.thumbnailOverlay = (ImageView) vGroup.findViewById(R.id.iv_sticker);
                greenHolder.progressBar = (ProgressBar) vGroup.findViewById(R.id.pb_loading_image);
                greenHolder.rootView = vGroup.findViewById(R.id.v_top_margin_view);
                greenHolder.bubble = (RelativeLayout) vGroup.findViewById(R.id.rl_bubble);
                greenHolder.quoteBubble = (RelativeLayout) vGroup.findViewById(R.id.rl_forwarded_view);
                greenHolder.card = (CardView) vGroup.findViewById(R.id.cv_reply_view);
                greenHolder.sizeText = (TextView) vGroup.findViewById(R.id.tv_reply_name);
                greenHolder.playIcon = (ImageView) vGroup.findViewById(R.id.iv_reply_sticker);
                greenHolder.downloadIcon = (ImageView) vGroup.findViewById(R.id.iv_reply_type);
                greenHolder.durationText = (TextView) vGroup.findViewById(R.id.tv_reply_message);
                greenHolder.avatar = (ImageView) vGroup.findViewById(R.id.iv_reply_image);
                break;
            }
            // Other-user voice messages. The play button is cached as avatarView and the date
            // header view as senderView. bindMessage relies on these exact mappings when it shows
            // the date header and wires playback.
            case 2: {
                vGroup = from.inflate(R.layout.group_message_item_white_audio, viewGroup, false);
                VoiceMessageViewHolder whiteAudioHolder = new VoiceMessageViewHolder(vGroup);
                fileMessageViewHolder = whiteAudioHolder;
                whiteAudioHolder.titleView = (TextView) vGroup.findViewById(R.id.tv_sender);
                whiteAudioHolder.subtitleView = (TextView) vGroup.findViewById(R.id.tv_duration);
                whiteAudioHolder.timeView = (TextView) vGroup.findViewById(R.id.tv_time);
                whiteAudioHolder.senderView = (TextView) vGroup.findViewById(R.id.tv_date);
                whiteAudioHolder.avatarView = (ImageView) vGroup.findViewById(R.id.iv_play_button);
                whiteAudioHolder.progressSeekBar = (SeekBar) vGroup.findViewById(R.id.sb_seek_bar);
                whiteAudioHolder.loadingBar = (ProgressBar) vGroup.findViewById(R.id.pb_loading);
                whiteAudioHolder.rootView = vGroup.findViewById(R.id.v_top_margin_view);
                whiteAudioHolder.rootView = vGroup.findViewById(R.id.v_top_margin_view);
                whiteAudioHolder.contentLayout = (RelativeLayout) vGroup.findViewById(R.id.rl_bubble);
                whiteAudioHolder.actionLayout = (RelativeLayout) vGroup.findViewById(R.id.rl_forwarded_view);
                whiteAudioHolder.cardView = (CardView) vGroup.findViewById(R.id.cv_reply_view);
                whiteAudioHolder.durationView = (TextView) vGroup.findViewById(R.id.tv_reply_name);
                whiteAudioHolder.playIcon = (ImageView) vGroup.findViewById(R.id.iv_reply_type);
                whiteAudioHolder.sizeView = (TextView) vGroup.findViewById(R.id.tv_reply_message);
                whiteAudioHolder.menuIcon = (ImageView) vGroup.findViewById(R.id.iv_reply_image);
                // This is the only case that stores the holder as the root view's tag; the other
                // cases leave the tag unset.
                vGroup.setTag(fileMessageViewHolder);
                break;
            }
            case 3: {
                vGroup = from.inflate(R.layout.group_message_item_green_audio, viewGroup, false);
                AudioMessageViewHolder greenAudioHolder = new AudioMessageViewHolder(vGroup);
                fileMessageViewHolder = greenAudioHolder;
                greenAudioHolder.senderName = (TextView) vGroup.findViewById(R.id.tv_sender);
                greenAudioHolder.timeText = (TextView) vGroup.findViewById(R.id.tv_duration);
                greenAudioHolder.contentText = (TextView) vGroup.findViewById(R.id.tv_time);
                greenAudioHolder.dateText = (TextView) vGroup.findViewById(R.id.tv_date);
                greenAudioHolder.avatar = (ImageView) vGroup.findViewById(R.id.iv_play_button);
                greenAudioHolder.seekBar = (SeekBar) vGroup.findViewById(R.id.sb_seek_bar);
                greenAudioHolder.progressBar = (ProgressBar) vGroup.findViewById(R.id.pb_loading);
                greenAudioHolder.rootView = vGroup.findViewById(R.id.v_top_margin_view);
                greenAudioHolder.bubble = (RelativeLayout) vGroup.findViewById(R.id.rl_bubble);
                greenAudioHolder.quoteBubble = (RelativeLayout) vGroup.findViewById(R.id.rl_forwarded_view);
                greenAudioHolder.card = (CardView) vGroup.findViewById(R.id.cv_reply_view);
                greenAudioHolder.durationText = (TextView) vGroup.findViewById(R.id.tv_reply_name);
                greenAudioHolder.playIcon = (ImageView) vGroup.findViewById(R.id.iv_reply_type);
                greenAudioHolder.sizeText = (TextView) vGroup.findViewById(R.id.tv_reply_message);
                greenAudioHolder.downloadIcon = (ImageView) vGroup.findViewById(R.id.iv_reply_image);
                break;
            }
            case 4: {
                // Server notices for group creation and member additions. Only the date header and
                // the notice text are cached, which matches the two fields that bindMessage's
                // type-4 branch writes.
                vGroup = from.inflate(R.layout.group_message_server_item, viewGroup, false);
                FileMessageViewHolder serverHolder = new FileMessageViewHolder(vGroup);
                fileMessageViewHolder = serverHolder;
                serverHolder.dateText = (TextView) vGroup.findViewById(R.id.tv_date);
                serverHolder.timeText = (TextView) vGroup.findViewById(R.id.tv_server_message);
                break;
            }
            case 5: {
                // Rows whose type contains "P" get an empty View with no layout, so they take up
                // no visible space. bindMessage returns at once for this holder type.
                View v = new View(viewGroup.getContext());
                fileMessageViewHolder = new TextMessageViewHolder(v);
                break;
            }
            default:
                // Reached only if getItemViewType gains a value without a case here, since it
                // currently returns 0 to 5 only.
                throw new IllegalArgumentException("Invalid view type");
        }
        return fileMessageViewHolder;
    }

    /**
     * Binds one row in a fixed order. It first derives values shared by every layout: clock time,
     * date header, sender label, grouping margin and the replied-to message. It then branches on
     * the deletion flags and on the view type. Each branch sets visibility explicitly on the views
     * it touches, because holders are recycled and still show the previous row's state. It opens a
     * new GroupMessageDao on each call and may query it several times per row.
     */
    public final void bindMessage(MessageViewHolder2 messageViewHolder, int i) {
        ChatItemInfo dateInfo = (ChatItemInfo) this.items.get(i);
        ReportRecord report = dateInfo.message;
        // Placeholder rows have no child views to fill, so they skip every lookup below, including
        // the DAO queries.
        if (messageViewHolder instanceof TextMessageViewHolder) {
            return;
        }
        ReportRecord obj;
        // The previous row's message drives both the date header and the sender grouping. For the
        // first row it stays null, and both checks below treat that as a new block.
        if (i > 0) {
            obj = ((ChatItemInfo) this.items.get(i - 1)).message;
        } else {
            obj = null;
        }
        // getGroup supplies the sender whose localized name becomes the header. The value from
        // getName is used later as the source for image thumbnails, for audio duration and
        // playback, and for opening files. When it is null, image and audio rows show their
        // loading state.
        GroupUserInfo gInfo = ChatItemInfo.getGroup(dateInfo);
        String userName = ChatItemInfo.getName(dateInfo);
        Date date = report.date;
        String content = report.getLabel();
        // flag selects the deletion layouts when it is 1 or 2. note equal to 1 shows the view with
        // id rl_forwarded_view. A nonzero count is the id looked up as the replied-to message.
        int flag = report.getFlags();
        int note = report.getLevel();
        int count = report.getStatus();
        // 24-hour clock time, for example a message sent at 14:05 reads "14:05". Each bind builds
        // a new formatter, using the default locale and time zone.
        String timeLabel = new SimpleDateFormat("HH:mm").format(date);
        DateFormat dateFormatter;
        String senderLabel;
        // The language setting picks both the date header pattern and the sender's English or
        // Chinese name, so switching language changes the two together.
        if (AppUtils.getAppLanguage().equals("en")) {
            dateFormatter = new SimpleDateFormat("yyyy/M/d");
            senderLabel = gInfo.getEnglishName();
        } else {
            dateFormatter = new SimpleDateFormat("yyyy年M月d日");
            senderLabel = gInfo.getChineseName();
        }
        // A new DAO is created per bind with the row's context. Every reply, member, group and
        // attachment lookup below goes through this instance.
        GroupMessageDao dbHelper = new GroupMessageDao(messageViewHolder.itemView.getContext(), 1);
        GroupUserInfo currentUser = this.userInfo;
        // Default reply sender. It stays in use when the replied-to message exists but its member
        // record is not found, and then the reply card shows these removed-user labels.
        GroupUserInfo replySender = new GroupUserInfo(0, 0, "(已刪除)", "(Removed)", "TEMP", currentUser.getUserKey());
        ReportRecord repoMessage = null;
        // Reply lookup chain: first the message by report.getTotal() and count, then the member by
        // that message's count field, then the user info by the member's user id. If the message
        // is missing, repoMessage stays null and every layout hides its reply card.
        if (count != 0) {
            repoMessage = dbHelper.getMessageByGroupAndId(report.getTotal(), count);
            if (repoMessage != null) {
                GroupMember record = dbHelper.getMemberById(repoMessage.count);
                if (record != null) {
                    replySender = dbHelper.findUserInfoById(record.getUserId());
                }
            }
        }

        String dateLabel = "";
        View v = messageViewHolder.itemView;
        // The first row always gets a date header. Later rows get one only when their calendar day
        // differs from the previous row's day. The header reads today, yesterday (now minus one
        // day, compared by calendar day), or the language-specific date pattern. An empty
        // dateLabel means no header, and later checks rely on that.
        if (i == 0) {
            if (DateUtils2.isSameDay(date, Calendar.getInstance().getTime())) {
                dateLabel = v.getContext().getString(R.string.today);
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                if (DateUtils2.isSameDay(date, calendar.getTime())) {
                    dateLabel = v.getContext().getString(R.string.yesterday);
                } else {
                    dateLabel = dateFormatter.format(date);
                }
            }
        } else if (!DateUtils2.isSameDay(date, obj.date)) {
            if (DateUtils2.isSameDay(date, Calendar.getInstance().getTime())) {
                dateLabel = v.getContext().getString(R.string.today);
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                if (DateUtils2.isSameDay(date, calendar.getTime())) {
                    dateLabel = v.getContext().getString(R.string.yesterday);
                } else {
                    dateLabel = dateFormatter.format(date);
                }
            }
        }

        // Consecutive messages from the same sender on the same day share one header
        boolean showMargin;
        // Grouping rule. The sender name and the top margin view are hidden only when all of these
        // hold: this row and the previous one share the same count value, no date header was
        // added, and the previous row is not an NC or NR notice. For example, two messages with
        // count 12 on the same day show the name only on the first one.
        if (obj != null) {
            if (report.count == obj.count && dateLabel.equals("") && !obj.getNote().equals("NC") && !obj.getNote().equals("NR")) {
                senderLabel = "";
                showMargin = false;
            } else {
                showMargin = true;
            }
        } else {
            showMargin = true;
        }

        // The view type is computed again here rather than read from the holder, so the cast in
        // each branch below must match the case in onCreateViewHolder for the same value.
        int itemViewType = getItemViewType(i);
        // Resetting here makes each `if (this.selectionMode)` test below take the plain
        // background. The row's real selected state is applied afterwards from selectedPositions.
        this.selectionMode = Boolean.FALSE;

        // Flags 1 and 2 replace the content with a gray notice from the deletion string resources.
        // For these flags getItemViewType returns 0 or 1 for text and audio alike, and 4 or 5 only
        // for NC, NR or "P" types.
        if (flag == 1 || flag == 2) {
            // The other-user notice always uses other_user_delete_message, whatever the flag. Only
            // the own-message branch below tells flag 1 and flag 2 apart.
            if (itemViewType == 0 || itemViewType == 2) {
                FileMessageViewHolder2 fileHolder = (FileMessageViewHolder2) messageViewHolder;
                View bubble = fileHolder.contentLayout;
                bubble.setBackgroundResource(R.drawable.grpmsg_bubble_white);
                if (showMargin) {
                    fileHolder.bottomDivider.setVisibility(View.VISIBLE);
                } else {
                    fileHolder.bottomDivider.setVisibility(View.GONE);
                }

                if (senderLabel.equals("")) {
                    fileHolder.titleView.setVisibility(View.GONE);
                } else {
                    fileHolder.titleView.setVisibility(View.VISIBLE);
                    fileHolder.titleView.setText(senderLabel);
                }

                // Hides image, sticker, loading and file views left over from a recycled row, and
                // shows only the body text and the clock time.
                fileHolder.thumbView.setVisibility(View.GONE);
                fileHolder.iconView.setVisibility(View.GONE);
                fileHolder.progressBar.setVisibility(View.GONE);
                fileHolder.dateView.setVisibility(View.GONE);
                fileHolder.senderView.setVisibility(View.VISIBLE);
                fileHolder.subtitleView.setVisibility(View.VISIBLE);
                fileHolder.timeView.setVisibility(View.GONE);
                fileHolder.subtitleView.setText(R.string.other_user_delete_message);
                // Gray is set here and later reset to black by the normal branches. Recycled
                // holders therefore never keep the deleted colour on a live message.
                int grayColor = v.getContext().getResources().getColor(R.color.gray);
                fileHolder.subtitleView.setTextColor(grayColor);
                fileHolder.actionLayout.setVisibility(View.GONE);
                fileHolder.cardView.setVisibility(View.GONE);
                fileHolder.senderView.setText(timeLabel);
                fileHolder.dateView.setText(timeLabel);
                if (dateLabel.equals("")) {
                    fileHolder.nameView.setVisibility(View.GONE);
                } else {
                    fileHolder.nameView.setVisibility(View.VISIBLE);
                    fileHolder.nameView.setText(dateLabel);
                }

                // Deleted bubbles get a LongClickHandler that is given no message or position,
                // instead of the MessageLongClickListener that normal rows use.
                bubble.setOnLongClickListener(new LongClickHandler(4));
                // Padding is saved before and restored after setBackgroundResource. Setting a
                // background drawable can replace the view's padding with the drawable's own, and
                // that would shift the bubble content.
                int paddingLeft = bubble.getPaddingLeft();
                int paddingTop = bubble.getPaddingTop();
                int paddingRight = bubble.getPaddingRight();
                int paddingBottom = bubble.getPaddingBottom();
                // Both a missing entry and a false value give the plain bubble; only an explicit
                // true gives the selected drawable.
                if (this.selectedPositions.get(i) != null && ((Boolean) this.selectedPositions.get(i)).booleanValue()) {
                    bubble.setBackgroundResource(R.drawable.grpmsg_bubble_white_selected);
                } else {
                    bubble.setBackgroundResource(R.drawable.grpmsg_bubble_white);
                }

                bubble.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            } else {
                // Own deleted messages. The sender name is always hidden for the current user,
                // regardless of the grouping result.
                ImageMessageViewHolder imageHolder = (ImageMessageViewHolder) messageViewHolder;
                View bubble = imageHolder.bubble;
                bubble.setBackgroundResource(R.drawable.grpmsg_bubble_green);
                if (showMargin) {
                    imageHolder.rootView.setVisibility(View.VISIBLE);
                } else {
                    imageHolder.rootView.setVisibility(View.GONE);
                }

                imageHolder.senderName.setVisibility(View.GONE);
                imageHolder.thumbnail.setVisibility(View.GONE);
                imageHolder.thumbnailOverlay.setVisibility(View.GONE);
                imageHolder.progressBar.setVisibility(View.GONE);
                imageHolder.fileNameText.setVisibility(View.GONE);
                imageHolder.dateText.setVisibility(View.VISIBLE);
                imageHolder.timeText.setVisibility(View.VISIBLE);
                imageHolder.contentText.setVisibility(View.GONE);
                // Flag 2 shows admin_delete_message and flag 1 shows delete_message.
                if (flag == 2) {
                    imageHolder.timeText.setText(R.string.admin_delete_message);
                } else {
                    imageHolder.timeText.setText(R.string.delete_message);
                }

                int grayColor = v.getContext().getResources().getColor(R.color.gray);
                imageHolder.timeText.setTextColor(grayColor);
                imageHolder.quoteBubble.setVisibility(View.GONE);
                imageHolder.card.setVisibility(View.GONE);
                imageHolder.dateText.setText(timeLabel);
                imageHolder.fileNameText.setText(timeLabel);
                if (dateLabel.equals("")) {
                    imageHolder.captionText.setVisibility(View.GONE);
                } else {
                    imageHolder.captionText.setVisibility(View.VISIBLE);
                    imageHolder.captionText.setText(dateLabel);
                }

                // Own deleted bubbles get a different LongClickHandler argument from the
                // other-user deleted bubble above.
                bubble.setOnLongClickListener(new LongClickHandler(5));
                int paddingLeft = bubble.getPaddingLeft();
                int paddingTop = bubble.getPaddingTop();
                int paddingRight = bubble.getPaddingRight();
                int paddingBottom = bubble.getPaddingBottom();
                if (this.selectedPositions.get(i) != null && ((Boolean) this.selectedPositions.get(i)).booleanValue()) {
                    bubble.setBackgroundResource(R.drawable.grpmsg_bubble_green_selected);
                } else {
                    bubble.setBackgroundResource(R.drawable.grpmsg_bubble_green);
                }

                bubble.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
        } else {
            // Sticker images below are fetched from the network with Glide's disk cache turned off
            // (DiskCacheStrategy.NONE), so each bind downloads them again unless Glide's memory
            // cache still holds them.
            TaskHolder loader = this.imageLoader;
            DiskCacheStrategy cacheStrategy = DiskCacheStrategy.NONE;
            if (itemViewType == 0) {
                FileMessageViewHolder2 fileHolder = (FileMessageViewHolder2) messageViewHolder;
                // The long-click listener gets the adapter, holder, message and position. The last
                // argument differs per layout (2, 3, 0 and 1 across the four bubble types).
                MessageLongClickListener longClickListener = new MessageLongClickListener(this, fileHolder, report, i, 2);
                View bubble = fileHolder.contentLayout;
                bubble.setOnLongClickListener(longClickListener);
                if (this.selectionMode) {
                    bubble.setBackgroundResource(R.drawable.grpmsg_bubble_white_selected);
                } else {
                    bubble.setBackgroundResource(R.drawable.grpmsg_bubble_white);
                }

                // Only note value 1 shows rl_forwarded_view; every other value hides it. This is
                // set explicitly because the holder may be reused from a row that showed it.
                if (note == 1) {
                    fileHolder.actionLayout.setVisibility(View.VISIBLE);
                } else {
                    fileHolder.actionLayout.setVisibility(View.GONE);
                }

                // Without a replied-to message the card is hidden and its click listener cleared,
                // so a recycled holder cannot jump to the previous row's reply target.
                if (repoMessage == null) {
                    fileHolder.cardView.setVisibility(View.GONE);
                    fileHolder.cardView.setOnClickListener(null);
                } else {
                    fileHolder.cardView.setVisibility(View.VISIBLE);
                    fileHolder.statusIcon.setVisibility(View.GONE);
                    fileHolder.downloadIcon.setVisibility(View.GONE);
                    fileHolder.typeIcon.setVisibility(View.GONE);
                    fileHolder.statusIcon.setImageResource(android.R.color.transparent);
                    fileHolder.downloadIcon.setImageResource(android.R.color.transparent);
                    // Reply header name. It shows "you" when the replied-to sender is the current
                    // user and the type has no "P". Types containing "P" show the parent group's
                    // localized name, found by the replied message's status. Otherwise it shows
                    // the sender's localized name. When the parent group is not found, the header
                    // text is left unchanged.
                    if (replySender.getUserId() == currentUser.getUserId() && !repoMessage.getNote().contains("P")) {
                        String youText = v.getContext().getString(R.string.you);
                        fileHolder.sizeView.setText(youText);
                    } else if (repoMessage.getNote().contains("P")) {
                        int parentGroupId = repoMessage.getStatus();
                        String userKey = currentUser.getUserKey();
                        MessageGroup parentGroup = dbHelper.findMessageGroup(parentGroupId, currentUser.getUserId(), userKey);
                        if (parentGroup != null) {
                            if (AppUtils.getAppLanguage().equals("en")) {
                                fileHolder.sizeView.setText(parentGroup.englishName);
                            } else {
                                fileHolder.sizeView.setText(parentGroup.chineseName);
                            }
                        }
                    } else if (AppUtils.getAppLanguage().equals("en")) {
                        fileHolder.sizeView.setText(replySender.getEnglishName());
                    } else {
                        fileHolder.sizeView.setText(replySender.getChineseName());
                    }

                    if (!repoMessage.getNote().equals("A") && !repoMessage.getNote().equals("PA")) {
                        if (!repoMessage.getNote().equals("I") && !repoMessage.getNote().equals("PI")) {
                            if (!repoMessage.getNote().equals("S") && !repoMessage.getNote().equals("PS")) {
                                fileHolder.extensionView.setText(repoMessage.getLabel());
                            } else {
                                fileHolder.typeIcon.setVisibility(View.VISIBLE);
                                fileHolder.downloadIcon.setVisibility(View.GONE);
                                String stickerText = v.getContext().getString(R.string.sticker);
                                fileHolder.extensionView.setText(stickerText);
                                fileHolder.extensionView.setVisibility(View.VISIBLE);
                                String appDomain = MyApplication.appDomain;
                                // The sticker address is the eclass.stickerUrl system property, or
                                // the built-in default when it is unset, followed by the message
                                // label. isValidWebUrl must accept it before Glide is called.
                                String stickerUrl = System.getProperty("eclass.stickerUrl", "https://apps.school.example") + repoMessage.getLabel();
                                if (isValidWebUrl(stickerUrl)) {
                                    Glide.with(v.getContext()).load(stickerUrl).placeholder(android.R.color.transparent).diskCacheStrategy(cacheStrategy).dontAnimate().centerCrop().into(fileHolder.typeIcon);
                                }
                            }
                        } else {
                            fileHolder.statusIcon.setVisibility(View.VISIBLE);
                            fileHolder.downloadIcon.setVisibility(View.VISIBLE);
                            fileHolder.downloadIcon.setImageResource(R.drawable.ic_image_parent);
                            // An empty label shows the generic image string with no thumbnail.
                            // Only non-empty labels go on to the PI parsing or to the attachment
                            // lookup by the reply's own id.
                            if (repoMessage.getLabel().isEmpty()) {
                                String imageText = v.getContext().getString(R.string.image);
                                fileHolder.extensionView.setText(imageText);
                            } else if (repoMessage.getNote().equals("PI")) {
                                // Label holds "caption,messageId" of the parent's image
                                String label = repoMessage.getLabel();
                                // Split at the last comma, so commas inside the caption survive.
                                // For example, "a,b,42" gives caption "a,b" and id "42", and ",42"
                                // gives an empty caption, which becomes the image string. A label
                                // with no comma is used whole as the caption and no thumbnail is
                                // loaded.
                                int lastIndexOf = label.lastIndexOf(",");
                                String caption;
                                if (lastIndexOf != -1) {
                                    caption = label.substring(0, lastIndexOf);
                                    if (caption.equals("")) {
                                        caption = v.getContext().getString(R.string.image);
                                    }
                                    String messageId = label.substring(lastIndexOf + 1);
                                    int parentGroupId = repoMessage.getStatus();
                                    String userKey = currentUser.getUserKey();
                                    MessageGroup parentGroup = dbHelper.findMessageGroup(parentGroupId, currentUser.getUserId(), userKey);
                                    if (parentGroup != null) {
                                        // The part after the last comma goes through
                                        // Integer.valueOf. Text that is not an integer, such as
                                        // "7x", throws NumberFormatException, and nothing in
                                        // bindMessage catches it.
                                        ReportRecord parentImage = dbHelper.getMessageByGroupAndId(parentGroup.groupId, Integer.valueOf(messageId));
                                        if (parentImage != null) {
                                            String imagePath = dbHelper.getAttachmentPath(parentImage.getId());
                                            if (imagePath != null) {
                                                loader.loadImage(imagePath, fileHolder.statusIcon);
                                            }
                                        }
                                    }
                                } else {
                                    caption = repoMessage.getLabel();
                                }
                                fileHolder.extensionView.setText(caption);
                            } else {
                                fileHolder.extensionView.setText(repoMessage.getLabel());
                                String imagePath = dbHelper.getAttachmentPath(repoMessage.getId());
                                if (imagePath != null) {
                                    loader.loadImage(imagePath, fileHolder.statusIcon);
                                }
                            }
                        }
                    } else {
                        fileHolder.downloadIcon.setVisibility(View.VISIBLE);
                        fileHolder.downloadIcon.setImageResource(R.drawable.ic_mic_parent);
                        fileHolder.extensionView.setText(repoMessage.getLabel());
                    }

                    // Tapping the reply card passes count, the replied-to message id, along with a
                    // per-layout number to MessageClickListener.
                    MessageClickListener clickListener = new MessageClickListener(this, count, 2);
                    fileHolder.cardView.setOnClickListener(clickListener);
                }

                // Resets the body colour to black, because this holder may have last shown a gray
                // deletion notice.
                fileHolder.subtitleView.setTextColor(android.graphics.Color.BLACK);
                if (showMargin) {
                    fileHolder.bottomDivider.setVisibility(View.VISIBLE);
                } else {
                    fileHolder.bottomDivider.setVisibility(View.GONE);
                }

                if (senderLabel.equals("")) {
                    fileHolder.titleView.setVisibility(View.GONE);
                } else {
                    fileHolder.titleView.setVisibility(View.VISIBLE);
                    fileHolder.titleView.setText(senderLabel);
                }

                if (report.getNote().equals("T")) {
                    fileHolder.thumbView.setVisibility(View.GONE);
                    fileHolder.iconView.setVisibility(View.GONE);
                    fileHolder.progressBar.setVisibility(View.GONE);
                    fileHolder.dateView.setVisibility(View.GONE);
                    fileHolder.senderView.setVisibility(View.VISIBLE);
                    fileHolder.subtitleView.setVisibility(View.VISIBLE);
                    fileHolder.timeView.setVisibility(View.GONE);
                } else if (report.getNote().equals("S")) {
                    fileHolder.thumbView.setVisibility(View.GONE);
                    fileHolder.iconView.setVisibility(View.VISIBLE);
                    fileHolder.progressBar.setVisibility(View.VISIBLE);
                    fileHolder.timeView.setVisibility(View.GONE);
                    fileHolder.subtitleView.setVisibility(View.GONE);
                    fileHolder.senderView.setVisibility(View.VISIBLE);
                    fileHolder.dateView.setVisibility(View.GONE);
                    String appDomain = MyApplication.appDomain;
                    String stickerUrl = System.getProperty("eclass.stickerUrl", "https://apps.school.example") + report.getLabel();
                    if (isValidWebUrl(stickerUrl)) {
                        // The loading bar is shown before the request starts. A ViewHolderPosition
                        // holding this holder is attached as the Glide request listener.
                        Glide.with(v.getContext()).load(stickerUrl).placeholder(android.R.color.transparent).diskCacheStrategy(cacheStrategy).dontAnimate().centerCrop().listener(new ViewHolderPosition(fileHolder, 1)).into(fileHolder.iconView);
                    }
                } else if (report.getNote().equals("I")) {
                    fileHolder.thumbView.setVisibility(View.VISIBLE);
                    fileHolder.iconView.setVisibility(View.GONE);
                    fileHolder.progressBar.setVisibility(View.VISIBLE);
                    fileHolder.timeView.setVisibility(View.GONE);
                    // An image without a caption hides the body and the normal time, and shows the
                    // time in tv_image_time, laid over the picture. An image with a caption shows
                    // the body and the normal time instead.
                    if (report.getLabel().equals("")) {
                        fileHolder.subtitleView.setVisibility(View.GONE);
                        fileHolder.senderView.setVisibility(View.GONE);
                        fileHolder.dateView.setVisibility(View.VISIBLE);
                    } else {
                        fileHolder.subtitleView.setVisibility(View.VISIBLE);
                        fileHolder.senderView.setVisibility(View.VISIBLE);
                        fileHolder.dateView.setVisibility(View.GONE);
                    }

                    // Clearing to transparent before the asynchronous load keeps a recycled holder
                    // from briefly showing the previous row's picture.
                    fileHolder.thumbView.setImageResource(android.R.color.transparent);
                    if (userName != null) {
                        loader.loadImage(userName, fileHolder.thumbView);
                    }

                    fileHolder.thumbView.setOnLongClickListener(longClickListener);
                    // The thumbnail gets both the row's long-click listener and its own tap
                    // listener, so long-pressing the image behaves like long-pressing the bubble.
                    fileHolder.thumbView.setOnClickListener(new AttachmentImageClickListener(report, 1));
                } else if (report.getNote().equals("F")) {
                    fileHolder.thumbView.setVisibility(View.GONE);
                    fileHolder.iconView.setVisibility(View.GONE);
                    fileHolder.progressBar.setVisibility(View.GONE);
                    fileHolder.dateView.setVisibility(View.GONE);
                    fileHolder.senderView.setVisibility(View.VISIBLE);
                    fileHolder.subtitleView.setVisibility(View.GONE);
                    fileHolder.timeView.setVisibility(View.VISIBLE);
                    // Underline the file name like a link
                    fileHolder.timeView.setPaintFlags(fileHolder.subtitleView.getPaintFlags() | 8);
                    fileHolder.timeView.setTextColor(v.getContext().getResources().getColor(R.color.material_blue_500));
                    // Tapping the file name passes the getName value, the message and the position
                    // to OpenFileClickListener.
                    fileHolder.timeView.setOnClickListener(new OpenFileClickListener(this, userName, report, i, 1));
                }

                // The content goes into both the body view and the file-name view, and the time
                // into both time views. The visibility chosen above decides which of each pair the
                // user sees.
                fileHolder.subtitleView.setText(content);
                fileHolder.timeView.setText(content);
                fileHolder.senderView.setText(timeLabel);
                fileHolder.dateView.setText(timeLabel);
                if (dateLabel.equals("")) {
                    fileHolder.nameView.setVisibility(View.GONE);
                } else {
                    fileHolder.nameView.setVisibility(View.VISIBLE);
                    fileHolder.nameView.setText(dateLabel);
                }

                // Same padding save and restore as in the deletion branch, so the selected and
                // plain drawables leave the content in place.
                int paddingLeft = bubble.getPaddingLeft();
                int paddingTop = bubble.getPaddingTop();
                int paddingRight = bubble.getPaddingRight();
                int paddingBottom = bubble.getPaddingBottom();
                if (this.selectedPositions.get(i) != null && ((Boolean) this.selectedPositions.get(i)).booleanValue()) {
                    bubble.setBackgroundResource(R.drawable.grpmsg_bubble_white_selected);
                } else {
                    bubble.setBackgroundResource(R.drawable.grpmsg_bubble_white);
                }

                bubble.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            } else if (itemViewType == 1) {
                // Own messages use the green layout and long-click argument 3. The sender name
                // stays hidden whatever the grouping result.
                ImageMessageViewHolder imageHolder = (ImageMessageViewHolder) messageViewHolder;
                MessageLongClickListener longClickListener = new MessageLongClickListener(this, imageHolder, report, i, 3);
                View bubble = imageHolder.bubble;
                bubble.setOnLongClickListener(longClickListener);
                if (this.selectionMode) {
                    bubble.setBackgroundResource(R.drawable.grpmsg_bubble_green_selected);
                } else {
                    bubble.setBackgroundResource(R.drawable.grpmsg_bubble_green);
                }

                if (note == 1) {
                    imageHolder.quoteBubble.setVisibility(View.VISIBLE);
                } else {
                    imageHolder.quoteBubble.setVisibility(View.GONE);
                }

                if (repoMessage == null) {
                    imageHolder.card.setVisibility(View.GONE);
                    imageHolder.card.setOnClickListener(null);
                } else {
                    imageHolder.card.setVisibility(View.VISIBLE);
                    imageHolder.avatar.setVisibility(View.GONE);
                    imageHolder.downloadIcon.setVisibility(View.GONE);
                    imageHolder.avatar.setImageResource(android.R.color.transparent);
                    imageHolder.downloadIcon.setImageResource(android.R.color.transparent);
                    // Same header-name rules as the white layout: "you", parent group name, or the
                    // sender's localized name.
                    if (replySender.getUserId() == currentUser.getUserId() && !repoMessage.getNote().contains("P")) {
                        String youText = v.getContext().getString(R.string.you);
                        imageHolder.sizeText.setText(youText);
                    } else if (repoMessage.getNote().contains("P")) {
                        int parentGroupId = repoMessage.getStatus();
                        String userKey = currentUser.getUserKey();
                        MessageGroup parentGroup = dbHelper.findMessageGroup(parentGroupId, currentUser.getUserId(), userKey);
                        if (parentGroup != null) {
                            if (AppUtils.getAppLanguage().equals("en")) {
                                imageHolder.sizeText.setText(parentGroup.englishName);
                            } else {
                                imageHolder.sizeText.setText(parentGroup.chineseName);
                            }
                        }
                    } else if (AppUtils.getAppLanguage().equals("en")) {
                        imageHolder.sizeText.setText(replySender.getEnglishName());
                    } else {
                        imageHolder.sizeText.setText(replySender.getChineseName());
                    }

                    // Here the sticker test comes before the image test, and replyText is made
                    // visible first. The S/PS branch at the end hides it again, leaving only the
                    // icons.
                    boolean isAudioReply = repoMessage.getNote().equals("A");
                    TextView replyText = imageHolder.durationText;
                    replyText.setVisibility(View.VISIBLE);
                    if (!isAudioReply && !repoMessage.getNote().equals("PA")) {
                        if (!repoMessage.getNote().equals("S") && !repoMessage.getNote().equals("PS")) {
                            if (!repoMessage.getNote().equals("I") && !repoMessage.getNote().equals("PI")) {
                                if (!repoMessage.getNote().equals("S") && !repoMessage.getNote().equals("PS")) {
                                    replyText.setText(repoMessage.getLabel());
                                } else {
                                    imageHolder.playIcon.setVisibility(View.VISIBLE);
                                    imageHolder.downloadIcon.setVisibility(View.GONE);
                                    replyText.setText(v.getContext().getString(R.string.sticker));
                                    replyText.setVisibility(View.VISIBLE);
                                    String appDomain = MyApplication.appDomain;
                                    String stickerUrl = System.getProperty("eclass.stickerUrl", "https://apps.school.example") + repoMessage.getLabel();
                                    if (isValidWebUrl(stickerUrl)) {
                                        Glide.with(v.getContext()).load(stickerUrl).placeholder(android.R.color.transparent).diskCacheStrategy(cacheStrategy).dontAnimate().centerCrop().into(imageHolder.playIcon);
                                    }
                                }
                            } else {
                                imageHolder.avatar.setVisibility(View.VISIBLE);
                                imageHolder.downloadIcon.setVisibility(View.VISIBLE);
                                imageHolder.downloadIcon.setImageResource(R.drawable.ic_image_parent);
                                if (repoMessage.getLabel().isEmpty()) {
                                    replyText.setText(v.getContext().getString(R.string.image));
                                } else if (repoMessage.getNote().equals("PI")) {
                                    // Label holds "caption,messageId" of the parent's image
                                    String label = repoMessage.getLabel();
                                    int lastIndexOf = label.lastIndexOf(",");
                                    String caption;
                                    if (lastIndexOf != -1) {
                                        caption = label.substring(0, lastIndexOf);
                                        if (caption.equals("")) {
                                            caption = v.getContext().getString(R.string.image);
                                        }
                                        String messageId = label.substring(lastIndexOf + 1);
                                        int parentGroupId = repoMessage.getStatus();
                                        String userKey = currentUser.getUserKey();
                                        MessageGroup parentGroup = dbHelper.findMessageGroup(parentGroupId, currentUser.getUserId(), userKey);
                                        if (parentGroup != null) {
                                            ReportRecord parentImage = dbHelper.getMessageByGroupAndId(parentGroup.groupId, Integer.valueOf(messageId));
                                            if (parentImage != null) {
                                                String imagePath = dbHelper.getAttachmentPath(parentImage.getId());
                                                if (imagePath != null) {
                                                    loader.loadImage(imagePath, imageHolder.avatar);
                                                }
                                            }
                                        }
                                    } else {
                                        caption = repoMessage.getLabel();
                                    }
                                    replyText.setText(caption);
                                } else {
                                    replyText.setText(repoMessage.getLabel());
                                    String imagePath = dbHelper.getAttachmentPath(repoMessage.getId());
                                    if (imagePath != null) {
                                        loader.loadImage(imagePath, imageHolder.avatar);
                                    }
                                }
                            }
                        } else {
                            // Own reply to a sticker: the text and the avatar are hidden,
                            // downloadIcon and playIcon are shown, and the sticker is loaded into
                            // playIcon.
                            imageHolder.avatar.setVisibility(View.GONE);
                            replyText.setVisibility(View.GONE);
                            imageHolder.downloadIcon.setVisibility(View.VISIBLE);
                            imageHolder.playIcon.setVisibility(View.VISIBLE);
                            replyText.setVisibility(View.GONE);
                            String appDomain = MyApplication.appDomain;
                            String stickerUrl = System.getProperty("eclass.stickerUrl", "https://apps.school.example") + repoMessage.getLabel();
                            if (isValidWebUrl(stickerUrl)) {
                                Glide.with(v.getContext()).load(stickerUrl).placeholder(android.R.color.transparent).diskCacheStrategy(cacheStrategy).dontAnimate().centerCrop().into(imageHolder.playIcon);
                            }
                        }
                    } else {
                        imageHolder.downloadIcon.setVisibility(View.VISIBLE);
                        imageHolder.downloadIcon.setImageResource(R.drawable.ic_mic_parent);
                        replyText.setText(repoMessage.getLabel());
                    }

                    MessageClickListener clickListener = new MessageClickListener(this, count, 3);
                    imageHolder.card.setOnClickListener(clickListener);
                }

                // Resets the colour after a possible gray deletion notice on the same recycled
                // view.
                imageHolder.timeText.setTextColor(android.graphics.Color.BLACK);
                if (showMargin) {
                    imageHolder.rootView.setVisibility(View.VISIBLE);
                } else {
                    imageHolder.rootView.setVisibility(View.GONE);
                }

                imageHolder.senderName.setVisibility(View.GONE);
                if (report.getNote().equals("T")) {
                    imageHolder.thumbnail.setVisibility(View.GONE);
                    imageHolder.thumbnailOverlay.setVisibility(View.GONE);
                    imageHolder.progressBar.setVisibility(View.GONE);
                    imageHolder.fileNameText.setVisibility(View.GONE);
                    imageHolder.dateText.setVisibility(View.VISIBLE);
                    imageHolder.timeText.setVisibility(View.VISIBLE);
                    imageHolder.contentText.setVisibility(View.GONE);
                } else if (report.getNote().equals("S")) {
                    imageHolder.thumbnail.setVisibility(View.GONE);
                    imageHolder.thumbnailOverlay.setVisibility(View.VISIBLE);
                    imageHolder.progressBar.setVisibility(View.VISIBLE);
                    imageHolder.contentText.setVisibility(View.GONE);
                    imageHolder.timeText.setVisibility(View.GONE);
                    imageHolder.dateText.setVisibility(View.VISIBLE);
                    imageHolder.fileNameText.setVisibility(View.GONE);
                    String appDomain = MyApplication.appDomain;
                    String stickerUrl = System.getProperty("eclass.stickerUrl", "https://apps.school.example") + report.getLabel();
                    if (isValidWebUrl(stickerUrl)) {
                        Glide.with(v.getContext()).load(stickerUrl).placeholder(android.R.color.transparent).diskCacheStrategy(cacheStrategy).dontAnimate().centerCrop().listener(new ViewHolderPosition(imageHolder, 0)).into(imageHolder.thumbnailOverlay);
                    }
                } else if (report.getNote().equals("I")) {
                    imageHolder.thumbnailOverlay.setVisibility(View.GONE);
                    imageHolder.thumbnail.setVisibility(View.VISIBLE);
                    imageHolder.progressBar.setVisibility(View.VISIBLE);
                    imageHolder.contentText.setVisibility(View.GONE);
                    // An image without a caption hides the body and clock views and shows
                    // fileNameText, which holds the time from tv_image_time. An image with a
                    // caption does the reverse.
                    if (report.getLabel().equals("")) {
                        imageHolder.timeText.setVisibility(View.GONE);
                        imageHolder.dateText.setVisibility(View.GONE);
                        imageHolder.fileNameText.setVisibility(View.VISIBLE);
                    } else {
                        imageHolder.timeText.setVisibility(View.VISIBLE);
                        imageHolder.dateText.setVisibility(View.VISIBLE);
                        imageHolder.fileNameText.setVisibility(View.GONE);
                    }

                    // Cleared to transparent before loading, for the same recycling reason as in
                    // the white layout.
                    imageHolder.thumbnail.setImageResource(android.R.color.transparent);
                    if (userName != null) {
                        loader.loadImage(userName, imageHolder.thumbnail);
                    }

                    imageHolder.thumbnail.setOnLongClickListener(longClickListener);
                    AttachmentImageClickListener imageClickListener = new AttachmentImageClickListener(report, 0);
                    imageHolder.thumbnail.setOnClickListener(imageClickListener);
                } else if (report.getNote().equals("F")) {
                    imageHolder.thumbnail.setVisibility(View.GONE);
                    imageHolder.thumbnailOverlay.setVisibility(View.GONE);
                    imageHolder.progressBar.setVisibility(View.GONE);
                    imageHolder.fileNameText.setVisibility(View.GONE);
                    imageHolder.dateText.setVisibility(View.VISIBLE);
                    imageHolder.timeText.setVisibility(View.GONE);
                    imageHolder.contentText.setVisibility(View.VISIBLE);
                    // Underline the file name like a link
                    int paintFlags = imageHolder.timeText.getPaintFlags() | 8;
                    imageHolder.contentText.setPaintFlags(paintFlags);
                    int blueColor = v.getContext().getResources().getColor(R.color.material_blue_500);
                    imageHolder.contentText.setTextColor(blueColor);
                    OpenFileClickListener openFileListener = new OpenFileClickListener(this, userName, report, i, 0);
                    imageHolder.contentText.setOnClickListener(openFileListener);
                }

                imageHolder.timeText.setText(content);
                imageHolder.contentText.setText(content);
                imageHolder.dateText.setText(timeLabel);
                imageHolder.fileNameText.setText(timeLabel);
                if (dateLabel.equals("")) {
                    imageHolder.captionText.setVisibility(View.GONE);
                } else {
                    imageHolder.captionText.setVisibility(View.VISIBLE);
                    imageHolder.captionText.setText(dateLabel);
                }

                int paddingLeft = bubble.getPaddingLeft();
                int paddingTop = bubble.getPaddingTop();
                int paddingRight = bubble.getPaddingRight();
                int paddingBottom = bubble.getPaddingBottom();
                if (this.selectedPositions.get(i) != null && ((Boolean) this.selectedPositions.get(i)).booleanValue()) {
                    bubble.setBackgroundResource(R.drawable.grpmsg_bubble_green_selected);
                } else {
                    bubble.setBackgroundResource(R.drawable.grpmsg_bubble_green);
                }

                bubble.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            } else if (itemViewType == 2) {
                // Other-user voice messages, with long-click argument 0. Here the date header goes
                // into senderView (tv_date) and the clock time into timeView.
                VoiceMessageViewHolder voiceHolder = (VoiceMessageViewHolder) messageViewHolder;
                MessageLongClickListener longClickListener = new MessageLongClickListener(this, voiceHolder, report, i, 0);
                View bubble = voiceHolder.contentLayout;
                bubble.setOnLongClickListener(longClickListener);
                if (this.selectionMode) {
                    bubble.setBackgroundResource(R.drawable.grpmsg_bubble_white_selected);
                } else {
                    bubble.setBackgroundResource(R.drawable.grpmsg_bubble_white);
                }

                if (note == 1) {
                    voiceHolder.actionLayout.setVisibility(View.VISIBLE);
                } else {
                    voiceHolder.actionLayout.setVisibility(View.GONE);
                }

                if (repoMessage == null) {
                    voiceHolder.cardView.setVisibility(View.GONE);
                    voiceHolder.cardView.setOnClickListener(null);
                } else {
                    voiceHolder.cardView.setVisibility(View.VISIBLE);
                    voiceHolder.menuIcon.setVisibility(View.GONE);
                    voiceHolder.playIcon.setVisibility(View.GONE);
                    voiceHolder.menuIcon.setImageResource(android.R.color.transparent);
                    voiceHolder.playIcon.setImageResource(android.R.color.transparent);
                    if (replySender.getUserId() == currentUser.getUserId() && !repoMessage.getNote().contains("P")) {
                        String youText = v.getContext().getString(R.string.you);
                        voiceHolder.durationView.setText(youText);
                    } else if (repoMessage.getNote().contains("P")) {
                        int parentGroupId = repoMessage.getStatus();
                        String userKey = currentUser.getUserKey();
                        MessageGroup parentGroup = dbHelper.findMessageGroup(parentGroupId, currentUser.getUserId(), userKey);
                        if (parentGroup != null) {
                            if (AppUtils.getAppLanguage().equals("en")) {
                                voiceHolder.durationView.setText(parentGroup.englishName);
                            } else {
                                voiceHolder.durationView.setText(parentGroup.chineseName);
                            }
                        }
                    } else if (AppUtils.getAppLanguage().equals("en")) {
                        voiceHolder.durationView.setText(replySender.getEnglishName());
                    } else {
                        voiceHolder.durationView.setText(replySender.getChineseName());
                    }

                    // The voice layouts have no sticker case, so a reply to S or PS shows its
                    // label as plain text.
                    if (!repoMessage.getNote().equals("A") && !repoMessage.getNote().equals("PA")) {
                        if (!repoMessage.getNote().equals("I") && !repoMessage.getNote().equals("PI")) {
                            voiceHolder.sizeView.setText(repoMessage.getLabel());
                        } else {
                            voiceHolder.menuIcon.setVisibility(View.VISIBLE);
                            voiceHolder.playIcon.setVisibility(View.VISIBLE);
                            voiceHolder.playIcon.setImageResource(R.drawable.ic_image_parent);
                            if (repoMessage.getLabel().isEmpty()) {
                                String imageText = v.getContext().getString(R.string.image);
                                voiceHolder.sizeView.setText(imageText);
                            } else if (repoMessage.getNote().equals("PI")) {
                                // Label holds "caption,messageId" of the parent's image
                                String label = repoMessage.getLabel();
                                int lastIndexOf = label.lastIndexOf(",");
                                String caption;
                                if (lastIndexOf != -1) {
                                    caption = label.substring(0, lastIndexOf);
                                    if (caption.equals("")) {
                                        caption = v.getContext().getString(R.string.image);
                                    }
                                    String messageId = label.substring(lastIndexOf + 1);
                                    int parentGroupId = repoMessage.getStatus();
                                    String userKey = currentUser.getUserKey();
                                    MessageGroup parentGroup = dbHelper.findMessageGroup(parentGroupId, currentUser.getUserId(), userKey);
                                    if (parentGroup != null) {
                                        ReportRecord parentImage = dbHelper.getMessageByGroupAndId(parentGroup.groupId, Integer.valueOf(messageId));
                                        if (parentImage != null) {
                                            String imagePath = dbHelper.getAttachmentPath(parentImage.getId());
                                            if (imagePath != null) {
                                                loader.loadImage(imagePath, voiceHolder.menuIcon);
                                            }
                                        }
                                    }
                                } else {
                                    caption = repoMessage.getLabel();
                                }
                                voiceHolder.sizeView.setText(caption);
                            } else {
                                voiceHolder.sizeView.setText(repoMessage.getLabel());
                                String imagePath = dbHelper.getAttachmentPath(repoMessage.getId());
                                if (imagePath != null) {
                                    loader.loadImage(imagePath, voiceHolder.menuIcon);
                                }
                            }
                        }
                    } else {
                        voiceHolder.playIcon.setVisibility(View.VISIBLE);
                        voiceHolder.playIcon.setImageResource(R.drawable.ic_mic_parent);
                        voiceHolder.sizeView.setText(repoMessage.getLabel());
                    }

                    MessageClickListener clickListener = new MessageClickListener(this, count, 0);
                    voiceHolder.cardView.setOnClickListener(clickListener);
                }

                // Margin, sender label and date header follow the same rules as the text layouts,
                // each applied by explicit visibility.
                if (showMargin) {
                    voiceHolder.rootView.setVisibility(View.VISIBLE);
                } else {
                    voiceHolder.rootView.setVisibility(View.GONE);
                }

                if (senderLabel.equals("")) {
                    voiceHolder.titleView.setVisibility(View.GONE);
                } else {
                    voiceHolder.titleView.setVisibility(View.VISIBLE);
                    voiceHolder.titleView.setText(senderLabel);
                }

                if (dateLabel.equals("")) {
                    voiceHolder.senderView.setVisibility(View.GONE);
                } else {
                    voiceHolder.senderView.setVisibility(View.VISIBLE);
                    voiceHolder.senderView.setText(dateLabel);
                }

                voiceHolder.timeView.setText(timeLabel);
                voiceHolder.subtitleView.setText(content);
                // Progress goes back to 0 and the play icon is restored on every bind, so a
                // recycled holder never shows another message's playback state.
                voiceHolder.progressSeekBar.setProgress(0);
                voiceHolder.avatarView.setImageResource(R.drawable.icon_play);
                // A non-null getName value means the audio is available. The loading bar is
                // hidden, the seek bar maximum is set from AudioRecorder.getDuration, and touch,
                // seek and play listeners are attached.
                if (userName != null) {
                    voiceHolder.loadingBar.setVisibility(View.GONE);
                    voiceHolder.avatarView.setVisibility(View.VISIBLE);
                    int duration = AudioRecorder.getDuration(v.getContext(), userName);
                    voiceHolder.progressSeekBar.setMax(duration);
                    TouchListener touchListener = new TouchListener(3);
                    voiceHolder.progressSeekBar.setOnTouchListener(touchListener);
                    AudioSeekBarListener seekBarListener = new AudioSeekBarListener(userName, 0);
                    voiceHolder.progressSeekBar.setOnSeekBarChangeListener(seekBarListener);
                    MultiActionClickListener playListener = new MultiActionClickListener(this, voiceHolder, userName, 6);
                    voiceHolder.avatarView.setOnClickListener(playListener);
                } else {
                    // Without audio the play button is INVISIBLE rather than GONE, so it keeps its
                    // space and the bubble does not resize when the audio arrives. Only a
                    // different TouchListener is set on the seek bar.
                    voiceHolder.loadingBar.setVisibility(View.VISIBLE);
                    voiceHolder.avatarView.setVisibility(View.INVISIBLE);
                    TouchListener touchListener = new TouchListener(4);
                    voiceHolder.progressSeekBar.setOnTouchListener(touchListener);
                }

                int paddingLeft = bubble.getPaddingLeft();
                int paddingTop = bubble.getPaddingTop();
                int paddingRight = bubble.getPaddingRight();
                int paddingBottom = bubble.getPaddingBottom();
                if (this.selectedPositions.get(i) != null && ((Boolean) this.selectedPositions.get(i)).booleanValue()) {
                    bubble.setBackgroundResource(R.drawable.grpmsg_bubble_white_selected);
                } else {
                    bubble.setBackgroundResource(R.drawable.grpmsg_bubble_white);
                }

                bubble.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            } else if (itemViewType == 3) {
                // Own voice messages, with long-click argument 1. The sender name is hidden and
                // the date header goes into dateText.
                AudioMessageViewHolder audioHolder = (AudioMessageViewHolder) messageViewHolder;
                MessageLongClickListener longClickListener = new MessageLongClickListener(this, audioHolder, report, i, 1);
                View bubble = audioHolder.bubble;
                bubble.setOnLongClickListener(longClickListener);
                if (this.selectionMode) {
                    bubble.setBackgroundResource(R.drawable.grpmsg_bubble_green_selected);
                } else {
                    bubble.setBackgroundResource(R.drawable.grpmsg_bubble_green);
                }

                if (note == 1) {
                    audioHolder.quoteBubble.setVisibility(View.VISIBLE);
                } else {
                    audioHolder.quoteBubble.setVisibility(View.GONE);
                }

                if (repoMessage == null) {
                    audioHolder.card.setVisibility(View.GONE);
                    audioHolder.card.setOnClickListener(null);
                } else {
                    audioHolder.card.setVisibility(View.VISIBLE);
                    audioHolder.downloadIcon.setVisibility(View.GONE);
                    audioHolder.playIcon.setVisibility(View.GONE);
                    audioHolder.downloadIcon.setImageResource(android.R.color.transparent);
                    audioHolder.playIcon.setImageResource(android.R.color.transparent);
                    if (replySender.getUserId() == currentUser.getUserId() && !repoMessage.getNote().contains("P")) {
                        String youText = v.getContext().getString(R.string.you);
                        audioHolder.durationText.setText(youText);
                    } else if (repoMessage.getNote().contains("P")) {
                        int parentGroupId = repoMessage.getStatus();
                        String userKey = currentUser.getUserKey();
                        MessageGroup parentGroup = dbHelper.findMessageGroup(parentGroupId, currentUser.getUserId(), userKey);
                        if (parentGroup != null) {
                            if (AppUtils.getAppLanguage().equals("en")) {
                                audioHolder.durationText.setText(parentGroup.englishName);
                            } else {
                                audioHolder.durationText.setText(parentGroup.chineseName);
                            }
                        }
                    } else if (AppUtils.getAppLanguage().equals("en")) {
                        audioHolder.durationText.setText(replySender.getEnglishName());
                    } else {
                        audioHolder.durationText.setText(replySender.getChineseName());
                    }

                    if (!repoMessage.getNote().equals("A") && !repoMessage.getNote().equals("PA")) {
                        if (!repoMessage.getNote().equals("I") && !repoMessage.getNote().equals("PI")) {
                            audioHolder.sizeText.setText(repoMessage.getLabel());
                        } else {
                            audioHolder.downloadIcon.setVisibility(View.VISIBLE);
                            audioHolder.playIcon.setVisibility(View.VISIBLE);
                            // The green audio layout uses the white image and mic icons where the
                            // other layouts use the parent icons.
                            audioHolder.playIcon.setImageResource(R.drawable.ic_image_white_48dp);
                            if (repoMessage.getLabel().isEmpty()) {
                                String imageText = v.getContext().getString(R.string.image);
                                audioHolder.sizeText.setText(imageText);
                            } else if (repoMessage.getNote().equals("PI")) {
                                // Label holds "caption,messageId" of the parent's image
                                String label = repoMessage.getLabel();
                                int lastIndexOf = label.lastIndexOf(",");
                                String caption;
                                if (lastIndexOf != -1) {
                                    caption = label.substring(0, lastIndexOf);
                                    if (caption.equals("")) {
                                        caption = v.getContext().getString(R.string.image);
                                    }
                                    String messageId = label.substring(lastIndexOf + 1);
                                    int parentGroupId = repoMessage.getStatus();
                                    String userKey = currentUser.getUserKey();
                                    MessageGroup parentGroup = dbHelper.findMessageGroup(parentGroupId, currentUser.getUserId(), userKey);
                                    if (parentGroup != null) {
                                        ReportRecord parentImage = dbHelper.getMessageByGroupAndId(parentGroup.groupId, Integer.valueOf(messageId));
                                        if (parentImage != null) {
                                            String imagePath = dbHelper.getAttachmentPath(parentImage.getId());
                                            if (imagePath != null) {
                                                loader.loadImage(imagePath, audioHolder.downloadIcon);
                                            }
                                        }
                                    }
                                } else {
                                    caption = repoMessage.getLabel();
                                }
                                audioHolder.sizeText.setText(caption);
                            } else {
                                audioHolder.sizeText.setText(repoMessage.getLabel());
                                String imagePath = dbHelper.getAttachmentPath(repoMessage.getId());
                                if (imagePath != null) {
                                    loader.loadImage(imagePath, audioHolder.downloadIcon);
                                }
                            }
                        }
                    } else {
                        audioHolder.playIcon.setVisibility(View.VISIBLE);
                        audioHolder.playIcon.setImageResource(R.drawable.ic_mic_white_48dp);
                        audioHolder.sizeText.setText(repoMessage.getLabel());
                    }

                    MessageClickListener clickListener = new MessageClickListener(this, count, 1);
                    audioHolder.card.setOnClickListener(clickListener);
                }

                if (showMargin) {
                    audioHolder.rootView.setVisibility(View.VISIBLE);
                } else {
                    audioHolder.rootView.setVisibility(View.GONE);
                }

                audioHolder.senderName.setVisibility(View.GONE);
                if (dateLabel.equals("")) {
                    audioHolder.dateText.setVisibility(View.GONE);
                } else {
                    audioHolder.dateText.setVisibility(View.VISIBLE);
                    audioHolder.dateText.setText(dateLabel);
                }

                // In this holder contentText holds the clock time and timeText holds the content,
                // following the id mapping from onCreateViewHolder.
                audioHolder.contentText.setText(timeLabel);
                audioHolder.timeText.setText(content);
                audioHolder.seekBar.setProgress(0);
                audioHolder.avatar.setImageResource(R.drawable.icon_play);
                // Same availability rule as the white voice row, with TouchListener 5 and seek-bar
                // listener argument 1 when the audio is present. Without audio it uses
                // TouchListener 6 and attaches no seek or play listener.
                if (userName != null) {
                    audioHolder.progressBar.setVisibility(View.GONE);
                    audioHolder.avatar.setVisibility(View.VISIBLE);
                    int duration = AudioRecorder.getDuration(v.getContext(), userName);
                    audioHolder.seekBar.setMax(duration);
                    TouchListener touchListener = new TouchListener(5);
                    audioHolder.seekBar.setOnTouchListener(touchListener);
                    AudioSeekBarListener seekBarListener = new AudioSeekBarListener(userName, 1);
                    audioHolder.seekBar.setOnSeekBarChangeListener(seekBarListener);
                    MultiActionClickListener playListener = new MultiActionClickListener(this, audioHolder, userName, 7);
                    audioHolder.avatar.setOnClickListener(playListener);
                } else {
                    audioHolder.progressBar.setVisibility(View.VISIBLE);
                    audioHolder.avatar.setVisibility(View.INVISIBLE);
                    TouchListener touchListener = new TouchListener(6);
                    audioHolder.seekBar.setOnTouchListener(touchListener);
                }

                int paddingLeft = bubble.getPaddingLeft();
                int paddingTop = bubble.getPaddingTop();
                int paddingRight = bubble.getPaddingRight();
                int paddingBottom = bubble.getPaddingBottom();
                if (this.selectedPositions.get(i) != null && ((Boolean) this.selectedPositions.get(i)).booleanValue()) {
                    bubble.setBackgroundResource(R.drawable.grpmsg_bubble_green_selected);
                } else {
                    bubble.setBackgroundResource(R.drawable.grpmsg_bubble_green);
                }

                bubble.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            } else if (itemViewType == 4) {
                // Server notices build their text in a StringBuilder: NC gives a creator line, and
                // any other type reaching this branch (NR) gives an added-members line.
                FileMessageViewHolder serverHolder = (FileMessageViewHolder) messageViewHolder;
                String messageType = report.getNote();
                StringBuilder sb = new StringBuilder();
                if (messageType.equals("NC")) {
                    AppUtils.initAppState();
                    // Content holds "englishName,chineseName" of the group creator
                    String[] creatorNames = content.split(",", -1);
                    // creatorNames needs two elements. The limit of -1 keeps a trailing empty
                    // Chinese part, and content with no comma gets an empty Chinese part. A
                    // creator whose second part is a single space counts as the current user on
                    // the English name alone.
                    if (creatorNames.length < 2) {
                        // For example, content "e1" becomes ["e1", ""], and "e1,c1,x" keeps three
                        // parts, of which only the first two are read.
                        creatorNames = new String[]{content, ""};
                    }
                    // The creator counts as the current user when the English name matches and the
                    // second part equals the user's Chinese name or is a single space. The notice
                    // then starts with the group_info_you string instead of a name.
                    if (creatorNames[0].equals(currentUser.getEnglishName()) && (creatorNames[1].equals(currentUser.getChineseName()) || creatorNames[1].equals(" "))) {
                        // The current user created the group
                        String creatorName = creatorNames[0];
                        AppUtils.initAppState();
                        sb.append(serverHolder.itemView.getContext().getString(R.string.group_info_you));
                    } else if (AppUtils.getAppLanguage().equals("en")) {
                        // The English UI always shows the first part. The Chinese UI shows the
                        // second part unless it trims to empty.
                        sb.append(creatorNames[0]);
                    } else if (creatorNames[1].trim().isEmpty()) {
                        // When the creator's Chinese name is blank, the creator's English name
                        // is shown even in the Chinese UI.
                        sb.append(creatorNames[0]);
                    } else {
                        sb.append(creatorNames[1]);
                    }

                    sb.append(serverHolder.itemView.getContext().getString(R.string.create_group_info));
                } else {
                    try {
                        // Null or empty content yields only the add_into_group string, with no
                        // names in front of it.
                        if (content == null || content.isEmpty()) {
                            sb.append(v.getContext().getString(R.string.add_into_group));
                        } else {
                            // Content holds "englishNames;chineseNames", each list comma separated
                            String[] nameLists = content.split(";");
                            // Without a second list, the raw content is shown. For example, "e1;"
                            // splits into one element, because String.split drops trailing empty
                            // strings, and it shows "e1; " followed by the add_into_group string.
                            if (nameLists.length < 2) {
                                sb.append(content).append(" ").append(v.getContext().getString(R.string.add_into_group));
                            } else {
                                String[] englishNames;
                                // An empty first list, as in ";c1", leaves no English names, and
                                // the notice becomes the add_into_group string alone.
                                if (nameLists[0].isEmpty()) {
                                    englishNames = new String[0];
                                } else {
                                    englishNames = nameLists[0].split(",");
                                }

                                String[] chineseNames;
                                if (nameLists[1].isEmpty()) {
                                    chineseNames = new String[0];
                                } else {
                                    chineseNames = nameLists[1].split(",");
                                }

                                if (englishNames.length == 0) {
                                    sb.append(v.getContext().getString(R.string.add_into_group));
                                } else {
                                    // The loop runs over the English names, and each name passes
                                    // through AppUtils.htmlToPlainText. A shorter Chinese list
                                    // simply runs out. For example, "e1,e2;c1" in the Chinese UI
                                    // gives "c1, e2 " followed by the add_into_group string.
                                    boolean isEnglish = AppUtils.getAppLanguage().equals("en");
                                    for (int index = 0; index < englishNames.length; ++index) {
                                        String englishName = AppUtils.htmlToPlainText(englishNames[index]);
                                        String chineseName;
                                        if (index < chineseNames.length) {
                                            chineseName = AppUtils.htmlToPlainText(chineseNames[index]);
                                        } else {
                                            chineseName = "";
                                        }

                                        // A Chinese name is used only in the Chinese UI, only when
                                        // it exists at that index, and only when it is neither
                                        // empty nor a single space. In every other case the
                                        // English name is shown.
                                        if (!isEnglish && index < chineseNames.length && !chineseName.equals(" ") && !chineseName.isEmpty()) {
                                            sb.append(chineseName);
                                        } else {
                                            sb.append(englishName);
                                        }

                                        // Entries are separated by ", ". After the last one comes
                                        // a space and the add_into_group string.
                                        if (index == englishNames.length - 1) {
                                            sb.append(" ");
                                            sb.append(v.getContext().getString(R.string.add_into_group));
                                        } else {
                                            sb.append(", ");
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while parsing or converting appends the add_into_group
                        // string. Names appended before the failure stay in front of it.
                        sb.append(v.getContext().getString(R.string.add_into_group));
                    }
                }

                String serverText = sb.toString();
                // The notice text goes into the timeText field, which in the server holder is
                // bound to tv_server_message.
                serverHolder.timeText.setText(serverText);
                if (dateLabel.equals("")) {
                    serverHolder.dateText.setVisibility(View.GONE);
                } else {
                    serverHolder.dateText.setVisibility(View.VISIBLE);
                    serverHolder.dateText.setText(dateLabel);
                }
            }
        }
    }

    /**
     * Clears the adapter's own list and copies the new elements into it, so later changes to the
     * caller's list are not picked up. Passing this adapter's items list itself leaves it empty,
     * because it is cleared before addAll reads it. notifyDataSetChanged then rebinds every
     * visible row.
     */
    public final void setItems(ArrayList list) {
        ArrayList items = this.items;
        items.clear();
        items.addAll(list);
        this.notifyDataSetChanged();
    }
}
