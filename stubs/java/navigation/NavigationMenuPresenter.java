// Stand-in for material's NavigationMenuPresenter state (its menu and adapter are package-private in
// com.google.android.material.internal; its item click listener is merged into
// app.background.ClickHandler kind 8): the menu, the adapter state and the menu view update.
package navigation;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;

public abstract class NavigationMenuPresenter implements MenuPresenter {
    public MenuBuilder menu;
    public NavigationMenuAdapter adapter;

    public abstract void updateMenuView();
}
