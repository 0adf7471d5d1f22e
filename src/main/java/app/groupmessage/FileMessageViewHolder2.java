/*
 * Holds every view of a file message row on top of the MessageViewHolder2 base, from sender and
 * file details to download, status and progress widgets. The constructor only passes the item view
 * up, and each field stays null until creation or binding code assigns it.
 */
package app.groupmessage;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

public final class FileMessageViewHolder2 extends MessageViewHolder2 {
    public ImageView avatarView;
    public TextView  senderView;
    public ImageView iconView;
    public TextView  nameView;
    public TextView  sizeView;
    public ImageView thumbView;
    public TextView  titleView;
    public TextView  subtitleView;
    public ImageView typeIcon;
    public ImageView downloadIcon;
    public TextView  timeView;
    public ImageView statusIcon;
    public TextView  extensionView;
    public RelativeLayout actionLayout;
    public View bottomDivider;
    public ProgressBar progressBar;
    public TextView  dateView;
    public CardView  cardView;
    public RelativeLayout contentLayout;

    public FileMessageViewHolder2(View itemView) {
        super(itemView);
    }
}
