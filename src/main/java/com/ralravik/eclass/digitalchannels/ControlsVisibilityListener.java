package com.ralravik.eclass.digitalchannels;

import F1.r_2;

import android.view.View;

import androidx.media3.exoplayer.ExoPlayerImpl;

/**
 * Mirrors the player controller's visibility onto the info bar and the more button, so the overlay
 * and the controls are not shown together.
 */
public final class ControlsVisibilityListener implements r_2 {

    public final PhotoViewFragment host;

    public ControlsVisibilityListener(PhotoViewFragment host) {
        this.host = host;
    }

    @Override
    public final void b(int visibility) {
        PhotoViewFragment host = this.host;
        // 0 is View.VISIBLE. When the controls appear, the info bar and more button hide.
        if (visibility == 0) {
            host.infoContainer.setVisibility(View.GONE);
            host.moreButton.setVisibility(View.GONE);
        } else {
            ExoPlayerImpl player = host.player;
            if (player != null && player.B() != 4 && host.player.B() != 1 && host.player.h()) {
                host.infoContainer.setVisibility(View.GONE);
                host.moreButton.setVisibility(View.GONE);
            } else {
                host.infoContainer.setVisibility(View.VISIBLE);
                host.moreButton.setVisibility(View.VISIBLE);
                // A stored "1" keeps the more button hidden even when the info bar is shown.
                if (host.disableRightClick != null && host.disableRightClick.equals("1")) {
                    host.moreButton.setVisibility(View.GONE);
                }
            }
        }
    }
}
