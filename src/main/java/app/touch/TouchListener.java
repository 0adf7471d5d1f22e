package app.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener merged from several small ones, picked by {@code mode}: it either swallows the
 * touch (the view ignores it) or lets it through to the view's own handling.
 * Mode 1: a digital-channel tab while the channel list loads (blocked). Mode 2: the same tab once
 * loaded (let through). Modes 3 and 5: the seek bar of a voice message whose audio is ready (let
 * through, so the user can seek). Modes 4 and 6: the seek bar of a voice message still loading
 * (blocked).
 */
public final class TouchListener implements View.OnTouchListener {

    public final int mode;

    public TouchListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (this.mode) {
            case 1:
            case 4:
            case 6:
                return true;
            default:
                return false;
        }
    }
}
