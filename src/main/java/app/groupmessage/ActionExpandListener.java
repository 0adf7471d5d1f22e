/*
 * Accepts every expand and collapse of a menu item's action view by returning true from both
 * callbacks.
 */
package app.groupmessage;

import android.view.MenuItem;

public final class ActionExpandListener implements MenuItem.OnActionExpandListener {
    @Override
    public final boolean onMenuItemActionCollapse(MenuItem item) {
        return true;
    }

    @Override
    public final boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }
}
