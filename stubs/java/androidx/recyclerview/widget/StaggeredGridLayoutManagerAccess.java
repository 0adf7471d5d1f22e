// Stand-in bridge to StaggeredGridLayoutManager's package-private checkForGaps (called through the
// minified StaggeredGridLayoutManager.F0() in the app): same package, so it can hand the call on.
package androidx.recyclerview.widget;

public final class StaggeredGridLayoutManagerAccess {
    private StaggeredGridLayoutManagerAccess() {}

    public static boolean checkForGaps(StaggeredGridLayoutManager layoutManager) {
        return layoutManager.checkForGaps();
    }
}
