/*
 * Gives direct access to a list, its filter controls and an add-note button; the constructor
 * stores eleven arguments one-to-one under fields of the same name and looks nothing up, so the
 * caller must already have found each view.
 */
package ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import hk.obnelor.elibraryplusreader.utils.ToggleButton;

import androidx.viewbinding.ViewBinding;

/**
 * Binding of the highlights and notes screen (elpr_fragment_note), FrameLayout root. searchBar is
 * the included search bar with its own root view.
 */
public final class ReaderControlsBinding implements ViewBinding {
  public final FrameLayout rootView;

  public final AppCompatImageButton addNoteButton;

  /**
   * dropdownButton and filterButtonsLayout are both LinearLayouts; only their names tell them
   * apart here.
   */
  public final LinearLayout dropdownButton;

  public final TextView emptyView;

  public final LinearLayout filterButtonsLayout;

  /**
   * The three filter toggles use the ToggleButton imported from the utils package, not
   * android.widget.ToggleButton.
   */
  public final ToggleButton filterHighlightButton;

  public final ToggleButton filterNoteButton;

  public final TextView filterTextView;

  public final ToggleButton filterUnderlineButton;

  public final RecyclerView recyclerView;

  public final SearchBarBinding searchBar;

  public ReaderControlsBinding(
      FrameLayout rootView,
      AppCompatImageButton addNoteButton,
      LinearLayout dropdownButton,
      TextView emptyView,
      LinearLayout filterButtonsLayout,
      ToggleButton filterHighlightButton,
      ToggleButton filterNoteButton,
      TextView filterTextView,
      ToggleButton filterUnderlineButton,
      RecyclerView recyclerView,
      SearchBarBinding searchBar) {
    this.rootView = rootView;
    this.addNoteButton = addNoteButton;
    this.dropdownButton = dropdownButton;
    this.emptyView = emptyView;
    this.filterButtonsLayout = filterButtonsLayout;
    this.filterHighlightButton = filterHighlightButton;
    this.filterNoteButton = filterNoteButton;
    this.filterTextView = filterTextView;
    this.filterUnderlineButton = filterUnderlineButton;
    this.recyclerView = recyclerView;
    this.searchBar = searchBar;
  }

  @Override
  public View getRoot() {
    // Returns the FrameLayout rootView as a plain View.
    return rootView;
  }
}
