// Stand-in for material's NavigationMenuPresenter.NavigationMenuAdapter (package-private in
// com.google.android.material.internal; see NavigationMenuPresenter).
package navigation;

import androidx.appcompat.view.menu.MenuItemImpl;

public abstract class NavigationMenuAdapter {
    /** Set while an item's action runs, so that the menu is not rebuilt meanwhile. */
    public boolean updateSuspended;

    public abstract void setCheckedItem(MenuItemImpl item);
}
