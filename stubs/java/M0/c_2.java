// Stand-in for the window-insets callback that material's BottomSheetBehavior installs on its
// sheet (R8-minified as M0.c_2; its fields are private in material): the behaviour (b), whether
// gesture insets count (a), the inset flags the behaviour reads from its style, and the insets it
// keeps.
package M0;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class c_2 {
    /** Whether the bottom gesture inset is taken into account. */
    public boolean a;
    /** The BottomSheetBehavior. */
    public Object b;
    /** paddingBottom/Left/RightSystemWindowInsets. */
    public boolean o, p, q;
    /** marginLeft/Right/TopSystemWindowInsets. */
    public boolean s, t, u;
    /** Bottom and top system insets, and the bottom gesture inset. */
    public int v, w, m;

    public c_2(BottomSheetBehavior<?> behavior, boolean gestureInsets) {
        this.b = behavior;
        this.a = gestureInsets;
    }

    /** Lays the sheet out again at its peek height, now that the insets have changed. */
    public void P() {
        BottomSheetBehavior<?> behavior = (BottomSheetBehavior<?>) b;
        behavior.setPeekHeight(behavior.getPeekHeight(), false);
    }
}
