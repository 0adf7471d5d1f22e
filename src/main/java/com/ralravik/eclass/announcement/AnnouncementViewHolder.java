/*
 * Plain holder for the title, date, poster, pin and icon views of one announcement row.
 */
package com.ralravik.eclass.announcement;

import android.widget.ImageView;
import android.widget.TextView;

public class AnnouncementViewHolder {
    public TextView titleView;
    public TextView dateView;
    public TextView posterView;
    public ImageView pinView;
    public ImageView iconView;
}
