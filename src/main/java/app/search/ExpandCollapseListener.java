/*
 * Handles expand and collapse of a menu action view. Kind 0 drives the search item directly; any
 * other kind maps the item through the holder and forwards it to the activity's own expand
 * listener.
 */
package app.search;

import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import app.model.UiUtils;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.appcompat.view.menu.MenuWrapperAccess;

/**
 * Kind 0 needs a SearchMenuItem holder and a FragmentActivity. Other kinds need a
 * MenuItemWrapperICS holder and an activity that is itself an OnActionExpandListener.
 */
public final class ExpandCollapseListener implements MenuItem.OnActionExpandListener {
  public final int kind;
  public final Object menuHolder;
  public final Object activity;

  public ExpandCollapseListener(int kind, Object menuHolder, Object activity) {
    this.kind = kind;
    this.menuHolder = menuHolder;
    this.activity = activity;
  }

  @Override
  public boolean onMenuItemActionExpand(MenuItem wrapperItem) {
    switch (kind) {
      case 0:
        // Focuses the search field on expand, and returning true lets the expansion happen.
        wrapperItem.getActionView().requestFocus();
        return true;
      default:
        MenuItemWrapperICS c = (MenuItemWrapperICS) menuHolder;
        // The item is mapped through the holder by MenuWrapperAccess before forwarding, and the
        // listener's return value decides whether expansion proceeds.
        MenuItem wrapped = MenuWrapperAccess.getMenuItemWrapper(c, wrapperItem);
        android.view.MenuItem.OnActionExpandListener listener = (android.view.MenuItem.OnActionExpandListener) activity;
        return listener.onMenuItemActionExpand(wrapped);
    }
  }

  @Override
  public boolean onMenuItemActionCollapse(MenuItem wrapperItem) {
    switch (kind) {
      case 0:
        SearchMenuItem menu = (SearchMenuItem) menuHolder;
        // Clears the query without submitting it, then hides the keyboard from whichever view has
        // focus; returning true lets the collapse proceed.
        menu.searchView.setQuery("", false);
        FragmentActivity a = (FragmentActivity) activity;
        UiUtils.hideKeyboard(a, a.getCurrentFocus());
        return true;
      default:
        MenuItemWrapperICS c = (MenuItemWrapperICS) menuHolder;
        MenuItem wrapped = MenuWrapperAccess.getMenuItemWrapper(c, wrapperItem);
        android.view.MenuItem.OnActionExpandListener listener = (android.view.MenuItem.OnActionExpandListener) activity;
        // Uses the same mapping as on expand, and the activity's answer decides whether the view
        // collapses.
        return listener.onMenuItemActionCollapse(wrapped);
    }
  }
}
