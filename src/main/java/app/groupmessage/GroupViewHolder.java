/*
 * Row holder for a group list; its constructor sets neither field, so the adapter must assign
 * both.
 */
package app.groupmessage;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.TextView;

public final class GroupViewHolder extends ViewHolder {
    public TextView titleText;
    public View row;

    public GroupViewHolder(View itemView) {
        super(itemView);
    }
}
