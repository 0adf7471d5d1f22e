package app.groupmessage;

import J1.w0_2;

import android.view.View;
import android.widget.TextView;

/**
 * The constructor sets no field; titleText and row must be assigned before use.
 */
public final class GroupViewHolder extends w0_2 {
    public TextView titleText;
    public View row;

    public GroupViewHolder(View itemView) {
        super(itemView);
    }
}
