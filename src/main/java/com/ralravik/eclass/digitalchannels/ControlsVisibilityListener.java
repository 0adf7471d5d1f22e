/*
 * Keeps the photo info panel and more button out of the way of the video controls: when the
 * controller appears both are hidden, and when it disappears they return only if the video is not
 * actively playing.
 */
package com.ralravik.eclass.digitalchannels;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import android.view.View;

import androidx.media3.exoplayer.ExoPlayer;

public final class ControlsVisibilityListener implements PlayerView.ControllerVisibilityListener {

    public final PhotoViewFragment host;

    public ControlsVisibilityListener(PhotoViewFragment host) {
        this.host = host;
    }

    @Override
    public final void onVisibilityChanged(int visibility) {
        PhotoViewFragment host = this.host;
        if (visibility == View.VISIBLE) {
            host.infoContainer.setVisibility(View.GONE);
            host.moreButton.setVisibility(View.GONE);
        } else {
            ExoPlayer player = host.player;
            // All three state checks must pass for the panel to stay hidden, so a player that has
            // ended, is idle or is paused lets the info panel and more button come back.
            if (player != null && player.getPlaybackState() != Player.STATE_ENDED && host.player.getPlaybackState() != Player.STATE_IDLE && host.player.isPlaying()) {
                host.infoContainer.setVisibility(View.GONE);
                host.moreButton.setVisibility(View.GONE);
            } else {
                host.infoContainer.setVisibility(View.VISIBLE);
                host.moreButton.setVisibility(View.VISIBLE);
                if (host.disableRightClick != null && host.disableRightClick.equals("1")) {
                    host.moreButton.setVisibility(View.GONE);
                }
            }
        }
    }
}
