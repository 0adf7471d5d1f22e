/*
 * Base holder for all message rows; the public rootView starts null until assigned.
 */
package app.groupmessage;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;

public abstract class MessageViewHolder2 extends ViewHolder {

    public View rootView;

    public MessageViewHolder2(View itemview) {
        super(itemview);
    }

}
