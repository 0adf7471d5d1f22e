// Stand-in bridge to SearchView's package-private onItemClicked (called through the minified
// SearchView.p(int) in the app's merged ItemClickHandler): same package, so it can hand the call on.
package androidx.appcompat.widget;

import android.view.KeyEvent;

public final class SearchViewAccess {
    private SearchViewAccess() {}

    /** A suggestion row was clicked: launches its suggestion as SearchView's own list listener does. */
    public static boolean onItemClicked(SearchView searchView, int position) {
        return searchView.onItemClicked(position, KeyEvent.KEYCODE_UNKNOWN, null);
    }
}
