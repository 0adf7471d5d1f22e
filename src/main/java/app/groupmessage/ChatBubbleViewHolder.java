/*
 * Holds the views of one chat bubble row so binding code can set them without repeated lookups.
 */
package app.groupmessage;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ChatBubbleViewHolder extends ViewHolder {
    public View avatarContainer;
    public ImageView imageView;
    public ImageView fileIcon;
    public TextView nameView;
    public TextView textView;
    public TextView timeView;
    public TextView statusView;
    public TextView readCountView;
    public View bubbleView;

    /**
     * The constructor assigns none of the fields; they stay null until the creating code fills
     * them.
     */
    public ChatBubbleViewHolder(View itemView) {
        super(itemView);
    }
}
