// Stand-in for media3-ui's PlayerControlViewLayoutManager (R8-minified as F1.x_2), package-private
// in the served library: the views it lays out, the overflow animations and the minimal-mode flag.
package F1;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class x_2 {
    /** The control view. */
    public View a;
    /** The bottom bar, the time bar, the basic and extra controls. */
    public View c;
    public View d;
    public View i;
    public View k;
    /** Whether only the minimal controls fit. */
    public boolean A;
    /** Show and hide animations of the overflow controls. */
    public final ValueAnimator q = ValueAnimator.ofFloat(0f, 1f);
    public final ValueAnimator r = ValueAnimator.ofFloat(1f, 0f);
    private long shownAt;

    /** The width of a view with its side margins; 0 for none. */
    public static int c(View view) {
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
    public void g() {
        shownAt = System.currentTimeMillis();
    }
}
