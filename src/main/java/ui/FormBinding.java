package ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;

/**
 * Binding for a ConstraintLayout root with two buttons, two text views and an EditText.
 */
public final class FormBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  public final AppCompatButton submitButton;

  public final TextView labelView;

  public final EditText fieldView;

  public final AppCompatButton cancelButton;

  public final TextView messageView;

  /**
   * Fields are filled by position, not by parameter name. The first button becomes submitButton
   * and the second becomes cancelButton.
   */
  public FormBinding(
      ConstraintLayout rootView,
      AppCompatButton titleView,
      TextView dialogTitleView,
      EditText commentEditText,
      AppCompatButton titleLabelView,
      TextView errorView) {
    this.rootView = rootView;
    this.submitButton = titleView;
    this.labelView = dialogTitleView;
    this.fieldView = commentEditText;
    this.cancelButton = titleLabelView;
    this.messageView = errorView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

}
