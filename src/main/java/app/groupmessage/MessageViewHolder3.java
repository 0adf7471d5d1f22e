/*
 * Holds the views of one message bubble row; its constructor assigns none of them, so the code
 * that inflates the row must look up and set each view.
 */
package app.groupmessage;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class MessageViewHolder3 extends ViewHolder {
    public TextView contentText;
    public View replyBox;
    public View bubble;
    public ImageView statusIcon;
    public ImageView forwardIcon;
    public ImageView readIcon;
    public TextView timeText;
    public TextView senderText;

    public MessageViewHolder3(View itemView) {
        super(itemView);
    }
}
