// Stand-in for the window-insets callback that material's BottomSheetBehavior installs on its
// sheet (R8-minified as M0.c_2; its fields are private in material): the behaviour, whether
// gesture insets count, the inset flags the behaviour reads from its style, and the insets it
// keeps.
package M0;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class BottomSheetInsetsCallback {
    /** Whether the bottom gesture inset is taken into account. */
    public boolean shouldHandleGestureInsets;
    /** The BottomSheetBehavior. */
    public Object behavior;
    /** paddingBottom/Left/RightSystemWindowInsets. */
    public boolean paddingBottomSystemWindowInsets, paddingLeftSystemWindowInsets, paddingRightSystemWindowInsets;
    /** marginLeft/Right/TopSystemWindowInsets. */
    public boolean marginLeftSystemWindowInsets, marginRightSystemWindowInsets, marginTopSystemWindowInsets;
    /** Bottom and top system insets, and the bottom gesture inset. */
    public int insetBottom, insetTop, gestureInsetBottom;

    public BottomSheetInsetsCallback(BottomSheetBehavior<?> behavior, boolean gestureInsets) {
        this.behavior = behavior;
        this.shouldHandleGestureInsets = gestureInsets;
    }

    /** Lays the sheet out again at its peek height, now that the insets have changed. */
    public void updatePeekHeight() {
        BottomSheetBehavior<?> behavior = (BottomSheetBehavior<?>) this.behavior;
        behavior.setPeekHeight(behavior.getPeekHeight(), false);
    }
}
