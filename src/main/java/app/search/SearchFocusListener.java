package app.search;

import input.DropdownMenuEndIconDelegate;

import input.ClearTextEndIconDelegate;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.dispatch.TaskRunnable;

/**
 * Dispatches on kind: 0 needs a FragmentActivity owner, 1 a ClearTextEndIconDelegate, any other value a
 * DropdownMenuEndIconDelegate. A mismatched owner throws ClassCastException.
 */
public final class SearchFocusListener implements View.OnFocusChangeListener {
  public final int kind;
  public final Object owner;

  public SearchFocusListener(Object owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public final void onFocusChange(View v, boolean hasFocus) {
    // kind selects which type of owner this listener serves
    switch (kind) {
      case 0:
        if (hasFocus) {
          FragmentActivity activity = (FragmentActivity) owner;
          // Runs only on gaining focus, posted 200 ms later on the view itself.
          v.postDelayed(new TaskRunnable(activity, 18), 200);
        }
        return;
      case 1:
        ClearTextEndIconDelegate d = (ClearTextEndIconDelegate) owner;
        d.applyState(d.currentState());
        return;
      default:
        DropdownMenuEndIconDelegate c = (DropdownMenuEndIconDelegate) owner;
        c.focused = hasFocus;
        c.refreshState();
        // Losing focus also deactivates the item and drops its pending flag.
        if (!hasFocus) {
          c.setActive(false);
          c.pending = false;
        }
    }
  }
}
