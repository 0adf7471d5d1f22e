// Stand-in bridge to ViewPager's package-private setScrollState and populate (ViewPager's own
// end-of-scroll runnable is merged into the app's TaskDispatcher): same package, so it can hand the
// calls on.
package androidx.viewpager.widget;

public final class ViewPagerAccess {
    private ViewPagerAccess() {}

    public static void setScrollState(ViewPager pager, int state) {
        pager.setScrollState(state);
    }

    public static void populate(ViewPager pager) {
        pager.populate();
    }
}
