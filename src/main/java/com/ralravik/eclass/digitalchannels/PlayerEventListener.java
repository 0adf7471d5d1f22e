/*
 * Reacts to player events for the photo view fragment: it toggles the play button, info panel and
 * more button from the playback state, rewinds a finished video and shows playback errors in a
 * short toast.
 */
package com.ralravik.eclass.digitalchannels;

import android.view.View;
import android.widget.Toast;

import androidx.media3.common.Player;
import androidx.media3.common.PlaybackException;

public final class PlayerEventListener implements Player.Listener {

    public final PhotoViewFragment host;

    public PlayerEventListener(PhotoViewFragment host) {
        this.host = host;
    }

    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int state) {
        PhotoViewFragment host = this.host;
        if (host.player != null && host.player.isPlaying()) {
            host.playButtonView.setVisibility(View.GONE);
        } else {
            host.playButtonView.setVisibility(View.VISIBLE);
            // Value 4 is Player.STATE_ENDED: the video goes back to position 0 of its current item
            // and is paused, so the play button starts it over.
            if (state == 4) {
                host.player.seekTo(host.player.getCurrentMediaItemIndex(), 0);
                host.player.setPlayWhenReady(false);
            }
        }
        // The panel is hidden only when play is requested and the state is Player.STATE_READY (3).
        if (playWhenReady && state == 3) {
            host.infoContainer.setVisibility(View.GONE);
            host.moreButton.setVisibility(View.GONE);
        } else {
            host.infoContainer.setVisibility(View.VISIBLE);
            host.moreButton.setVisibility(host.disableRightClick != null && host.disableRightClick.equals("1") ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        Toast.makeText(host.getContext(), "Playback error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
