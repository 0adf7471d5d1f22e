/*
 * View binding for one highlight-or-note row. inflate builds the row layout and passes its root to
 * bind. bind looks up the six required children and returns a binding holding them with the root
 * LinearLayout. bind also accepts a row view inflated elsewhere. A child missing from the layout
 * ends in a NullPointerException that names the first id not found.
 */
package ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralravik.eclass.R;

/**
 * Binding of one row of the highlights and notes list (elpr_item_note): the chapter heading, the
 * quoted content, the note, the date, and the edit and delete buttons.
 */
public final class ElprItemNoteBinding implements ViewBinding {
  public final LinearLayout rootView;

  public final TextView chapterText;

  public final TextView contentText;

  public final TextView noteText;

  public final TextView dateText;

  public final AppCompatImageButton editButton;

  public final AppCompatImageButton deleteButton;

  public ElprItemNoteBinding(LinearLayout rootView, TextView chapterText, TextView contentText,
      TextView noteText, TextView dateText, AppCompatImageButton editButton,
      AppCompatImageButton deleteButton) {
    this.rootView = rootView;
    this.chapterText = chapterText;
    this.contentText = contentText;
    this.noteText = noteText;
    this.dateText = dateText;
    this.editButton = editButton;
    this.deleteButton = deleteButton;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  public static ElprItemNoteBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached so the row's own root is returned and takes its layout params from
    // parent. It is then added by hand, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.elpr_item_note, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the children in the order chapterText, contentText, noteText, dateText, editButton,
   * deleteButton and stops at the first null, so only one missing id is reported.
   */
  public static ElprItemNoteBinding bind(View rootView) {
    // id is moved forward before each lookup, so it always names the view last looked up. If
    // noteText is missing, id is R.id.noteText when the nested ifs fall through.
    int id = R.id.chapterText;
    TextView chapterText = ViewBindings.findChildViewById(rootView, id);
    if (chapterText != null) {
      id = R.id.contentText;
      TextView contentText = ViewBindings.findChildViewById(rootView, id);
      if (contentText != null) {
        id = R.id.noteText;
        TextView noteText = ViewBindings.findChildViewById(rootView, id);
        if (noteText != null) {
          id = R.id.dateText;
          TextView dateText = ViewBindings.findChildViewById(rootView, id);
          if (dateText != null) {
            id = R.id.editButton;
            AppCompatImageButton editButton = ViewBindings.findChildViewById(rootView, id);
            if (editButton != null) {
              id = R.id.deleteButton;
              AppCompatImageButton deleteButton = ViewBindings.findChildViewById(rootView, id);
              if (deleteButton != null) {
                // The cast expects the given view to be the layout's LinearLayout root; any other
                // root type throws ClassCastException here.
                return new ElprItemNoteBinding((LinearLayout) rootView, chapterText, contentText,
                    noteText, dateText, editButton, deleteButton);
              }
            }
          }
        }
      }
    }
    // Turns the numeric id into its resource name (package:id/name), so the message shows which
    // view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
