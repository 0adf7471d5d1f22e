/*
 * One adapter serves three unrelated lists, and the viewType fixed at construction selects which
 * one. Mode 0 binds Survey items into ESurveyViewHolder with a start date, a deadline countdown
 * and a reply status. Mode 1 binds BusRecord items into RecordViewHolder with the day, the going
 * and returning times and their status circles. Any other value binds SimpleRecord sticker images
 * into ImageMessageViewHolder2 through Glide. onCreateViewHolder and onBindViewHolder switch on
 * the same field, so every holder that reaches a bind branch has the class that branch casts to.
 * Callers must set items, context and, for mode 0, dateFormat before the list is laid out.
 */
package com.ralravik.eclass.eSurvey;

import app.background.ActionClickListener;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import app.model.BusRecord;
import app.model.Survey;
import app.model.SimpleRecord;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravik.eclass.R;
import com.ralravik.eclass.eschoolbus.RecordViewHolder;
import com.ralravik.eclass.includes.MyApplication;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.groupmessage.ImageMessageViewHolder2;
import app.net.ToolbarHelper;
import app.model2.AppUtils;
import android.text.format.DateUtils;

public final class SurveyHolder extends RecyclerView.Adapter<ViewHolder> {
    /**
     * Final, so the mode never changes: 0 means surveys, 1 means bus records, and any other value
     * means sticker images.
     */
    public final int viewType;
    /**
     * Items are read by position and cast to the mode's item class (Survey, BusRecord or
     * SimpleRecord), so the list must hold only that class. It must be set before the adapter is
     * attached, because getItemCount dereferences it.
     */
    public ArrayList items;
    /**
     * The context is cast differently per mode. Mode 0 casts it to SurveyListFragment when
     * creating holders, while the binds for mode 1 and the sticker mode cast it to MyApplication.
     */
    public ComponentCallbacks context;
    /**
     * Only mode 0 reads this field, casting it to SimpleDateFormat to print the survey start and
     * end dates.
     */
    public Object dateFormat;
    /** The fragment that shows this list (RidingRecordFragment for viewType 1). */
    public androidx.fragment.app.Fragment fragment;

    public SurveyHolder(int viewType) {
        super();
        this.viewType = viewType;
    }

    /**
     * Every mode reports exactly the size of items, with no extra header or footer rows.
     */
    @Override
    public final int getItemCount() {
        switch (this.viewType) {
            case 0:
                return this.items.size();
            case 1:
                return this.items.size();
            default:
                return this.items.size();
        }
    }

    /**
     * Only viewType 2 uses the position as the item ID. Modes 0 and 1, and any other sticker
     * value, return RecyclerView's default, which is NO_ID.
     */
    @Override
    public long getItemId(int i) {
        switch (this.viewType) {
            case 2:
                return i;
            default:
                return super.getItemId(i);
        }
    }

