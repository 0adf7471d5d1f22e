/*
 * Holds the views of a voice message row on top of MessageViewHolder2, such as a play icon, seek
 * bar, duration text and loading bar. Its constructor assigns no fields, so all of them stay null
 * until they are set elsewhere.
 */
package app.groupmessage;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

public final class VoiceMessageViewHolder extends MessageViewHolder2 {
    public ImageView avatarView;
    public TextView  senderView;
    public TextView  titleView;
    public TextView  subtitleView;
    public TextView  durationView;
    public TextView  sizeView;
    public ImageView menuIcon;
    public TextView  timeView;
    public ImageView playIcon;
    public SeekBar   progressSeekBar;
    public RelativeLayout actionLayout;
    public ProgressBar loadingBar;
    public CardView  cardView;
    public RelativeLayout contentLayout;

    public VoiceMessageViewHolder(View itemView) {
        super(itemView);
    }
}
