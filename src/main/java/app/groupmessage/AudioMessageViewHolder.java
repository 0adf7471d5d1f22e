/*
 * Holds the views of one audio message row, such as avatar, sender name, bubble, play icon, seek
 * bar, progress bar and time texts. The constructor only passes the item view up, so every field
 * stays null until the code that inflates the row assigns it.
 */
package app.groupmessage;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

public final class AudioMessageViewHolder extends MessageViewHolder2 {

    public ImageView avatar;
    public TextView senderName;
    public RelativeLayout bubble;
    public RelativeLayout quoteBubble;
    public ImageView playIcon;
    public TextView durationText;
    public ProgressBar progressBar;
    public SeekBar seekBar;
    public TextView sizeText;
    public ImageView downloadIcon;
    public TextView contentText;
    public TextView timeText;
    public CardView card;
    public TextView dateText;

    public AudioMessageViewHolder(View itemview) {
        super(itemview);
    }

}
