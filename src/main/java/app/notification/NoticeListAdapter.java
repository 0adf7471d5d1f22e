/*
 * Backs an Android list in one of two modes fixed at construction: mode 0 shows push messages and
 * is built with the PushMessageFragment constructor, and mode 1 shows eNotice entries and is built
 * with the no-argument constructor. Several Object fields are shared between the modes and are
 * cast to a different type in each, so every adapter method switches on mode before reading them.
 * getView binds recycled rows through view holders stored as the row's tag. In mode 0 it first
 * resets every optional element and then applies the current item's state. All position lookups
 * read items.
 */
package app.notification;

import app.background.ClickHandler;
import app.background.ModeFilter;
import app.common.ButtonClickListener;
import app.ralrovio.ClickListener;
import app.model.NoticeDetail;
import app.model.PushMessage;
import app.model.SummaryItem;
import app.model2.AppUtils;
import app.net.ToolbarHelper;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralravik.eclass.R;
import com.ralravik.eclass.digitalchannels.DownloadClickListener;
import com.ralravik.eclass.enotice.ENoticeViewHolder;
import com.ralravik.eclass.includes.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * getCount reports items.size() in both modes, so the list only asks for positions below that
 * size, and getItem, getItemId, getView and isEnabled all rely on that range.
 */
public final class NoticeListAdapter extends BaseAdapter implements Filterable {
    // 0: push message list, 1: eNotice list
    public final int mode;

    // date format in push message mode, application in eNotice mode
    public Object dateFormatOrApp;

    /**
     * Rows currently displayed: PushMessage objects in mode 0 and NoticeDetail objects in mode 1.
     * The typed getters cast without checking, so an element of the other type throws
     * ClassCastException.
     */
    public ArrayList items;

    /**
     * Filter returned by getFilter in mode 0 only; mode 1 returns fragmentOrFilter instead and
     * never reads this field.
     */
    public Object filter;

    // fragment in push message mode, filter in eNotice mode
    public Object fragmentOrFilter;

    /**
     * Full list passed to the mode 0 constructor; items is built as a separate ArrayList from it,
     * so replacing or reordering the rows in items leaves this list as it was.
     */
    public ArrayList allItems;

