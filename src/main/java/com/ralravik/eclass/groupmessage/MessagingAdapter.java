/*
 * Builds the rows of a group chat list from a caller-owned list of ListItem entries, each joining
 * a message, its sender and an optional local attachment path. getItemViewType picks one of four
 * layouts by whether the sender is the current user and whether the record type is "A". getView
 * derives the date header, time and sender label from this message and the one before it, then
 * fills a recycled or newly inflated row through a ViewHolder kept in the view's tag. Audio rows
 * share one SharedMediaPlayer, and a SeekBarTask per play press moves that row's seek bar. A
 * position-keyed selection map tints selected rows.
 */
package com.ralravik.eclass.groupmessage;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralravik.eclass.R;
import app.util.DateUtils2;
import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.audio.AudioRecordHelper;
import com.ralravik.eclass.includes.audio.SharedMediaPlayer;
import com.ralravik.eclass.includes.database.GroupMessageSQLiteHandler;
import com.ralravik.eclass.includes.image.ImageMemoryCache;
import com.ralravik.eclass.utils.GroupMessage;
import com.ralravik.eclass.utils.GroupMessageUserInfo;
import com.ralravik.eclass.utils.MessageGroup;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Row order follows listItems. Date headers and margin grouping assume each item's predecessor in
 * the list is the message shown directly above it.
 */
public class MessagingAdapter extends BaseAdapter {
    
    /**
     * These values are returned by getItemViewType and stored in ViewHolder.convertViewType.
     * getView compares them to decide whether a recycled row can be reused.
     */
    public static final int ITEM_VIEW_TYPE_WHITE = 0;
    public static final int ITEM_VIEW_TYPE_GREEN = 1;
    public static final int ITEM_VIEW_TYPE_WHITE_AUDIO = 2;
    public static final int ITEM_VIEW_TYPE_GREEN_AUDIO = 3;
    
    /**
     * Immutable pairing is not enforced: fields are public and written once here. attachmentPath
     * is null when the image or audio file is not yet on the device, and getView then leaves
     * images empty and keeps audio rows in the loading state.
     */
    public static class ListItem {
        
        public GroupMessage groupMessage;
        public GroupMessageUserInfo senderInfo;
        public String attachmentPath;
        
        public ListItem(GroupMessage groupMessage, GroupMessageUserInfo senderInfo, String attachmentPath) {
            this.groupMessage = groupMessage;
            this.senderInfo = senderInfo;
            this.attachmentPath = attachmentPath;
        }
        
    }
    
    /**
     * Every holder is stored as the row view's tag, so getView casts any non-null convertView's
     * tag to this base type to read its layout type.
     */
    public static class ViewHolder {
        
        public View marginView;

        /**
         * Set once, when the holder is created, to the ITEM_VIEW_TYPE_* value of the layout
         * inflated for it; never changed on reuse.
         */
        public int convertViewType;
            
    }
    
    /**
     * Holds the views of a row for a message from another user; the layout includes a sender
     * label.
     */
    public static class WhiteViewHolder extends ViewHolder {
        
        public TextView senderTextView;
        public TextView contentTextView;
        public TextView timeTextView;
        public TextView imageTimeTextView;
        public TextView dateTextView;
        public ImageView imageView;
        public ProgressBar progressBar;

    }
    
    /**
     * Same views as the white holder, used for the current user's own messages; getView always
     * hides its sender label.
     */
    public static class GreenViewHolder extends ViewHolder {
        
        public TextView senderTextView;
        public TextView contentTextView;
        public TextView timeTextView;
        public TextView imageTimeTextView;
        public TextView dateTextView;
        public ImageView imageView;
        public ProgressBar progressBar;

    }
    
    /**
     * Audio rows keep playback state here because the click listener, the seek bar listener and
     * SeekBarTask all reach the row only through its holder.
     */
    public static class AudioViewHolder extends ViewHolder {

        public TextView senderTextView;
        public TextView durationTextView;
        public TextView timeTextView;
        public TextView dateTextView;
        public ImageView playButtonImageView;
        public SeekBar seekBar;
        public ProgressBar loadingProgressBar;
        /**
         * Reset to false on every bind. Set true when play starts and on each progress update, and
         * false when the task ends or playback fails.
         */
        public boolean isPlaying;
        /**
         * The item this row was last bound to, so a running seek bar task can tell when the row
         * now shows another message.
         */
        public ListItem boundItem;
        
    }
    
