/*
 * Handles expand and collapse of a search action item for two screens, chosen by kind: 0 for an
 * ApplyLeaveFragment2 and any other value for a DC2AlbumListFragment. On expand, the action view
 * takes focus. On collapse, the SearchView drops focus and the keyboard is hidden, and for the
 * album list the change_category item is shown again. Both callbacks return true, so the menu item
 * does expand and collapse.
 */
package app.background;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import app.model.UiUtils;

import com.ralravik.eclass.R;
import com.ralravik.eclass.digitalchannels.DC2AlbumListFragment;

public final class SearchMenuListener implements MenuItem.OnActionExpandListener {

    /**
     * 0 selects the ApplyLeaveFragment2 behaviour; every other value takes the album list path.
     */
    public final int kind;
    public final Fragment fragment;
    /**
     * A MenuItem for kind 0, whose action view gets focus, or a Menu for other kinds, on which
     * change_category is made visible again.
     */
    public final Object target;
    public final SearchView searchView;

    public SearchMenuListener(Fragment fragment, Object object, SearchView searchView, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.target = object;
        this.searchView = searchView;
    }

    @Override
    public final boolean onMenuItemActionCollapse(MenuItem menuItem) {

        switch (kind) {
            case 0: {
                searchView.clearFocus();
                ApplyLeaveFragment2 applyLeaveFragment = (ApplyLeaveFragment2) fragment;
                // Focus is cleared first, and the keyboard is then hidden for whatever view the
                // activity reports as focused.
                UiUtils.hideKeyboard(applyLeaveFragment.getActivity(), applyLeaveFragment.getActivity().getCurrentFocus());
                return true;
            }
            default: {
                Menu menu = (Menu) target;
                menu.findItem(R.id.change_category).setVisible(true);
                searchView.clearFocus();
                DC2AlbumListFragment dc2AlbumListFragment = (DC2AlbumListFragment) fragment;
                UiUtils.hideKeyboard(dc2AlbumListFragment.getActivity(), dc2AlbumListFragment.getActivity().getCurrentFocus());
                return true;
            }
        }
    }

    @Override
    public final boolean onMenuItemActionExpand(MenuItem menuItem) {
        switch (kind) {
            case 0: {
                // Kind 0 focuses the action view of the stored item rather than the one passed in.
                View actionView = ((MenuItem) target).getActionView();
                actionView.requestFocus();
                return true;
            }
            default: {
                // Other kinds focus the expanding item's own action view.
                View actionView = menuItem.getActionView();
                actionView.requestFocus();
                return true;
            }
        }
    }
}
