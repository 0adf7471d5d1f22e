/*
 * Holds the glossary layout's root frame, its dropdown button row, the filter label and the list,
 * all handed in by the caller and kept as final fields. getRoot returns the frame.
 */
package hk.obnelor.elibraryplusreader.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of elpr_fragment_glossary (built by app.glossary.GlossaryBindingInflater).
 */
public final class ElprFragmentGlossaryBinding implements ViewBinding {
  public final FrameLayout rootView;

  public final LinearLayout dropdownButton;

  public final TextView filterTextView;

  public final RecyclerView recyclerView;

  /**
   * Does no lookup or checks; whatever views the caller passes, null included, are stored as
   * given.
   */
  public ElprFragmentGlossaryBinding(FrameLayout rootView, LinearLayout dropdownButton,
      TextView filterTextView, RecyclerView recyclerView) {
    this.rootView = rootView;
    this.dropdownButton = dropdownButton;
    this.filterTextView = filterTextView;
    this.recyclerView = recyclerView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }
}