    /**
     * Separate subclasses let the white and green audio branches cast the tag to their own type
     * while SeekBarTask works on the shared base.
     */
    public static class WhiteAudioViewHolder extends AudioViewHolder {

    }
    
    public static class GreenAudioViewHolder extends AudioViewHolder {

    }

    /**
     * Identifies the current user; getItemViewType compares each sender's app user info ID with
     * this one to choose green or white layouts.
     */
    private GroupMessageUserInfo userInfo;
    private MessageGroup messageGroup;
    /**
     * The adapter keeps the caller's list rather than a copy, so the caller must call
     * notifyDataSetChanged after changing it.
     */
    private ArrayList<ListItem> listItems;
    /**
     * One cache per adapter, shared by every image row it binds.
     */
    private ImageMemoryCache imageMemoryCache;
    
    /**
     * Keyed by list position, not by message, so entries stay with a position if items are
     * inserted or removed above it. A missing key and a false value both mean not selected.
     */
    private HashMap<Integer, Boolean> mSelection = new HashMap<Integer, Boolean>();

    /**
     * Only stores references and creates the image cache; no rows are built until the list calls
     * getView.
     */
    public MessagingAdapter(GroupMessageUserInfo userInfo, MessageGroup messageGroup, ArrayList<ListItem> listItems) {
        this.userInfo = userInfo;
        this.messageGroup = messageGroup;
        this.listItems = listItems;
        this.imageMemoryCache = new ImageMemoryCache();
    }
    
    // ------------------------------------------------------------------------------------------------------------- //
    
    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public ListItem getItem(int position) {
        return listItems.get(position);
    }

    /**
     * The position doubles as the ID, so IDs are not stable across changes to listItems.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Example: a message with record type "A" whose sender ID equals the current user's gives
     * ITEM_VIEW_TYPE_GREEN_AUDIO (3). Any other record type from another user gives
     * ITEM_VIEW_TYPE_WHITE (0).
     */
    @Override
    public int getItemViewType(int position) {
        ListItem thisListItem = this.getItem(position);
        GroupMessageUserInfo thisSenderInfo = thisListItem.senderInfo;
        Boolean isSentByUser = (thisSenderInfo.getAppUserInfoID() == (this.userInfo.getAppUserInfoID())) ? true : false;
        GroupMessage thisMessage = thisListItem.groupMessage;
        return (thisMessage.getRecordType().equals("A")) ? 
                (isSentByUser ? ITEM_VIEW_TYPE_GREEN_AUDIO : ITEM_VIEW_TYPE_WHITE_AUDIO) : 
                (isSentByUser ? ITEM_VIEW_TYPE_GREEN : ITEM_VIEW_TYPE_WHITE);
    }
    
