/*
 * Touch listener that hands every event to the wrapped GestureDetector and returns its result. The
 * view consumes an event only when the detector handled it, and all three mode branches behave the
 * same.
 */
package app.holder;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Simple OnTouchListener that forwards touch events to a
 * {@link GestureDetector}.
 */
public final class GestureTouchListener implements View.OnTouchListener {

    public final GestureDetector detector;
    public final int mode;

    public GestureTouchListener(GestureDetector detector, int mode) {
        this.mode = mode; this.detector = detector;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (this.mode) {
            case 0:
                return this.detector.onTouchEvent(event);
            case 1:
                return this.detector.onTouchEvent(event);
            default:
                return this.detector.onTouchEvent(event);
        }
    }
}
