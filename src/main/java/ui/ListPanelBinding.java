/*
 * Holds a FrameLayout root with a TextView emptyView, a RecyclerView and a nested SearchBarBinding
 * kept whole rather than flattened; getRoot returns the FrameLayout.
 */
package ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;

public final class ListPanelBinding implements ViewBinding {
  public final FrameLayout rootView;

  public final TextView emptyView;

  public final SearchBarBinding searchLayout;

  public final RecyclerView recyclerView;

  public ListPanelBinding(
      FrameLayout rootView,
      TextView emptyView,
      SearchBarBinding searchLayout,
      RecyclerView recyclerView) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    // The nested binding is stored as given; its own views are reached through searchLayout.
    this.searchLayout = searchLayout;
    this.recyclerView = recyclerView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

}
