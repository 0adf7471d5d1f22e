// Stand-in for a library's first-draw listener (R8-merged): on the first draw of view it posts a
// MeasurementTask kind 3, which marks the tracker done and removes this listener.
package app.dispatch4;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import app.measurement.MeasurementTask;

import java.util.ArrayList;
import java.util.List;

public final class FirstDrawListener implements ViewTreeObserver.OnDrawListener {
    /** Whether the first frame was drawn, and who waits for it. */
    public static final class Tracker {
        public volatile boolean done;
        public final List<Runnable> callbacks = new ArrayList<>();
    }

    public final View view;
    public final Tracker tracker;
    private boolean posted;

    public FirstDrawListener(View view, Tracker tracker) {
        this.view = view;
        this.tracker = tracker;
    }

    @Override
    public void onDraw() {
        if (!posted) {
            posted = true;
            new Handler(Looper.getMainLooper()).post(new MeasurementTask(3, this, this));
        }
    }
}
