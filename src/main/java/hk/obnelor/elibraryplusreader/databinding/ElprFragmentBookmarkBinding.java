/*
 * Wraps the bookmark layout's root frame, its list and its empty-state text in one object. Besides
 * the constructor, inflate is the only way to get one, and getRoot returns the frame for the
 * fragment to show.
 */
package hk.obnelor.elibraryplusreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.ralravik.eclass.R;

/**
 * View binding of elpr_fragment_bookmark: the bookmark list and the text shown when it is empty.
 */
public final class ElprFragmentBookmarkBinding implements ViewBinding {
  public final FrameLayout rootView;
  public final RecyclerView recyclerView;
  public final TextView emptyView;

  public ElprFragmentBookmarkBinding(FrameLayout rootView, RecyclerView recyclerView, TextView emptyView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.emptyView = emptyView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  public static ElprFragmentBookmarkBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and then adding the view by hand lets the method always get the
    // layout's own root back. Inflating attached would return the parent instead.
    View root = inflater.inflate(R.layout.elpr_fragment_bookmark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The findViewById results are cast with no null check, so a missing id leaves a null field
    // rather than throwing. A root that is not a FrameLayout fails the cast.
    return new ElprFragmentBookmarkBinding((FrameLayout) root,
        (RecyclerView) root.findViewById(R.id.recyclerView), (TextView) root.findViewById(R.id.emptyView));
  }
}
