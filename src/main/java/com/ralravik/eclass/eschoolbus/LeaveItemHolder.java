package com.ralravik.eclass.eschoolbus;

import android.widget.TextView;

/**
 *
 * ViewHolder caching the text views of an adapter row.
 *
 */
public final class LeaveItemHolder {

    /**
     * Plain holder; nothing here looks up views or checks for null.
     */
    public TextView nameView;
    public TextView classView;

}
