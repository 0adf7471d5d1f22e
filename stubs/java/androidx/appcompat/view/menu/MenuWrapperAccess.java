// Stand-in bridge to appcompat's package-private BaseMenuWrapper.getMenuItemWrapper (used by
// MenuItemWrapperICS's own expand/collapse listener wrapper, which the app's ExpandCollapseListener
// merges): same package, so it can hand the call on.
package androidx.appcompat.view.menu;

import android.view.MenuItem;

public final class MenuWrapperAccess {
    private MenuWrapperAccess() {}

    public static MenuItem getMenuItemWrapper(MenuItemWrapperICS wrapper, MenuItem item) {
        return wrapper.getMenuItemWrapper(item);
    }
}
