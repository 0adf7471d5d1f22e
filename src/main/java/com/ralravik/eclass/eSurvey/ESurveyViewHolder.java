/*
 * Holds the views of one survey row, each looked up once by ID in the constructor so binding
 * doesn't search the layout again. It also attaches a ClickHandler built with this holder and the
 * SurveyListFragment, so taps on any part of the row go to that handler.
 */
package com.ralravik.eclass.eSurvey;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralravik.eclass.R;

import app.review.ClickHandler;

public final class ESurveyViewHolder extends ViewHolder {

    public final ImageView unreplyIcon;
    public final TextView titleText;
    public final ImageView lastDayIcon;
    public final TextView lastDayReminder;
    public final TextView dateText;
    public final ImageView statusIcon;
    public final TextView statusText;

    /**
     * itemView must contain every ID below. findViewById returns null for a missing ID, and that
     * null would stay in the final field.
     */
    public ESurveyViewHolder(View itemView, SurveyListFragment instance) {
        super(itemView);
        ImageView dateIcon = itemView.findViewById(R.id.iv_esurvey_date);
        dateText = itemView.findViewById(R.id.tv_esurvey_date);
        lastDayIcon = itemView.findViewById(R.id.iv_last_day);
        lastDayReminder = itemView.findViewById(R.id.tv_last_day_reminder);
        titleText = itemView.findViewById(R.id.tv_esurvey_title);
        statusIcon = itemView.findViewById(R.id.iv_esurvey_status);
        statusText = itemView.findViewById(R.id.tv_esurvey_status);
        unreplyIcon = itemView.findViewById(R.id.iv_esurvey_unreply);
        itemView.setOnClickListener(new ClickHandler(2, this, instance));
    }

}
