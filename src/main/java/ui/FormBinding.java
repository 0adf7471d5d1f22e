/*
 * Holds a form's title and content texts, an editable note field and save and cancel buttons,
 * under the ConstraintLayout root that getRoot returns.
 */
package ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;

public final class FormBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  public final AppCompatButton cancelButton;

  public final TextView contentText;

  /**
   * noteEditText is the binding's only EditText; the other text views are TextViews.
   */
  public final EditText noteEditText;

  public final AppCompatButton saveButton;

  public final TextView titleText;

  /**
   * Binding of the edit-note dialog (layout elpr_dialog_edit_note).
   */
  public FormBinding(
      ConstraintLayout rootView,
      AppCompatButton cancelButton,
      TextView contentText,
      EditText noteEditText,
      AppCompatButton saveButton,
      TextView titleText) {
    // Each argument is stored under the field of the same name; nothing is looked up or checked.
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.contentText = contentText;
    this.noteEditText = noteEditText;
    this.saveButton = saveButton;
    this.titleText = titleText;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

}
