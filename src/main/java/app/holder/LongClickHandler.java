/*
 * Long-click listener where returning true consumes the event. Modes 0 to 3 stop further handling,
 * and any other mode lets it continue.
 */
package app.holder;

import android.view.View;

/**
 * Long-click listener that consumes the event for modes 0 to 3.
 */
public final class LongClickHandler implements View.OnLongClickListener {

    public final int mode;

    public LongClickHandler(int mode) { this.mode = mode; }

    @Override
    public final boolean onLongClick(View v) {
        switch (mode) {
            case 0:
                return true;
            case 1:
                return true;
            case 2:
                return true;
            case 3:
                return true;
            default:
                return false;
        }
    }
}
