/*
 * RecyclerView holder for a title row; the constructor leaves root and titleText unset for the
 * binding code to assign.
 */
package app.groupmessage;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.TextView;

public final class MessageTitleViewHolder extends ViewHolder {
    public View root;
    public TextView titleText;

    public MessageTitleViewHolder(View itemView) {
        super(itemView);
    }
}
