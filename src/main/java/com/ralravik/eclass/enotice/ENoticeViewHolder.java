package com.ralravik.eclass.enotice;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * A plain holder for one eNotice row (layout enotice_list_item). The constructor sets nothing, so
 * every field is null until assigned.
 */
public final class ENoticeViewHolder {
    public TextView numberText;
    public TextView titleText;
    public TextView timeText;
    public ImageView signIcon;
    public TextView signText;
    public ImageView paymentIcon;
    public TextView lastDayText;
    public ImageView lastDayIcon;
    public ImageView unsignCircle;
    public ImageView favIcon;

    public ENoticeViewHolder() {
    }
}
