package com.ralravik.eclass.eschoolbus;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * ViewHolder caching the icon and text views of an adapter row.
 */
public final class IconTextHolder {

    /**
     * Plain holder; nothing here looks up views or checks for null.
     */
    public ImageView iconView;
    public TextView textView;

}
