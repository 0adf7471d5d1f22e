/*
 * Holds the views of one message row with a thumbnail, including the overlay, play icon, duration,
 * size, progress bar, file name, download icon and caption. The constructor only passes the item
 * view up, so each field stays null until assigned when the row is inflated.
 */
package app.groupmessage;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

public final class ImageMessageViewHolder extends MessageViewHolder2 {

    public ImageView avatar;
    public TextView senderName;
    public RelativeLayout bubble;
    public RelativeLayout quoteBubble;
    public CardView card;
    public ImageView thumbnail;
    public ImageView playIcon;
    public TextView durationText;
    public TextView sizeText;
    public ImageView thumbnailOverlay;
    public ProgressBar progressBar;
    public TextView fileNameText;
    public ImageView downloadIcon;
    public TextView contentText;
    public TextView timeText;
    public TextView dateText;
    public TextView captionText;

    public ImageMessageViewHolder(View itemview) {
        super(itemview);
    }

}
