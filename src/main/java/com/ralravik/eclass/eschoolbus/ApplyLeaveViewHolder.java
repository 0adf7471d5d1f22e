/*
 * Caches the child views of one leave-record row, so ESchoolBusAdapter can rebind recycled rows
 * without looking them up again.
 */
package com.ralravik.eclass.eschoolbus;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class ApplyLeaveViewHolder {
    public RelativeLayout statusView;
    public TextView typeLabel;
    public ImageView editIcon;
    public TextView dateLabel;
    public TextView statusLabel;
}
