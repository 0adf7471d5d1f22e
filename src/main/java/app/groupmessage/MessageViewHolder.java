/*
 * RecyclerView holder for a message row, exposing avatar, badge, name, time, content, attachment
 * and divider views as public fields that the constructor leaves for the binding code to fill.
 */
package app.groupmessage;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class MessageViewHolder extends ViewHolder {
    public View root;
    public ImageView avatarImage;
    public ImageView badgeImage;
    public TextView nameText;
    public View divider;
    public TextView timeText;
    public TextView contentText;
    public ImageView attachmentImage;

    public MessageViewHolder(View itemView) {
        super(itemView);
    }
}
