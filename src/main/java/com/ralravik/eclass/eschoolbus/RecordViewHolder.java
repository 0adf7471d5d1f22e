/*
 * Caches the views of one riding-record row in a RecyclerView: date and weekday, attend and leave
 * start and end times, the info and no-service rows, a divider, and direction and status icons.
 * Each view is looked up once in the constructor, so binding a recycled row only reads these final
 * fields.
 */
package com.ralravik.eclass.eschoolbus;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravik.eclass.R;

public final class RecordViewHolder  extends ViewHolder {


    /**
     * The whole row, the same object the base class keeps as itemView.
     */
    public final View rowView;
    public final View separatorView;

    public final TextView recordDateText;
    public final TextView recordDayText;

    public final TextView attendStartText;
    public final TextView attendEndText;
    public final TextView leaveStartText;
    public final TextView leaveEndText;

    public final RelativeLayout infoRow;
    public final RelativeLayout noServiceRow;

    public final RelativeLayout bubbleDivider;

    public final ImageView goingIcon;
    public final ImageView leavingIcon;

    public final ImageView goStatusIcon;
    public final ImageView leaveStatusIcon;

    /**
     * The casts assume the row layout declares each ID with these view types. A missing ID leaves
     * its field null, and a different type throws ClassCastException here.
     */
    public RecordViewHolder(View v) {
        super(v);

        rowView = v;
        separatorView = v.findViewById(R.id.eschool_bus_record_list_separator);

        recordDateText = (TextView) v.findViewById(R.id.tv_eschool_bus_record_date);
        recordDayText= (TextView) v.findViewById(R.id.tv_eschool_bus_record_day);

        attendStartText= (TextView) v.findViewById(R.id.tv_eschool_bus_attend_start_time);
        attendEndText= (TextView) v.findViewById(R.id.tv_eschool_bus_attend_end_time);
        leaveStartText= (TextView) v.findViewById(R.id.tv_eschool_bus_leave_start_time);
        leaveEndText= (TextView) v.findViewById(R.id.tv_eschool_bus_leave_end_time);

        infoRow= (RelativeLayout) v.findViewById(R.id.rl_eschool_bus_info_row);
        noServiceRow= (RelativeLayout) v.findViewById(R.id.rl_eschool_bus_no_service_row);

        bubbleDivider = (RelativeLayout) v.findViewById(R.id.bubble_divider);

        goingIcon = (ImageView) v.findViewById(R.id.iv_eschool_bus_going_icon);
        leavingIcon= (ImageView) v.findViewById(R.id.iv_eschool_bus_leaving_icon);

        goStatusIcon= (ImageView) v.findViewById(R.id.iv_eschool_bus_go_status_icon);
        leaveStatusIcon= (ImageView) v.findViewById(R.id.iv_eschool_bus_leave_status_icon);
    }
}