    /**
     * First derives the display strings from this item and the previous one, then binds one of
     * four holders by view type, and finally applies the selection tint to whichever row view is
     * returned.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ListItem thisListItem = this.getItem(position);
        final GroupMessage thisMessage;
        final GroupMessage previousMessage;
        // The previous message is needed for the date header and for grouping consecutive messages
        // from one sender; the first row has none.
        if (position > 0) {
            ListItem previousItem = this.getItem(position - 1);
            previousMessage = previousItem.groupMessage;
        }
        else {
            previousMessage = null;
        }
        thisMessage = thisListItem.groupMessage;
        final GroupMessageUserInfo thisSenderInfo = thisListItem.senderInfo;
        final String attachmentPath = thisListItem.attachmentPath;

        final Date thisMessageDate = thisMessage.getDateInput();
        
        // Starts true and is cleared only by the grouping rule below.
        boolean isMarginExist = true;
        
        final String messageContentString = thisMessage.getMessageContent();
        // New formatters are built on every call; the time is always 24-hour hours and minutes,
        // such as 09:05.
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        String messageTimeString = timeFormat.format(thisMessageDate);
        String senderNameString = "";
        String messageDateString = "";
        SimpleDateFormat dateFormat = null;
        // The language setting chooses both the date pattern and which of the sender's two names
        // is shown; any value other than "en" takes the second branch.
        if (GlobalFunction.getLanguage().equals("en")) {
            dateFormat = new SimpleDateFormat("yyyy/M/d");
            senderNameString = thisSenderInfo.getEnglishName();
        }
        else {
            dateFormat = new SimpleDateFormat("yyyy年M月d日");
            senderNameString = thisSenderInfo.getChineseName();
        }
        // The first row always gets a date header. Later rows get one only when the calendar day
        // changes from the previous message. The header reads the today or yesterday string where
        // it applies, otherwise the formatted date.
        if (position == 0) {
            messageDateString = (DateUtils2.isToday(thisMessageDate)) ? 
                    parent.getContext().getString(R.string.today) : 
                    ((DateUtils2.isYesterday(thisMessageDate)) ? 
                            parent.getContext().getString(R.string.yesterday) : 
                            dateFormat.format(thisMessageDate));
        }
        else {
            // Example: messages at 23:50 and 00:10 fall on different days, so the second row gets
            // a header; two messages on the same day leave messageDateString empty.
            if (!DateUtils2.isSameDay(thisMessageDate, previousMessage.getDateInput())) {
                messageDateString = (DateUtils2.isToday(thisMessageDate)) ? 
                        parent.getContext().getString(R.string.today) : 
                        ((DateUtils2.isYesterday(thisMessageDate)) ? 
                                parent.getContext().getString(R.string.yesterday) : 
                                dateFormat.format(thisMessageDate));
            }
        }
        // Rows are grouped when the sender member ID matches the previous message and no date
        // header was produced. Example: two same-day messages from member 5 in a row give the
        // second row no top margin and no name. A date change breaks the group even for the same
        // sender.
        if (previousMessage != null && thisMessage.getSenderAppMemberID() == previousMessage.getSenderAppMemberID() && messageDateString.equals("")) {
            isMarginExist = false;
            senderNameString = "";
        }
        
        // The stored type is compared because a recycled row may have been inflated from a
        // different layout than this position needs; -1 never matches any view type and forces
        // inflation.
        int convertViewType = -1;
        if (convertView != null) {
            convertViewType = ((ViewHolder) convertView.getTag()).convertViewType;
        }
        int viewType = this.getItemViewType(position);
        if (viewType == ITEM_VIEW_TYPE_WHITE) {
            WhiteViewHolder holder = null;
            // Reuse happens only when the recycled row holds this exact layout; otherwise its view
            // is replaced by a fresh inflation.
            if (convertView != null && convertViewType == ITEM_VIEW_TYPE_WHITE) {
                // there is a convert view that can be re-used for this item
                holder = (WhiteViewHolder) convertView.getTag();
            }
            else {
                // no convert view to be re-used, inflate a new one
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_message_item_white, parent, false);
                // init the holder
                holder = new WhiteViewHolder();
                holder.senderTextView = (TextView) convertView.findViewById(R.id.tv_sender);
                holder.contentTextView = (TextView) convertView.findViewById(R.id.tv_content);
                holder.timeTextView = (TextView) convertView.findViewById(R.id.tv_time);
                holder.imageTimeTextView = (TextView) convertView.findViewById(R.id.tv_image_time);
                holder.dateTextView = (TextView) convertView.findViewById(R.id.tv_date);
                holder.imageView = (ImageView) convertView.findViewById(R.id.iv_image);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_loading_image);
                holder.marginView = convertView.findViewById(R.id.v_top_margin_view);
                // Recorded so a later getView can tell which layout this view holds.
                holder.convertViewType = ITEM_VIEW_TYPE_WHITE;
                // put it in tag for re-use
                convertView.setTag(holder);
            }
            
            // setting UI components with suitable data
            if (isMarginExist) {
                holder.marginView.setVisibility(View.VISIBLE);
            }
            else {
                holder.marginView.setVisibility(View.GONE);
            }
            // An empty name means either a grouped row or an empty name from the sender info; both
            // hide the label.
            if (senderNameString.equals("")) {
                holder.senderTextView.setVisibility(View.GONE);
            }
            else {
                holder.senderTextView.setVisibility(View.VISIBLE);
                holder.senderTextView.setText(senderNameString);
            }
            // Only record types "T" and "I" change view visibility here. A recycled row bound to
            // any other type keeps the visibility its last bind left.
            if (thisMessage.getRecordType().equals("T")) {
                holder.imageView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.imageTimeTextView.setVisibility(View.GONE);
                holder.timeTextView.setVisibility(View.VISIBLE);
                holder.contentTextView.setVisibility(View.VISIBLE);
            }
            else if (thisMessage.getRecordType().equals("I")) {
                // Image rows place the time in one of two spots: with no caption, content and the
                // normal time are hidden and the time overlaying the image is shown; with a
                // caption, the reverse.
                holder.imageView.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                if (thisMessage.getMessageContent().equals("")) {
                    holder.contentTextView.setVisibility(View.GONE);
                    holder.timeTextView.setVisibility(View.GONE);
                    holder.imageTimeTextView.setVisibility(View.VISIBLE);
                }
                else {
                    holder.contentTextView.setVisibility(View.VISIBLE);
                    holder.timeTextView.setVisibility(View.VISIBLE);
                    holder.imageTimeTextView.setVisibility(View.GONE);
                }
                // Cleared before loading so a recycled row does not keep showing the previous
                // message's bitmap while the new one loads, or when no file exists yet.
                holder.imageView.setImageResource(android.R.color.transparent);
                // With no local file the image stays transparent.
                if (attachmentPath != null) {
                    this.imageMemoryCache.loadBitmapFromLocalPathToImageView(attachmentPath, holder.imageView);
                }
                // The listener captures this bind's message, and the next bind of an image row
                // replaces it.
                holder.imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        GroupMessageSQLiteHandler sqliteHandler = new GroupMessageSQLiteHandler(view.getContext());
                        String attachmentPath = null;
                        // The path is read again from the database at click time rather than taken
                        // from the bound item, so a file stored after this row was bound can still
                        // be opened. With no stored path the click does nothing.
                        if (thisMessage.getRecordType().equals("I")) {
                            attachmentPath = sqliteHandler.getAttachmentPath(thisMessage.getAppGroupMessageID());
                        }

                        if (attachmentPath != null) {

                            // Navigate to GroupMessageImageActivity
                            Intent imageActivityIntent = new Intent(view.getContext(), GroupMessageImageActivity.class);
                            imageActivityIntent.putExtra("attachmentPath", attachmentPath);
                            imageActivityIntent.putExtra("appGroupMessageID", thisMessage.getAppGroupMessageID());
                            
                            // The new screen scales up from the tapped image's bounds.
                            ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight());
                            // The view's context must be an Activity, or this cast throws
                            // ClassCastException.
                            ActivityCompat.startActivity((Activity) view.getContext(), imageActivityIntent, options.toBundle());
                        }
                        
                    }
                    
                });
            }

            // Content and both time labels are set on every bind, visible or not, so whichever is
            // shown holds current text.
            holder.contentTextView.setText(messageContentString);
            holder.timeTextView.setText(messageTimeString);
            holder.imageTimeTextView.setText(messageTimeString);
            // The date header is hidden when empty so grouped and same-day rows show no gap for
            // it.
            if (messageDateString.equals("")) {
                holder.dateTextView.setVisibility(View.GONE);
            }
            else {
                holder.dateTextView.setVisibility(View.VISIBLE);
                holder.dateTextView.setText(messageDateString);
            }
        }
        else if (viewType == ITEM_VIEW_TYPE_GREEN) {
            // Mirrors the white branch with the green layout; the only difference is that the
            // sender label is always hidden.
            GreenViewHolder holder = null;
            if (convertView != null && convertViewType == ITEM_VIEW_TYPE_GREEN) {
                // there is a convert view that can be re-used for this item
                holder = (GreenViewHolder) convertView.getTag();
            }
            else {
                // no convert view to be re-used, inflate a new one
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_message_item_green, parent, false);
                // init the holder
                holder = new GreenViewHolder();
                holder.senderTextView = (TextView) convertView.findViewById(R.id.tv_sender);
                holder.contentTextView = (TextView) convertView.findViewById(R.id.tv_content);
                holder.timeTextView = (TextView) convertView.findViewById(R.id.tv_time);
                holder.imageTimeTextView = (TextView) convertView.findViewById(R.id.tv_image_time);
                holder.dateTextView = (TextView) convertView.findViewById(R.id.tv_date);
                holder.imageView = (ImageView) convertView.findViewById(R.id.iv_image);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_loading_image);
                holder.marginView = convertView.findViewById(R.id.v_top_margin_view);
                holder.convertViewType = ITEM_VIEW_TYPE_GREEN;
                // put it in tag for re-use
                convertView.setTag(holder);
            }
            
            // setting UI components with suitable data
            if (isMarginExist) {
                holder.marginView.setVisibility(View.VISIBLE);
            }
            else {
                holder.marginView.setVisibility(View.GONE);
            }
            holder.senderTextView.setVisibility(View.GONE); // no need for messages sent by the current user
            if (thisMessage.getRecordType().equals("T")) {
                holder.imageView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.imageTimeTextView.setVisibility(View.GONE);
                holder.timeTextView.setVisibility(View.VISIBLE);
                holder.contentTextView.setVisibility(View.VISIBLE);
            }
            else if (thisMessage.getRecordType().equals("I")) {
                holder.imageView.setVisibility(View.VISIBLE);
                // Same image handling as the white branch: show the image and loading bar, pick
                // the time label by whether there is a caption, clear the old bitmap, then load
                // from the local path.
                holder.progressBar.setVisibility(View.VISIBLE);
                if (thisMessage.getMessageContent().equals("")) {
                    holder.contentTextView.setVisibility(View.GONE);
                    holder.timeTextView.setVisibility(View.GONE);
                    holder.imageTimeTextView.setVisibility(View.VISIBLE);
                }
                else {
                    holder.contentTextView.setVisibility(View.VISIBLE);
                    holder.timeTextView.setVisibility(View.VISIBLE);
                    holder.imageTimeTextView.setVisibility(View.GONE);
                }
                holder.imageView.setImageResource(android.R.color.transparent);
                if (attachmentPath != null) {
                    this.imageMemoryCache.loadBitmapFromLocalPathToImageView(attachmentPath, holder.imageView);
                }
                // Same click behaviour as the white image rows: re-read the stored path and open
                // the image screen only if one exists.
                holder.imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        GroupMessageSQLiteHandler sqliteHandler = new GroupMessageSQLiteHandler(view.getContext());
                        String attachmentPath = null;
                        if (thisMessage.getRecordType().equals("I")) {
                            attachmentPath = sqliteHandler.getAttachmentPath(thisMessage.getAppGroupMessageID());
                        }
                        
                        if (attachmentPath != null) {

                            // Navigate to GroupMessageImageActivity
                            Intent imageActivityIntent = new Intent(view.getContext(), GroupMessageImageActivity.class);
                            imageActivityIntent.putExtra("attachmentPath", attachmentPath);
                            imageActivityIntent.putExtra("appGroupMessageID", thisMessage.getAppGroupMessageID());
                            
                            ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight());
                            ActivityCompat.startActivity((Activity) view.getContext(), imageActivityIntent, options.toBundle());

                        }
                    }
                    
                });
            }

            holder.contentTextView.setText(messageContentString);
            holder.timeTextView.setText(messageTimeString);
            holder.imageTimeTextView.setText(messageTimeString);
            if (messageDateString.equals("")) {
                holder.dateTextView.setVisibility(View.GONE);
            }
            else {
                holder.dateTextView.setVisibility(View.VISIBLE);
                holder.dateTextView.setText(messageDateString);
            }
        }
        else if (viewType == ITEM_VIEW_TYPE_WHITE_AUDIO) {
            WhiteAudioViewHolder holder = null;
            if (convertView != null && convertViewType == ITEM_VIEW_TYPE_WHITE_AUDIO) {
                // there is a convert view that can be re-used for this item
                holder = (WhiteAudioViewHolder) convertView.getTag();
            }
            else {
                // no convert view to be re-used, inflate a new one
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_message_item_white_audio, parent, false);
                // init the holder
                holder = new WhiteAudioViewHolder();
                holder.senderTextView = (TextView) convertView.findViewById(R.id.tv_sender);
                holder.durationTextView = (TextView) convertView.findViewById(R.id.tv_duration);
                holder.timeTextView = (TextView) convertView.findViewById(R.id.tv_time);
                holder.dateTextView = (TextView) convertView.findViewById(R.id.tv_date);
                holder.playButtonImageView = (ImageView) convertView.findViewById(R.id.iv_play_button);
                holder.seekBar = (SeekBar) convertView.findViewById(R.id.sb_seek_bar);
                holder.loadingProgressBar = (ProgressBar) convertView.findViewById(R.id.pb_loading);
                holder.marginView = convertView.findViewById(R.id.v_top_margin_view);
                holder.convertViewType = ITEM_VIEW_TYPE_WHITE_AUDIO;
                // put it in tag for re-use
                convertView.setTag(holder);
            }
            
            // setting UI components with suitable data
            if (isMarginExist) {
                holder.marginView.setVisibility(View.VISIBLE);
            }
            else {
                holder.marginView.setVisibility(View.GONE);
            }
            // The sender label follows the same grouping rule as white text rows.
            if (senderNameString.equals("")) {
                holder.senderTextView.setVisibility(View.GONE);
            }
            else {
                holder.senderTextView.setVisibility(View.VISIBLE);
                holder.senderTextView.setText(senderNameString);
            }
            if (messageDateString.equals("")) {
                holder.dateTextView.setVisibility(View.GONE);
            }
            else {
                holder.dateTextView.setVisibility(View.VISIBLE);
                holder.dateTextView.setText(messageDateString);
            }

            holder.timeTextView.setText(messageTimeString);
            // The duration label shows the message content string unchanged; no duration is
            // computed here.
            holder.durationTextView.setText(messageContentString);
            // Records which item this row now shows, so a SeekBarTask started for an earlier item
            // on this recycled row stops touching it.
            holder.boundItem = thisListItem;
            
            // Every bind starts the row stopped at zero with a play icon, whatever the shared
            // player is doing.
            holder.seekBar.setProgress(0);
            holder.playButtonImageView.setImageResource(R.drawable.icon_play);
            holder.isPlaying = false;
            
            // if audio already exists on the device, set up the seekbar and playbutton for playing
            if (attachmentPath != null) {
                // The file is on the device: hide the loading bar and enable playback.
                holder.loadingProgressBar.setVisibility(View.GONE);
                holder.playButtonImageView.setVisibility(View.VISIBLE);
                // The bar's maximum is the file's duration, so its progress is on the same scale
                // as the player positions that SeekBarTask publishes.
                int audioDuration = AudioRecordHelper.getDurationFromAudioFilePath(parent.getContext(), attachmentPath);
                holder.seekBar.setMax(audioDuration);
                // Returning false lets the SeekBar handle touches itself, so the user can drag it;
                // this replaces the blocking listener a loading row may have set.
                holder.seekBar.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                    
                });
                // onProgressChanged also fires when SeekBarTask calls setProgress; the fromUser
                // check keeps those updates from seeking the player back. Seeking happens only
                // when the shared player holds this row's file.
                holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
    
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        SharedMediaPlayer sharedMediaPlayer = SharedMediaPlayer.getInstance();
                        if (sharedMediaPlayer.isUsingAudioPath(attachmentPath) && fromUser) {
                            sharedMediaPlayer.getPlayer().seekTo(progress);
                        }
                    }
    
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}
    
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
    
                });
                
                // A final copy so the click listener can reach this holder.
                final WhiteAudioViewHolder holder0 = holder;
                holder.playButtonImageView.setOnClickListener(new View.OnClickListener() {
    
                    @Override
                    public void onClick(View v) {
                        SharedMediaPlayer sharedMediaPlayer = SharedMediaPlayer.getInstance();
                        // A press while anything is playing first pauses it. If the paused audio
                        // was this row's file, the press acts as pause and ends here. Otherwise it
                        // goes on to start this row's file.
                        if (sharedMediaPlayer.isPlaying()) {
                            sharedMediaPlayer.pause();
                            holder0.playButtonImageView.setImageResource(R.drawable.icon_play);
                            if (sharedMediaPlayer.isUsingAudioPath(attachmentPath)) {
                                return;
                            }
                        }
                        try {
                            holder0.isPlaying = true;
                            // Playback starts at the bar's current progress, so a paused or
                            // dragged row resumes where its bar shows; a freshly bound row starts
                            // at zero.
                            sharedMediaPlayer.playAudioFilePath(attachmentPath, holder0.seekBar.getProgress());
                            holder0.playButtonImageView.setImageResource(R.drawable.icon_pause);
                            // run the AsyncTask for updating the seekbar
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                // THREAD_POOL_EXECUTOR lets this task run alongside other
                                // AsyncTasks instead of waiting in the default serial queue.
                                new SeekBarTask(sharedMediaPlayer.getPlayer(), holder0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } 
                            else {
                                new SeekBarTask(sharedMediaPlayer.getPlayer(), holder0).execute();
                            }
                        } 
                        catch (IOException e) {
                            // When the file cannot be played the row goes back to the stopped
                            // look.
                            e.printStackTrace();
                            holder0.isPlaying = false;
                            holder0.playButtonImageView.setImageResource(R.drawable.icon_play);
                        }
                    }
                    
                });
            }
            // if audio does not exist on the device, the message box continues loading
            else {
                // No file yet: the spinner shows, and the play button is hidden but still takes up
                // its space.
                holder.loadingProgressBar.setVisibility(View.VISIBLE);
                holder.playButtonImageView.setVisibility(View.INVISIBLE);
                // Returning true consumes every touch so the bar cannot be dragged until the audio
                // is available.
                holder.seekBar.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                    
                });
            }
        }
        else if (viewType == ITEM_VIEW_TYPE_GREEN_AUDIO) {
            GreenAudioViewHolder holder = null;
            if (convertView != null && convertViewType == ITEM_VIEW_TYPE_GREEN_AUDIO) {
                // there is a convert view that can be re-used for this item
                holder = (GreenAudioViewHolder) convertView.getTag();
            }
            else {
                // no convert view to be re-used, inflate a new one
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_message_item_green_audio, parent, false);
                // init the holder
                holder = new GreenAudioViewHolder();
                holder.senderTextView = (TextView) convertView.findViewById(R.id.tv_sender);
                holder.durationTextView = (TextView) convertView.findViewById(R.id.tv_duration);
                holder.timeTextView = (TextView) convertView.findViewById(R.id.tv_time);
                holder.dateTextView = (TextView) convertView.findViewById(R.id.tv_date);
                holder.playButtonImageView = (ImageView) convertView.findViewById(R.id.iv_play_button);
                holder.seekBar = (SeekBar) convertView.findViewById(R.id.sb_seek_bar);
                holder.loadingProgressBar = (ProgressBar) convertView.findViewById(R.id.pb_loading);
                holder.marginView = convertView.findViewById(R.id.v_top_margin_view);
                holder.convertViewType = ITEM_VIEW_TYPE_GREEN_AUDIO;
                // put it in tag for re-use
                convertView.setTag(holder);
            }
            
            // setting UI components with suitable data
            if (isMarginExist) {
                holder.marginView.setVisibility(View.VISIBLE);
            }
            else {
                holder.marginView.setVisibility(View.GONE);
            }
            // Green audio rows mirror the white audio branch, except that the sender label is
            // always hidden.
            holder.senderTextView.setVisibility(View.GONE); // no need for messages sent by the current user
            if (messageDateString.equals("")) {
                holder.dateTextView.setVisibility(View.GONE);
            }
            else {
                holder.dateTextView.setVisibility(View.VISIBLE);
                holder.dateTextView.setText(messageDateString);
            }

            holder.timeTextView.setText(messageTimeString);
            holder.durationTextView.setText(messageContentString);
            // Set before any play press so SeekBarTask can capture it as this row's item.
            holder.boundItem = thisListItem;
            
            holder.seekBar.setProgress(0);
            holder.playButtonImageView.setImageResource(R.drawable.icon_play);
            holder.isPlaying = false;
            
            // if audio already exists on the device, set up the seekbar and playbutton for playing
            if (attachmentPath != null) {
                // Same setup as white audio rows: bar maximum from the file's duration, draggable
                // bar, seeking only for this row's file, and a play and pause toggle on the shared
                // player.
                holder.loadingProgressBar.setVisibility(View.GONE);
                holder.playButtonImageView.setVisibility(View.VISIBLE);
                int audioDuration = AudioRecordHelper.getDurationFromAudioFilePath(parent.getContext(), attachmentPath);
                holder.seekBar.setMax(audioDuration);
                holder.seekBar.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                    
                });
                holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
    
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        SharedMediaPlayer sharedMediaPlayer = SharedMediaPlayer.getInstance();
                        if (sharedMediaPlayer.isUsingAudioPath(attachmentPath) && fromUser) {
                            sharedMediaPlayer.getPlayer().seekTo(progress);
                        }
                    }
    
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}
    
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
    
                });
                
                final GreenAudioViewHolder holder0 = holder;
                holder.playButtonImageView.setOnClickListener(new View.OnClickListener() {
    
                    @Override
                    public void onClick(View v) {
                        SharedMediaPlayer sharedMediaPlayer = SharedMediaPlayer.getInstance();
                        // Same toggle rule as white audio rows: pause whatever plays, stop here if
                        // it was this file, else start this file from the bar's progress.
                        if (sharedMediaPlayer.isPlaying()) {
                            sharedMediaPlayer.pause();
                            holder0.playButtonImageView.setImageResource(R.drawable.icon_play);
                            if (sharedMediaPlayer.isUsingAudioPath(attachmentPath)) {
                                return;
                            }
                        }
                        try {
                            holder0.isPlaying = true;
                            // Resumes from the bar's position; a new SeekBarTask is started for
                            // each successful play.
                            sharedMediaPlayer.playAudioFilePath(attachmentPath, holder0.seekBar.getProgress());
                            holder0.playButtonImageView.setImageResource(R.drawable.icon_pause);
                            // run the AsyncTask for updating the seekbar
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                new SeekBarTask(sharedMediaPlayer.getPlayer(), holder0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } 
                            else {
                                new SeekBarTask(sharedMediaPlayer.getPlayer(), holder0).execute();
                            }
                        } 
                        catch (IOException e) {
                            e.printStackTrace();
                            holder0.isPlaying = false;
                            holder0.playButtonImageView.setImageResource(R.drawable.icon_play);
                        }
                    }
                    
                });
            }
            // if audio does not exist on the device, the message box continues loading
            else {
                holder.loadingProgressBar.setVisibility(View.VISIBLE);
                holder.playButtonImageView.setVisibility(View.INVISIBLE);
                holder.seekBar.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                    
                });
            }
        }
        
        // show the selection of the group message item by setting its background color
        if (mSelection.get(position) != null && mSelection.get(position)) {
            // Applied after every branch because recycled rows keep their last background
            // otherwise. Only positions mapped to true get the tint.
            convertView.setBackgroundColor(parent.getResources().getColor(R.color.transparent_black));
        }
        else {
            convertView.setBackgroundColor(parent.getResources().getColor(R.color.transparent));
        }

        return convertView;
    }
    
    // ------------------------------------------------------------------------------------------------------------- //

    public void setSelection(int position, Boolean value) {
        // Stores the flag for this position and redraws the list so the tint updates.
        mSelection.put(position, value);
        notifyDataSetChanged();
    }
    
    public void removeSelection(int position) {
        // Removing the key has the same visual effect as storing false.
        mSelection.remove(position);
        notifyDataSetChanged();
    }
     
    public void clearSelection() {
        // Replaces the map instead of clearing it, then redraws every row untinted.
        mSelection = new HashMap<Integer, Boolean>();
        notifyDataSetChanged();
    }
    
    // ------------------------------------------------------------------------------------------------------------- //
    
    private class SeekBarTask extends AsyncTask<Void, Integer, Void> {
        
        /**
         * Runs while the shared player plays, publishing its position to one audio row. The row
         * and the item it was bound to are captured when the task is created.
         */
        private MediaPlayer mediaPlayer;
        private AudioViewHolder audioViewHolder;
        /**
         * Snapshot of the holder's boundItem at creation; compared later to detect that the row
         * was recycled for another message.
         */
        private ListItem boundItem;
        
