/*
 * Holds the title text and the check-mark image of one album cell.
 */
package com.ralravik.eclass.digitalchannels;

import android.widget.ImageView;
import android.widget.TextView;

public final class AlbumCellHolder {
    public TextView titleView;
    public ImageView checkedView;
}
