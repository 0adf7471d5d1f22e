/*
 * Holds the bookmark palette's root LinearLayout and six child views. All are final and set once
 * by the constructor, which stores them without checks. Callers reach each colour button, the
 * delete button and the separator through its field rather than by an id lookup.
 */
package ui;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;

/**
 * Binding of the bookmark colour palette included in elpr_fragment_reader (id bookmarkPalette):
 * the three colour buttons, the delete button and the separator between them.
 */
public final class BookmarkPaletteBinding implements ViewBinding {
  public final LinearLayout rootView;

  public final LinearLayout actionsContainer;

  public final AppCompatImageButton bookmarkButtonBlue;

  public final AppCompatImageButton bookmarkButtonRed;

  public final AppCompatImageButton bookmarkButtonYellow;

  public final AppCompatImageButton deleteButton;

  /**
   * Typed as a plain View, so any kind of view in the layout can fill it.
   */
  public final View separator;

  public BookmarkPaletteBinding(
      LinearLayout rootView,
      LinearLayout actionsContainer,
      AppCompatImageButton bookmarkButtonBlue,
      AppCompatImageButton bookmarkButtonRed,
      AppCompatImageButton bookmarkButtonYellow,
      AppCompatImageButton deleteButton,
      View separator) {
    this.rootView = rootView;
    this.actionsContainer = actionsContainer;
    this.bookmarkButtonBlue = bookmarkButtonBlue;
    this.bookmarkButtonRed = bookmarkButtonRed;
    this.bookmarkButtonYellow = bookmarkButtonYellow;
    this.deleteButton = deleteButton;
    this.separator = separator;
  }

  /**
   * Narrows ViewBinding's View return type to LinearLayout, so callers get the palette root
   * without a cast.
   */
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