        public SeekBarTask(MediaPlayer mediaPlayer, AudioViewHolder audioViewHolder) {
            this.mediaPlayer = mediaPlayer;
            this.audioViewHolder = audioViewHolder;
            // Must be constructed after getView has set boundItem for this bind, which the play
            // click listener guarantees.
            this.boundItem = audioViewHolder.boundItem;
        }
        
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // Skips updates once the row shows a different item, so a recycled row does not get
            // another message's progress.
            if (this.audioViewHolder.boundItem != this.boundItem) {
                return;
            }
            this.audioViewHolder.seekBar.setProgress(progress[0]);
            // Re-asserts the playing flag on each update from the task.
            this.audioViewHolder.isPlaying = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Polls with no delay, publishing the position on each pass until the player stops
                // playing. That happens on pause, at the end of the file, or when another file is
                // started.
                while (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
                    final int currentPosition = this.mediaPlayer.getCurrentPosition();
                    this.publishProgress(currentPosition);
                }
            } 
            catch (IllegalStateException e) {
                // Stops the loop if the player is in a state where isPlaying or getCurrentPosition
                // throws.
                e.printStackTrace();
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            GlobalFunction.showLog("i", "SeekBarTask", "end task");
            // Runs on the UI thread once polling stops; the same boundItem check keeps a recycled
            // row's icon and bar untouched.
            if (this.audioViewHolder.boundItem != this.boundItem) {
                return;
            }
            this.audioViewHolder.playButtonImageView.setImageResource(R.drawable.icon_play);
            this.audioViewHolder.isPlaying = false;
            // Treats a stop within 100 of the maximum as a finished track and rewinds the bar so
            // the next press plays from the start. Example: maximum 5000 and last progress 4950
            // give 50, so the bar resets; a pause at 3000 leaves it at 3000.
            if (this.audioViewHolder.seekBar.getMax() - this.audioViewHolder.seekBar.getProgress() < 100) { // playback reached the end
                this.audioViewHolder.seekBar.setProgress(0);
            }
        }

    }
    
}
