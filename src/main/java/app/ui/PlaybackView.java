package app.ui;

import androidx.media3.common.Player;

/**
 * The seek bar side of a media player's controls: the player it drives (null when none is
 * attached) and whether the user is dragging the bar.
 */
public class PlaybackView {

    public Player context;
    public boolean scrubbing;

    public PlaybackView(Player player) {
        this.context = player;
    }

    /** Ends a drag of the seek bar. */
    public void reset() {
        scrubbing = false;
    }
}
