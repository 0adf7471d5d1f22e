package app.temperature;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of a list item.
 */
public final class RecordViewHolder {
    /**
     * Every field starts null; nothing here assigns or checks them.
     */
    public ImageView iconView;
    public TextView titleView;
    public TextView subtitleView;
    public TextView dateView;
    public TextView timeView;
    public TextView statusView;
}
