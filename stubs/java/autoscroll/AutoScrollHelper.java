// Stand-in for androidx.core's ListViewAutoScrollHelper scrolling state (AutoScrollHelper keeps it in
// private fields and a private ClampedScroller; its ScrollAnimationRunnable is merged into
// app.background.TaskDispatcher case 23).
package autoscroll;

import android.view.View;
import android.widget.ListView;

public abstract class AutoScrollHelper {
    public boolean isAnimating;
    public boolean needsReset;
    public boolean needsCancel;
    public final Scroller scroller = new Scroller();
    public final View targetView;
    public final ListView listView;

    protected AutoScrollHelper(ListView listView) {
        this.targetView = listView;
        this.listView = listView;
    }

    /** Whether the target can still scroll the way the scroller is going. */
    public abstract boolean shouldAnimate();

    /** AutoScrollHelper.ClampedScroller: the ramp-up/ramp-down timing of an auto-scroll. */
    public static class Scroller {
        public long startTime = Long.MIN_VALUE;
        public long stopTime = -1L;
        public long lastTime;
        public float stopValue;
        public int rampUpDuration = 500;
        public int rampDownDuration = 500;
        public float targetVelocity;

        public float getValueAt(long currentTime) {
            if (currentTime < startTime) {
                return 0.0f;
            }
            if (stopTime < 0 || currentTime < stopTime) {
                long elapsedSinceStart = currentTime - startTime;
                return 0.5f * Math.max(0.0f, Math.min(1.0f, (float) elapsedSinceStart / rampUpDuration));
            }
            long elapsedSinceEnd = currentTime - stopTime;
            return (1.0f - stopValue) + stopValue * Math.max(0.0f, Math.min(1.0f, (float) elapsedSinceEnd / rampDownDuration));
        }
    }
}
