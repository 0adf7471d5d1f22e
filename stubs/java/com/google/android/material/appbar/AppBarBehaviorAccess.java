// Stand-in bridge to the package-private fling members of material's HeaderBehavior (its fling
// runnable appears inlined in the app's merged runnable): same package, so it can hand the calls
// on.
package com.google.android.material.appbar;

import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class AppBarBehaviorAccess {
    private AppBarBehaviorAccess() {}

    public static OverScroller scroller(AppBarLayout.Behavior behavior) {
        return behavior.scroller;
    }

    public static void setHeaderTopBottomOffset(AppBarLayout.Behavior behavior, CoordinatorLayout parent, AppBarLayout layout, int offset) {
        behavior.setHeaderTopBottomOffset(parent, layout, offset);
    }

    /** Snaps the bar to a child edge and updates its lifted state, as at the end of a fling. */
    public static void onFlingFinished(AppBarLayout.Behavior behavior, CoordinatorLayout parent, AppBarLayout layout) {
        behavior.onFlingFinished(parent, layout);
    }
}
