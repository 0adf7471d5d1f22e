// Stand-in bridge to CoordinatorLayout's package-private onChildViewsChanged (called through the
// minified CoordinatorLayout.p(int) in the app): same package, so it can hand the call on.
package androidx.coordinatorlayout.widget;

public final class CoordinatorLayoutAccess {
    private CoordinatorLayoutAccess() {}

    /** Type 0 is the pre-draw event. */
    public static void onChildViewsChanged(CoordinatorLayout layout, int type) {
        layout.onChildViewsChanged(type);
    }
}
