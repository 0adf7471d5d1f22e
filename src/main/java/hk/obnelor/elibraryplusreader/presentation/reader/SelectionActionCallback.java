/*
 * Lets an action mode start by returning true from onCreateActionMode, while adding no menu items,
 * reporting no menu update and handling no item clicks.
 */
package hk.obnelor.elibraryplusreader.presentation.reader;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

public final class SelectionActionCallback implements ActionMode.Callback {
    @Override public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {

    }
}
