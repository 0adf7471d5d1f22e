// Stand-in for media3-ui's PlayerControlViewLayoutManager (R8-minified as F1.x_2), package-private
// in the served library: the views it lays out, the overflow animations and the minimal-mode flag.
package F1;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class PlayerControlViewLayoutManager {
    /** The control view. */
    public View playerControlView;
    /** The center controls, the bottom bar, the time view and the overflow show button. */
    public View centerControls;
    public View bottomBar;
    public View timeView;
    public View overflowShowButton;
    /** Whether only the minimal controls fit. */
    public boolean isMinimalMode;
    /** Show and hide animations of the overflow controls. */
    public final ValueAnimator overflowShowAnimator = ValueAnimator.ofFloat(0f, 1f);
    public final ValueAnimator overflowHideAnimator = ValueAnimator.ofFloat(1f, 0f);
    private long shownAt;

    /** The width of a view with its side margins; 0 for none. */
    public static int getWidthWithMargins(View view) {
        if (view == null) {
            return 0;
        }
        int width = view.getWidth();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            width += margins.leftMargin + margins.rightMargin;
        }
        return width;
    }

    /** Restarts the time after which the controls hide. */
    public void resetHideCallbacks() {
        shownAt = System.currentTimeMillis();
    }
}
