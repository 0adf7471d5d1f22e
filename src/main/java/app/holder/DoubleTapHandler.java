/*
 * Gesture listener that reports every double tap as handled by returning true.
 */
package app.holder;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class DoubleTapHandler extends GestureDetector.SimpleOnGestureListener {
    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        return true;
    }
}
