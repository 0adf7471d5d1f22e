package ui;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import hk.obnelor.elibraryplusreader.presentation.view.MinimumRatingBar;

/**
 * Binding of elpr_dialog_review, the dialog that writes a review: each field is the view of the
 * same id, as ReviewBindingFactory looks them up.
 */
public final class ReviewBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  public final AppCompatButton cancelButton;

  public final AppCompatButton doneButton;

  public final MinimumRatingBar ratingBar;

  public final EditText reviewEditText;

  public ReviewBinding(ConstraintLayout rootView, AppCompatButton cancelButton,
      AppCompatButton doneButton, MinimumRatingBar ratingBar, EditText reviewEditText) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.doneButton = doneButton;
    this.ratingBar = ratingBar;
    this.reviewEditText = reviewEditText;
  }

  @Override
  public View getRoot() {
    return rootView;
  }
}