    /**
     * Sets up mode 0, where the fragment supplies the activity, resources, categories, image
     * loader and feature flags that getView reads for every row.
     */
    public NoticeListAdapter(PushMessageFragment pushMessageFragment, ArrayList arrayList) {
        this.mode = 0;
        this.fragmentOrFilter = pushMessageFragment;
        this.items = new ArrayList();
        this.filter = new ModeFilter(this, 3);
        this.allItems = arrayList;
        // A new ArrayList rather than the same reference, so items and allItems are distinct lists
        // that start with the same elements.
        this.items = new ArrayList(this.allItems);
        // Formats each message timestamp in getView to the second, in year-month-day
        // hour:minute:second order.
        this.dateFormatOrApp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TRADITIONAL_CHINESE);
    }

    /**
     * Applies the to-be-signed colour, text and unsigned icon to an eNotice row. It casts
     * dateFormatOrApp to MyApplication, so it is only valid in mode 1, where that field holds the
     * application.
     */
    public void showToBeSigned(ENoticeViewHolder holder) {
        TextView textView = holder.signText;
        MyApplication myApplication = (MyApplication) this.dateFormatOrApp;
        textView.setTextColor(myApplication.getResources().getColor(R.color.enotice_tobesigned));
        ToolbarHelper.setTextFromResource(myApplication, R.string.tobesigned, holder.signText);
        holder.signIcon.setVisibility(View.VISIBLE);
        holder.signIcon.setImageDrawable(myApplication.getResources().getDrawable(R.drawable.icon_unsigned));
    }

    /**
     * Unchecked cast, valid only in mode 1 where items holds NoticeDetail objects; getPushMessage
     * below is the mode 0 counterpart.
     */
    public NoticeDetail getNoticeDetail(int position) {
        return (NoticeDetail) this.items.get(position);
    }

    public PushMessage getPushMessage(int position) {
        return (PushMessage) this.items.get(position);
    }

    @Override // android.widget.Adapter
    public final int getCount() {
        switch (this.mode) {
            case 0:
                return this.items.size();
            default:
                return this.items.size();
        }
    }

    /**
     * Mode 0 returns the ModeFilter made in the constructor; mode 1 returns whatever was placed in
     * fragmentOrFilter, which must be a ModeFilter or the cast throws.
     */
    @Override // android.widget.Filterable
    public final Filter getFilter() {
        switch (this.mode) {
            case 0:
                return (ModeFilter) this.filter;
            default:
                return (ModeFilter) this.fragmentOrFilter;
        }
    }

    @Override // android.widget.Adapter
    public final Object getItem(int position) {
        switch (this.mode) {
            case 0:
                return getPushMessage(position);
            default:
                return getNoticeDetail(position);
        }
    }

    /**
     * Mode 0 ties each row id to the message's own messageId instead of its position; mode 1 uses
     * the row position as the id.
     */
    @Override // android.widget.Adapter
    public final long getItemId(int position) {
        switch (this.mode) {
            case 0:
                return getPushMessage(position).messageId;
            default:
                return position;
        }
    }

    /**
     * Builds or rebinds one row. In mode 0 a row is inflated only when the list offers no view to
     * reuse, and either way its NoticeViewHolder is read back from the tag. A reused row still
     * carries the previous message's visibility, backgrounds and listeners, which is why the reset
     * block runs before any per-message setting.
     */
    @Override // android.widget.Adapter
    public final View getView(int position, View view, ViewGroup viewGroup) {
        switch (this.mode) {
            case 0:
                PushMessageFragment pushMessageFragment = (PushMessageFragment) this.fragmentOrFilter;
                View messageView = view;
                if (view == null) {
                    messageView = LayoutInflater.from(pushMessageFragment.getActivity()).inflate(R.layout.push_message_list_item, viewGroup, false);
                    NoticeViewHolder newHolder = new NoticeViewHolder();
                    newHolder.headerLayout = (RelativeLayout) messageView.findViewById(R.id.rl_push_message_view);
                    newHolder.contentLayout = (RelativeLayout) messageView.findViewById(R.id.rl_push_message_background);
                    newHolder.iconImage = (ImageView) messageView.findViewById(R.id.iv_push_message_dot);
                    newHolder.titleText = (TextView) messageView.findViewById(R.id.tv_category);
                    newHolder.subtitleText = (TextView) messageView.findViewById(R.id.tv_push_message_title);
                    newHolder.attachmentIcon = (ImageView) messageView.findViewById(R.id.iv_important);
                    newHolder.starButton = (Button) messageView.findViewById(R.id.btn_collapse_expand);
                    newHolder.actionLayout = (LinearLayout) messageView.findViewById(R.id.ll_collapse_expand_view);
                    newHolder.bodyText = (TextView) messageView.findViewById(R.id.tv_push_message_content);
                    newHolder.avatarImage = (NetworkImageView) messageView.findViewById(R.id.iv_push_message_image);
                    newHolder.dateText = (TextView) messageView.findViewById(R.id.tv_push_message_time);
                    newHolder.footerLayout = (RelativeLayout) messageView.findViewById(R.id.rl_button_view);
                    // Holder names do not match the view ids. pinButton holds btn_starred,
                    // replyButton btn_pinned, markReadButton btn_details, deleteButton btn_join,
                    // shareButton btn_note, moreButton btn_rensatec_detail and confirmButton
                    // btn_rensatec. The code below uses them in that sense.
                    newHolder.pinButton = (Button) messageView.findViewById(R.id.btn_starred);
                    newHolder.replyButton = (Button) messageView.findViewById(R.id.btn_pinned);
                    newHolder.markReadButton = (Button) messageView.findViewById(R.id.btn_details);
                    newHolder.deleteButton = (Button) messageView.findViewById(R.id.btn_join);
                    newHolder.shareButton = (Button) messageView.findViewById(R.id.btn_note);
                    newHolder.moreButton = (Button) messageView.findViewById(R.id.btn_rensatec_detail);
                    // Keeps the button's original background in its tag. The rensaTec branch below
                    // can clear the background with setBackgroundResource(0), and the reset
                    // restores it from this tag on every bind.
                    newHolder.moreButton.setTag(newHolder.moreButton.getBackground());
                    newHolder.confirmButton = (Button) messageView.findViewById(R.id.btn_rensatec);
                    newHolder.buttonBar = (LinearLayout) messageView.findViewById(R.id.ll_noted);
                    newHolder.attachmentLayout = (LinearLayout) messageView.findViewById(R.id.ll_file_attachment);
                    newHolder.fileNameText = (TextView) messageView.findViewById(R.id.tv_file_name);
                    messageView.setTag(newHolder);
                }
                NoticeViewHolder holder = (NoticeViewHolder) messageView.getTag();
                // Any isRead value other than 1 shows the unread icon.
                if (getPushMessage(position).isRead != 1) {
                    holder.iconImage.setImageDrawable(pushMessageFragment.app.getDrawable(R.drawable.icon_unread));
                } else {
                    holder.iconImage.setImageDrawable(pushMessageFragment.app.getDrawable(R.drawable.icon_read));
                }
                // Cleared to transparent on every bind and tinted only by the pinned branches
                // below, so a reused row does not keep the tint of an earlier pinned message.
                holder.headerLayout.setBackgroundColor(pushMessageFragment.app.getColor(R.color.transparent));
                int categoryId = getPushMessage(position).categoryId;
                // With categoryId 2 and categories whose order values are 1, 2, 2, the loop stops
                // at the second item and never reaches the third.
                Iterator it = pushMessageFragment.categories.iterator();
                SummaryItem summaryItem;
                // first category whose order matches, or null
                do {
                    if (!it.hasNext()) {
                        summaryItem = null;
                        break;
                    }
                    summaryItem = (SummaryItem) it.next();
                } while (categoryId != summaryItem.order);
                if (summaryItem != null) {
                    holder.titleText.setVisibility(View.VISIBLE);
                    // Shows value when the app language is exactly "en", and key for any other
                    // language.
                    holder.titleText.setText(AppUtils.getAppLanguage().equals("en") ? summaryItem.value : summaryItem.key);
                } else {
                    holder.titleText.setVisibility(View.GONE);
                }
                holder.subtitleText.setText(getPushMessage(position).name);
                // isDeleted 0 shows the message remark. Any other value replaces the body with the
                // deleted-message string and later skips every attachment and button.
                if (getPushMessage(position).isDeleted == 0) {
                    holder.bodyText.setText(getPushMessage(position).remark);
                } else {
                    holder.bodyText.setText(pushMessageFragment.getString(R.string.deleted_push_message));
                }
                holder.dateText.setText(((SimpleDateFormat) this.dateFormatOrApp).format(getPushMessage(position).timestamp));
                // Reset block: each optional element is hidden and each click listener cleared, so
                // the branches below only switch on what the current message needs.
                holder.iconImage.setVisibility(View.VISIBLE);
                holder.attachmentIcon.setVisibility(View.GONE);
                holder.starButton.setVisibility(View.GONE);
                holder.actionLayout.setVisibility(View.VISIBLE);
                holder.attachmentLayout.setVisibility(View.GONE);
                holder.avatarImage.setVisibility(View.GONE);
                holder.footerLayout.setVisibility(View.GONE);
                holder.pinButton.setVisibility(View.GONE);
                holder.replyButton.setVisibility(View.GONE);
                holder.markReadButton.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
                holder.shareButton.setVisibility(View.GONE);
                holder.moreButton.setVisibility(View.GONE);
                holder.moreButton.setBackground((Drawable) holder.moreButton.getTag());
                holder.confirmButton.setVisibility(View.GONE);
                holder.buttonBar.setVisibility(View.GONE);
                holder.avatarImage.setOnClickListener(null);
                holder.starButton.setOnClickListener(null);
                holder.pinButton.setOnClickListener(null);
                holder.replyButton.setOnClickListener(null);
                holder.markReadButton.setOnClickListener(null);
                holder.deleteButton.setOnClickListener(null);
                holder.shareButton.setOnClickListener(null);
                holder.moreButton.setOnClickListener(null);
                holder.confirmButton.setOnClickListener(null);
                holder.contentLayout.setLongClickable(true);
                // This reference id, not messageId, is what the star, pin and noted listeners
                // receive.
                int messageId = getPushMessage(position).intranetReferenceId;
                if (getPushMessage(position).isDeleted == 0) {
                    String imageUrl = getPushMessage(position).attachmentUrl;
                    // The image shows only for a URL that is non-null, non-empty and not the
                    // literal text "null". The same URL is loaded through the fragment's image
                    // loader and handed to the click listener.
                    if (imageUrl != null && !imageUrl.equals("") && !imageUrl.equals("null")) {
                        holder.avatarImage.setVisibility(View.VISIBLE);
                        holder.avatarImage.setImageUrl(imageUrl, pushMessageFragment.imageLoader);
                        holder.avatarImage.setOnClickListener(new AttachmentClickListener(0, this, imageUrl));
                    }
                    String attachmentUrl = getPushMessage(position).fileAttachmentUrl;
                    // A file attachment needs only a non-null, non-empty URL; the literal text
                    // "null" is not tested here, unlike the other URLs in this method.
                    if (attachmentUrl != null && !attachmentUrl.equals("")) {
                        String attachmentName = getPushMessage(position).fileName;
                        holder.attachmentLayout.setVisibility(View.VISIBLE);
                        holder.fileNameText.setText(attachmentName);
                        holder.fileNameText.setOnClickListener(new AttachmentClickListener(1, this, attachmentUrl));
                    }
                    if (getPushMessage(position).isImportant == 1) {
                        holder.attachmentIcon.setVisibility(View.VISIBLE);
                    }
                    int starred = getPushMessage(position).isStarred;
                    // The star button appears only when the fragment enables starring, and only
                    // isStarred 1 shows the filled icon. The listener gets the state read at this
                    // bind with a last argument of 0, where the pin listener below passes 1.
                    if (pushMessageFragment.starredEnabled) {
                        holder.pinButton.setVisibility(View.VISIBLE);
                        if (starred == 1) {
                            holder.pinButton.setBackgroundResource(R.drawable.pm_icon_starred);
                        } else {
                            holder.pinButton.setBackgroundResource(R.drawable.pm_icon_star);
                        }
                        holder.pinButton.setOnClickListener(new StarPinClickListener(this, messageId, starred, 0));
                    }
                    int pinned = getPushMessage(position).isPinned;
                    // Same pattern as the star button, keyed on pinnedEnabled and isPinned; pinned
                    // is read again below to choose the bubble background.
                    if (pushMessageFragment.pinnedEnabled) {
                        holder.replyButton.setVisibility(View.VISIBLE);
                        if (pinned == 1) {
                            holder.replyButton.setBackgroundResource(R.drawable.pm_icon_pinned);
                        } else {
                            holder.replyButton.setBackgroundResource(R.drawable.pm_icon_pin);
                        }
                        holder.replyButton.setOnClickListener(new StarPinClickListener(this, messageId, pinned, 1));
                    }
                    String rensaTecDate = getPushMessage(position).moduleRecordId;
                    String module = getPushMessage(position).fromModule;
                    // The module-record button needs both moduleRecordId and fromModule to be
                    // non-null, non-empty and not the text "null". The rensaTec branches below can
                    // hide it again.
                    if (rensaTecDate != null && !rensaTecDate.equals("") && !rensaTecDate.equals("null") && module != null && !module.equals("") && !module.equals("null")) {
                        holder.markReadButton.setVisibility(View.VISIBLE);
                        holder.markReadButton.setOnClickListener(new DownloadClickListener(this, rensaTecDate, module, 4));
                    }
                    String joinUrl = getPushMessage(position).meetingUrl;
                    // A meeting URL that passes the same three checks shows the join button.
                    if (joinUrl != null && !joinUrl.equals("") && !joinUrl.equals("null")) {
                        holder.deleteButton.setVisibility(View.VISIBLE);
                        holder.deleteButton.setOnClickListener(new AttachmentClickListener(2, this, joinUrl));
                    }
                    int noteState = getPushMessage(position).responseNoted;
                    Date noticedDate = getPushMessage(position).responseNotedTime;
                    // Only responseNoted 1 changes the row. With a noted time the noted bar is
                    // shown; without one the note button appears, and its listener gets the
                    // reference id and the value 2.
                    if (noteState == 1) {
                        if (noticedDate != null) {
                            holder.buttonBar.setVisibility(View.VISIBLE);
                        } else {
                            holder.shareButton.setVisibility(View.VISIBLE);
                            holder.shareButton.setOnClickListener(new ButtonClickListener(messageId, 2, this));
                        }
                    }
                    // The footer becomes visible when at least one of these six views is visible.
                    if (holder.pinButton.getVisibility() == View.VISIBLE || holder.replyButton.getVisibility() == View.VISIBLE || holder.markReadButton.getVisibility() == View.VISIBLE || holder.deleteButton.getVisibility() == View.VISIBLE || holder.shareButton.getVisibility() == View.VISIBLE || holder.buttonBar.getVisibility() == View.VISIBLE) {
                        holder.footerLayout.setVisibility(View.VISIBLE);
                    }
                    // Two conditions give four backgrounds: footer visible, and pinned with
                    // pinning enabled. No footer and pinned gives bubble_no_arrow, no footer
                    // otherwise gives bubble, footer and pinned gives bubble_with_button_no_arrow,
                    // and footer otherwise gives bubble_with_button. Both pinned cases also hide
                    // the read icon and tint the header.
                    if (holder.footerLayout.getVisibility() == View.GONE) {
                        if (pushMessageFragment.pinnedEnabled && pinned == 1) {
                            holder.iconImage.setVisibility(View.GONE);
                            holder.headerLayout.setBackgroundColor(pushMessageFragment.app.getColor(R.color.push_message_background_color));
                            holder.contentLayout.setBackgroundResource(R.drawable.bubble_no_arrow);
                        } else {
                            holder.contentLayout.setBackgroundResource(R.drawable.bubble);
                        }
                    } else if (pushMessageFragment.pinnedEnabled && pinned == 1) {
                        holder.iconImage.setVisibility(View.GONE);
                        holder.headerLayout.setBackgroundColor(pushMessageFragment.app.getColor(R.color.push_message_background_color));
                        holder.contentLayout.setBackgroundResource(R.drawable.bubble_with_button_no_arrow);
                    } else {
                        holder.contentLayout.setBackgroundResource(R.drawable.bubble_with_button);
                    }
                    // Here module only has to be non-null. A module other than rensaTec or
                    // rensaTecMain leaves the module-record button from above as it is.
                    if (rensaTecDate != null && !rensaTecDate.equals("") && !rensaTecDate.equals("null") && module != null) {
                        if (module.equals("rensaTec")) {
                            holder.markReadButton.setVisibility(View.GONE);
                            // hkusphRecordEntered 0 offers an enabled entry button; any other
                            // value shows a disabled label with its background cleared.
                            if (getPushMessage(position).hkusphRecordEntered == 0) {
                                String formattedDate;
                                try {
                                    // Reformats the record id from eight compact digits to dashed
                                    // year-month-day form. If parsing fails, the listener receives
                                    // null instead of a date string.
                                    Date parsedDate = new SimpleDateFormat("yyyyMMdd").parse(rensaTecDate);
                                    formattedDate = new SimpleDateFormat("yyyy-MM-dd").format(parsedDate);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    formattedDate = null;
                                }
                                holder.moreButton.setVisibility(View.VISIBLE);
                                holder.moreButton.setText(R.string.enter_hkusph_record);
                                holder.moreButton.setEnabled(true);
                                holder.moreButton.setOnClickListener(new ResponseNotedClickListener(position, this, formattedDate));
                            } else {
                                holder.moreButton.setText(R.string.hkusph_record_entered);
                                holder.moreButton.setBackgroundResource(0);
                                holder.moreButton.setVisibility(View.VISIBLE);
                                holder.moreButton.setEnabled(false);
                            }
                        } else if (module.equals("rensaTecMain")) {
                            holder.markReadButton.setVisibility(View.GONE);
                            holder.moreButton.setText(R.string.enter_hkusph_record);
                            holder.moreButton.setVisibility(View.VISIBLE);
                            holder.moreButton.setEnabled(true);
                            holder.confirmButton.setVisibility(View.VISIBLE);
                            holder.confirmButton.setText(R.string.na_hkusph_record);
                            holder.moreButton.setOnClickListener(new ClickListener(this, rensaTecDate, module, 1));
                            holder.confirmButton.setOnClickListener(new ClickHandler(this, 7));
                        }
                    }
                } else {
                    holder.avatarImage.setVisibility(View.GONE);
                    holder.contentLayout.setBackgroundResource(R.drawable.bubble);
                }
                holder.subtitleText.setText(getPushMessage(position).name);
                return messageView;
            // Mode 1 uses ENoticeViewHolder with the same tag-based reuse. It has no reset block,
            // but every view it binds gets a value on each branch of the checks below, so no
            // earlier notice's state survives.
            default:
                View noticeView = view;
                if (view == null) {
                    noticeView = ToolbarHelper.inflate(viewGroup, R.layout.enotice_list_item, viewGroup, false);
                    ENoticeViewHolder newNoticeHolder = new ENoticeViewHolder();
                    newNoticeHolder.numberText = (TextView) noticeView.findViewById(R.id.tv_enotice_item_number);
                    newNoticeHolder.titleText = (TextView) noticeView.findViewById(R.id.tv_enotice_item_title);
                    newNoticeHolder.timeText = (TextView) noticeView.findViewById(R.id.tv_enotice_item_time);
                    newNoticeHolder.signIcon = (ImageView) noticeView.findViewById(R.id.iv_enotice_item_sign_icon);
                    newNoticeHolder.signText = (TextView) noticeView.findViewById(R.id.tv_enotice_item_sign_text);
                    newNoticeHolder.paymentIcon = (ImageView) noticeView.findViewById(R.id.iv_enotice_payment);
                    newNoticeHolder.lastDayText = (TextView) noticeView.findViewById(R.id.tv_enotice_item_last_day);
                    newNoticeHolder.lastDayIcon = (ImageView) noticeView.findViewById(R.id.iv_enotice_icon_last_day);
                    newNoticeHolder.unsignCircle = (ImageView) noticeView.findViewById(R.id.iv_enotice_item_unsign_circle);
                    newNoticeHolder.favIcon = (ImageView) noticeView.findViewById(R.id.iv_enotice_fav);
                    noticeView.setTag(newNoticeHolder);
                }
                ENoticeViewHolder noticeHolder = (ENoticeViewHolder) noticeView.getTag();
                // Created on each bind and used for the start date and, when shown, the end date.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                noticeHolder.numberText.setText(getNoticeDetail(position).noticeNumber);
                noticeHolder.titleText.setText(getNoticeDetail(position).name);
                noticeHolder.timeText.setText(simpleDateFormat.format(getNoticeDetail(position).dateStart));
                // endDate is a copy of dateEnd. A comparison of zero or below means the deadline
                // is now or already past, which shows the plain end date.
                Date endDate = new Date(getNoticeDetail(position).dateEnd.getTime());
                Date now = new Date();
                int comparison = endDate.compareTo(now);
                MyApplication myApplication = (MyApplication) this.dateFormatOrApp;
                if (comparison <= 0) {
                    noticeHolder.lastDayIcon.setImageDrawable(myApplication.getResources().getDrawable(R.drawable.icon_deadline_notice));
                    noticeHolder.lastDayText.setText(simpleDateFormat.format(getNoticeDetail(position).dateEnd));
                    noticeHolder.lastDayText.setTextColor(myApplication.getResources().getColor(R.color.enotice_time_color));
                } else {
                    // Whole days left, rounded down. 30 hours ahead gives 108,000,000 / 86,400,000
                    // = 1 and shows last 2 days, and 5 hours ahead gives 0 and shows last 1 day.
                    long time = endDate.getTime();
                    long days = Math.abs(now.getTime() - time) / 86400000;
                    // The countdown with the alert icon and expired colour appears only when fewer
                    // than three whole days remain and count is 0. A non-zero count, or three days
                    // or more, shows the plain end date.
                    if (days >= 3 || getNoticeDetail(position).count != 0) {
                        noticeHolder.lastDayIcon.setImageDrawable(myApplication.getResources().getDrawable(R.drawable.icon_deadline_notice));
                        noticeHolder.lastDayText.setText(simpleDateFormat.format(getNoticeDetail(position).dateEnd));
                        noticeHolder.lastDayText.setTextColor(myApplication.getResources().getColor(R.color.enotice_time_color));
                    } else {
                        noticeHolder.lastDayIcon.setImageDrawable(myApplication.getResources().getDrawable(R.drawable.icon_alert_notice));
                        noticeHolder.lastDayText.setTextColor(myApplication.getResources().getColor(R.color.enotice_expired));
                        // The displayed number is days + 1, so it counts the current day. Only
                        // days 0 selects the singular day string.
                        if (days == 1) {
                            noticeHolder.lastDayText.setText(myApplication.getResources().getString(R.string.enotice_last) + " " + (days + 1) + " " + myApplication.getResources().getString(R.string.enotice_last_days));
                        } else if (days == 0) {
                            noticeHolder.lastDayText.setText(myApplication.getResources().getString(R.string.enotice_last) + " " + (days + 1) + " " + myApplication.getResources().getString(R.string.enotice_last_day));
                        } else {
                            noticeHolder.lastDayText.setText(myApplication.getResources().getString(R.string.enotice_last) + " " + (days + 1) + " " + myApplication.getResources().getString(R.string.enotice_last_days));
                        }
                    }
                }
                // Only count exactly 1 counts as signed, while the deadline check above treats any
                // non-zero count as done.
                boolean isSigned = getNoticeDetail(position).count == 1;
                boolean allowLateSigning = getNoticeDetail(position).allowLateSigning == 1;
                boolean isExpired = getNoticeDetail(position).expired == 1;
                // equals is called on module here and on targetType below, so both must be
                // non-null.
                if (getNoticeDetail(position).module.equals("Payment")) {
                    noticeHolder.paymentIcon.setVisibility(View.VISIBLE);
                } else {
                    noticeHolder.paymentIcon.setVisibility(View.GONE);
                }
                // Sign status follows a fixed priority: student notice, then signed, then late
                // signing allowed, then expired, then to-be-signed. With late signing allowed, an
                // expired notice keeps the to-be-signed text but takes the expired colour and
                // icon. Without it, an expired notice shows the conclusion text with no icon.
                if (getNoticeDetail(position).targetType.equals("S")) {
                    noticeHolder.signText.setTextColor(myApplication.getResources().getColor(R.color.enotice_student_notice_text));
                    ToolbarHelper.setTextFromResource(myApplication, R.string.student_notice, noticeHolder.signText);
                    noticeHolder.signIcon.setVisibility(View.VISIBLE);
                    noticeHolder.signIcon.setImageDrawable(myApplication.getResources().getDrawable(R.drawable.icon_std_notice));
                } else if (isSigned) {
                    noticeHolder.signText.setTextColor(myApplication.getResources().getColor(R.color.enotice_signed));
                    ToolbarHelper.setTextFromResource(myApplication, R.string.signed, noticeHolder.signText);
                    noticeHolder.signIcon.setVisibility(View.VISIBLE);
                    noticeHolder.signIcon.setImageDrawable(myApplication.getResources().getDrawable(R.drawable.icon_signed));
                } else if (allowLateSigning) {
                    if (isExpired) {
                        noticeHolder.signText.setTextColor(myApplication.getResources().getColor(R.color.enotice_expired));
                        ToolbarHelper.setTextFromResource(myApplication, R.string.tobesigned, noticeHolder.signText);
                        noticeHolder.signIcon.setVisibility(View.VISIBLE);
                        noticeHolder.signIcon.setImageDrawable(myApplication.getResources().getDrawable(R.drawable.icon_expried));
                    } else {
                        showToBeSigned(noticeHolder);
                    }
                } else if (isExpired) {
                    noticeHolder.signText.setTextColor(myApplication.getResources().getColor(R.color.enotice_expired));
                    ToolbarHelper.setTextFromResource(myApplication, R.string.expiredConclusion, noticeHolder.signText);
                    noticeHolder.signIcon.setVisibility(View.GONE);
                } else {
                    showToBeSigned(noticeHolder);
                }
                // The unsigned circle follows the same priority and is visible only in the
                // to-be-signed outcomes: late signing allowed, expired or not, or neither signed
                // nor expired. INVISIBLE keeps its space in the layout, unlike GONE.
                if (getNoticeDetail(position).targetType.equals("S")) {
                    noticeHolder.unsignCircle.setVisibility(View.INVISIBLE);
                } else if (isSigned) {
                    noticeHolder.unsignCircle.setVisibility(View.INVISIBLE);
                } else if (allowLateSigning) {
                    noticeHolder.unsignCircle.setVisibility(View.VISIBLE);
                } else if (isExpired) {
                    noticeHolder.unsignCircle.setVisibility(View.INVISIBLE);
                } else {
                    noticeHolder.unsignCircle.setVisibility(View.VISIBLE);
                }
                // starred 0 hides the favourite icon; any other value shows it.
                if (getNoticeDetail(position).starred == 0) {
                    noticeHolder.favIcon.setVisibility(View.GONE);
                    return noticeView;
                }
                noticeHolder.favIcon.setVisibility(View.VISIBLE);
                return noticeView;
        }
    }

    /**
     * Mode 0 rows are never enabled, so the list does not treat them as clickable or selectable.
     * Mode 1 rows defer to BaseAdapter unless the item at that position is null.
     */
    @Override // android.widget.ListAdapter
    public final boolean isEnabled(int position) {
        switch (this.mode) {
            case 0:
                return false;
            default:
                if (getNoticeDetail(position) == null) {
                    return false;
                }
                return super.isEnabled(position);
        }
    }

    /**
     * Assigns only mode. Before the list calls any adapter method, items must be set,
     * dateFormatOrApp must hold a MyApplication and fragmentOrFilter a ModeFilter.
     */
    public NoticeListAdapter() {
        this.mode = 1;
    }
}
