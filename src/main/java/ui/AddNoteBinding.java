/*
 * View binding for the bookmarks-and-notes screen. inflate builds the layout, looks up its three
 * required children by id, and returns a binding holding them with the root FrameLayout. A missing
 * child fails at once with a NullPointerException that names its id.
 */
package ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.ralravik.eclass.R;

/**
 * Binding of the bookmarks-and-notes screen (elpr_fragment_add_note): the two tabs, their pager
 * and the add-note button.
 */
public final class AddNoteBinding implements ViewBinding {
  public final FrameLayout rootView;

  public final AppCompatImageButton addNoteButton;

  public final TabLayout tabLayout;

  public final ViewPager2 viewPager;

  public AddNoteBinding(FrameLayout rootView, AppCompatImageButton addNoteButton,
      TabLayout tabLayout, ViewPager2 viewPager) {
    this.rootView = rootView;
    this.addNoteButton = addNoteButton;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  public static AddNoteBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached so the layout's own root is returned and takes its layout params from
    // parent. It is added by hand below, which needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.elpr_fragment_add_note, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // id is moved forward before each lookup, so on failure it still holds the id of the first
    // child that was not found.
    int id = R.id.addNoteButton;
    AppCompatImageButton addNoteButton = ViewBindings.findChildViewById(root, id);
    if (addNoteButton != null) {
      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(root, id);
      if (tabLayout != null) {
        id = R.id.viewPager;
        ViewPager2 viewPager = ViewBindings.findChildViewById(root, id);
        if (viewPager != null) {
          // The cast holds only while the layout's root is a FrameLayout.
          return new AddNoteBinding((FrameLayout) root, addNoteButton, tabLayout, viewPager);
        }
      }
    }
    // getResourceName gives the full name, in the form package:id/name, for the message.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