    @Override
    public final void onBindViewHolder(ViewHolder itemViewHolder, int index) {
        switch (this.viewType) {
            case 0: {
                ESurveyViewHolder holder = (ESurveyViewHolder) itemViewHolder;
                Survey survey = (Survey) this.items.get(index);
                DateFormat format = (SimpleDateFormat) this.dateFormat;
                String startDate = format.format(survey.dateStart);
                Timestamp dateEnd = survey.dateEnd;
                String endDate = format.format(dateEnd);
                // Milliseconds left until the survey closes. The value is negative once the end
                // time has passed.
                long remaining = dateEnd.getTime() - new Date().getTime();
                // toDays truncates toward zero, so a deadline passed 10 hours ago still gives 0
                // days. The remaining >= 0 test below is what keeps such surveys out of the
                // warning.
                long daysLeft = TimeUnit.MILLISECONDS.toDays(remaining);
                holder.dateText.setText(startDate);
                holder.titleText.setText(survey.name);
                int recordStatus = survey.recordStatus;
                ImageView deadlineIcon = holder.lastDayIcon;
                TextView deadlineText = holder.lastDayReminder;
                View itemView = holder.itemView;
                // Unreplied surveys due within the next three days show a countdown warning
                if (daysLeft < 3L && daysLeft >= 0L && remaining >= 0L && recordStatus == 0) {
                    deadlineIcon.setImageResource(R.drawable.icon_alert_notice);
                    Resources resources = itemView.getResources();
                    // The label shows one more than the number of whole days left. With 10 hours
                    // left, daysLeft is 0 and the label shows 1. With 2.9 days left, daysLeft is 2
                    // and the label shows 3.
                    deadlineText.setText(resources.getString(R.string.esurvey_last_day, daysLeft + 1L));
                    deadlineText.setTextColor(itemView.getResources().getColor(R.color.red, null));
                } else {
                    deadlineIcon.setImageResource(R.drawable.icon_deadline_notice);
                    deadlineText.setText(endDate);
                    deadlineText.setTextColor(itemView.getResources().getColor(R.color.esurvey_text_color, null));
                }
                ImageView replyIcon = holder.unreplyIcon;
                ImageView statusIcon = holder.statusIcon;
                TextView statusText = holder.statusText;
                // With recordStatus 0, state 1 shows the overdue label and hides both icons. Any
                // other state shows the pending label with the unsigned icon and the reply icon.
                if (recordStatus == 0) {
                    if (survey.state == 1) {
                        statusIcon.setVisibility(View.GONE);
                        statusText.setTextColor(itemView.getResources().getColor(R.color.esurvey_expired_text_color, null));
                        statusText.setText(itemView.getResources().getString(R.string.is_overdue));
                        replyIcon.setVisibility(View.GONE);
                    } else {
                        statusIcon.setVisibility(View.VISIBLE);
                        statusIcon.setImageResource(R.drawable.icon_unsigned);
                        statusText.setTextColor(itemView.getResources().getColor(R.color.esurvey_pending_text_color, null));
                        statusText.setText(itemView.getResources().getString(R.string.esurvey_pending_replied));
                        replyIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Any nonzero recordStatus counts as replied: the signed icon is shown and the
                    // reply icon is hidden.
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.setImageResource(R.drawable.icon_signed);
                    statusText.setText(itemView.getResources().getString(R.string.esurvey_replied));
                    statusText.setTextColor(itemView.getResources().getColor(R.color.esurvey_signed_text_color, null));
                    replyIcon.setVisibility(View.GONE);
                }
                return;
            }
            case 1: {
                RecordViewHolder holder = (RecordViewHolder) itemViewHolder;
                BusRecord record = (BusRecord) this.items.get(index);
                // The Calendar uses the device's default time zone, so the day number and weekday
                // follow local time.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(record.date);
                TextView dayText = holder.recordDateText;
                // Concatenating with an empty string turns the int into text.
                // TextView.setText(int) would treat the number as a resource ID instead.
                dayText.setText("" + calendar.get(Calendar.DAY_OF_MONTH));
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                Context appContext = (MyApplication) this.context;
                holder.recordDayText.setText("" + AppUtils.getWeekdayName(dayOfWeek, appContext));
                // This block restores the default look: all end icons and texts visible, green
                // circles, and "--" placeholders. The later status branches only override from
                // this baseline.
                ImageView goEndIcon = holder.goingIcon;
                goEndIcon.setVisibility(View.VISIBLE);
                ImageView returnEndIcon = holder.leavingIcon;
                returnEndIcon.setVisibility(View.VISIBLE);
                TextView goEndText = holder.attendEndText;
                goEndText.setVisibility(View.VISIBLE);
                TextView returnEndText = holder.leaveEndText;
                returnEndText.setVisibility(View.VISIBLE);
                Drawable goCircle = appContext.getResources().getDrawable(R.drawable.eschool_bus_green_circle);
                ImageView goStatusIcon = holder.goStatusIcon;
                goStatusIcon.setImageDrawable(goCircle);
                Drawable returnCircle = appContext.getResources().getDrawable(R.drawable.eschool_bus_green_circle);
                ImageView returnStatusIcon = holder.leaveStatusIcon;
                returnStatusIcon.setImageDrawable(returnCircle);
                TextView goStartText = holder.attendStartText;
                goStartText.setText("--");
                TextView returnStartText = holder.leaveStartText;
                returnStartText.setText("--");
                goEndText.setText("--");
                returnEndText.setText("--");
                RelativeLayout.LayoutParams goIconParams = (RelativeLayout.LayoutParams) goStatusIcon.getLayoutParams();
                RelativeLayout.LayoutParams returnIconParams = (RelativeLayout.LayoutParams) returnStatusIcon.getLayoutParams();
                // With the app language "en", both status circles get a 90 dp left margin. Every
                // other language gets 60 dp.
                if (AppUtils.getAppLanguage().equals("en")) {
                    goIconParams.setMargins(AppUtils.dpToPx(90, appContext), 0, 0, 0);
                    returnIconParams.setMargins(AppUtils.dpToPx(90, appContext), 0, 0, 0);
                } else {
                    goIconParams.setMargins(AppUtils.dpToPx(60, appContext), 0, 0, 0);
                    returnIconParams.setMargins(AppUtils.dpToPx(60, appContext), 0, 0, 0);
                }
                int recordType = record.recordStatus;
                View detailExtra = holder.bubbleDivider;
                View plainBubble = holder.noServiceRow;
                View detailBubble = holder.infoRow;
                // recordStatus 0 shows the plain row, hides the info row and divider, and sets the
                // day text's top margin to 20 dp. Any other value shows the info row with a 35 dp
                // margin and makes it clickable.
                if (recordType == 0) {
                    plainBubble.setVisibility(View.VISIBLE);
                    detailBubble.setVisibility(View.GONE);
                    detailExtra.setVisibility(View.GONE);
                    ((RelativeLayout.LayoutParams) dayText.getLayoutParams()).setMargins(AppUtils.dpToPx(10, appContext), AppUtils.dpToPx(20, appContext), 0, 0);
                } else {
                    plainBubble.setVisibility(View.GONE);
                    detailBubble.setVisibility(View.VISIBLE);
                    detailExtra.setVisibility(View.VISIBLE);
                    ((RelativeLayout.LayoutParams) dayText.getLayoutParams()).setMargins(AppUtils.dpToPx(10, appContext), AppUtils.dpToPx(35, appContext), 0, 0);
                    detailBubble.setOnClickListener(new ActionClickListener(this, holder, index));
                }
                // The formatter is 24-hour and uses the default time zone, so 7:45 pm prints as
                // 19:45. A null time keeps the "--" set above.
                DateFormat timeFormat = new SimpleDateFormat("HH:mm");
                Timestamp goStartTime = record.attendArriveTime;
                if (goStartTime != null) {
                    goStartText.setText(timeFormat.format(goStartTime));
                }
                Timestamp goEndTime = record.attendTakeTime;
                if (goEndTime != null) {
                    goEndText.setText(timeFormat.format(goEndTime));
                }
                Timestamp returnStartTime = record.leaveArriveTime;
                if (returnStartTime != null) {
                    returnStartText.setText(timeFormat.format(returnStartTime));
                }
                Timestamp returnEndTime = record.leaveTakeTime;
                if (returnEndTime != null) {
                    returnEndText.setText(timeFormat.format(returnEndTime));
                }
                ViewGroup.LayoutParams goStartParams = goStartText.getLayoutParams();
                int goStatus = record.attendStatus;
                // attendStatus 0 replaces the start time with the apply-leave text, widens the
                // field to 100 dp, shows a red circle and makes the end icon and text INVISIBLE,
                // so they still hold their space. Status 2 sets the width to 60 dp with an empty
                // circle. Other values leave the green circle.
                if (goStatus == 0) {
                    goStartText.setText(appContext.getResources().getString(R.string.eschool_bus_apply_leave));
                    goStartParams.width = AppUtils.dpToPx(100, appContext);
                    goStatusIcon.setImageDrawable(appContext.getResources().getDrawable(R.drawable.eschool_bus_red_circle));
                    goEndIcon.setVisibility(View.INVISIBLE);
                    goEndText.setVisibility(View.INVISIBLE);
                } else if (goStatus == 2) {
                    goStartParams.width = AppUtils.dpToPx(60, appContext);
                    goStatusIcon.setImageDrawable(appContext.getResources().getDrawable(R.drawable.eschool_bus_empty_circle));
                }
                // The changed width takes effect only after the params are set back, because
                // setLayoutParams requests a new layout.
                goStartText.setLayoutParams(goStartParams);
                ViewGroup.LayoutParams returnStartParams = returnStartText.getLayoutParams();
                int returnStatus = record.leaveStatus;
                // The returning leg follows the same rules as the going leg, driven by
                // leaveStatus.
                if (returnStatus == 0) {
                    returnStartText.setText(appContext.getResources().getString(R.string.eschool_bus_apply_leave));
                    returnStartParams.width = AppUtils.dpToPx(100, appContext);
                    returnStatusIcon.setImageDrawable(appContext.getResources().getDrawable(R.drawable.eschool_bus_red_circle));
                    returnEndIcon.setVisibility(View.INVISIBLE);
                    returnEndText.setVisibility(View.INVISIBLE);
                } else if (returnStatus == 2) {
                    returnStartParams.width = AppUtils.dpToPx(60, appContext);
                    returnStatusIcon.setImageDrawable(appContext.getResources().getDrawable(R.drawable.eschool_bus_empty_circle));
                }
                returnStartText.setLayoutParams(returnStartParams);
                // isToday compares the record's date with the current day in the device's time
                // zone. Only that row gets the today bubble and the separator.
                boolean isToday = DateUtils.isToday(record.date.getTime());
                View todayIndicator = holder.separatorView;
                if (isToday) {
                    detailBubble.setBackgroundResource(R.drawable.today_bubble);
                    plainBubble.setBackgroundResource(R.drawable.today_bubble);
                    todayIndicator.setVisibility(View.VISIBLE);
                } else {
                    detailBubble.setBackgroundResource(R.drawable.bubble_schoolbus);
                    plainBubble.setBackgroundResource(R.drawable.bubble_schoolbus);
                    todayIndicator.setVisibility(View.GONE);
                }
                return;
            }
            default: {
                ImageMessageViewHolder2 holder = (ImageMessageViewHolder2) itemViewHolder;
                SimpleRecord record = (SimpleRecord) this.items.get(index);
                // For stickers, the record's name field holds the image address.
                String url = record.name;
                // Only load the sticker image when the address is a well-formed web URL
                boolean validUrl;
                try {
                    // The URL constructor throws for text with no known protocol, and that case is
                    // caught below. A parsed URL still has to pass both URLUtil and the WEB_URL
                    // pattern.
                    new URL(url);
                    validUrl = URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches();
                } catch (MalformedURLException malformedURLException) {
                    validUrl = false;
                }
                if (validUrl) {
                    // The placeholder shows until loading finishes. RESOURCE caches the decoded,
                    // fitted image on disk rather than the original download.
                    com.bumptech.glide.Glide.with((MyApplication) this.context).load(record.name)
                            .placeholder(R.drawable.loading).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE).fitCenter().into(holder.imageView);
                } else {
                    // Clearing the view cancels any earlier Glide load still bound to this
                    // recycled view, so an old sticker cannot appear late. The drawable is then
                    // set to empty.
                    com.bumptech.glide.Glide.with((MyApplication) this.context).clear(holder.imageView);
                    holder.imageView.setImageDrawable(null);
                }
                holder.itemView.setOnClickListener(new ActionClickListener(index, 6, this));
                return;
            }
        }
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup viewGroup, int index) {
        switch (this.viewType) {
            case 0: {
                View view = ToolbarHelper.inflate(viewGroup, R.layout.esurvey_list_item, viewGroup, false);
                // Mode 0 holders receive the list fragment, which is why context must be a
                // SurveyListFragment in this mode.
                return new ESurveyViewHolder(view, (SurveyListFragment) this.context);
            }
            case 1: {
                View view = ToolbarHelper.inflate(viewGroup, R.layout.fragment_eschool_bus_record_list_item, viewGroup, false);
                return new RecordViewHolder(view);
            }
            default: {
                View view = ToolbarHelper.inflate(viewGroup, R.layout.item_chat_sticker, viewGroup, false);
                ImageMessageViewHolder2 imageMessageViewHolder2 = new ImageMessageViewHolder2(view);
                // The sticker ImageView is looked up and assigned after construction.
                // onBindViewHolder relies on it being set before it loads images.
                imageMessageViewHolder2.imageView = (ImageView) view.findViewById(R.id.img_sticker);
                return imageMessageViewHolder2;
            }
        }
    }
}
