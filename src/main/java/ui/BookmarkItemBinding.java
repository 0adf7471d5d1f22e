/*
 * Holds the root ConstraintLayout and five child views of one bookmark row. Every field is final
 * and set only by the constructor, which stores the views it is given without checking them.
 */
package ui;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Binding of one row of the bookmark list (elpr_item_bookmark): the colour icon, the chapter,
 * content and date lines, and the delete button.
 */
public final class BookmarkItemBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  public final AppCompatImageView bookmarkIcon;

  public final TextView chapterText;

  public final TextView contentText;

  public final TextView dateText;

  public final AppCompatImageButton deleteButton;

  public BookmarkItemBinding(ConstraintLayout rootView, AppCompatImageView bookmarkIcon,
      TextView chapterText, TextView contentText, TextView dateText,
      AppCompatImageButton deleteButton) {
    this.rootView = rootView;
    this.bookmarkIcon = bookmarkIcon;
    this.chapterText = chapterText;
    this.contentText = contentText;
    this.dateText = dateText;
    this.deleteButton = deleteButton;
  }

  /**
   * Returns rootView, the view that ViewBinding exposes as the whole row.
   */
  @Override
  public View getRoot() {
    return rootView;
  }
}
