/*
 * Holds the views of a panel with a title, a message and positive and negative buttons, under a
 * ConstraintLayout root that getRoot returns.
 */
package ui;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;

public final class ButtonPanelBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  public final AppCompatButton positiveButton;

  public final TextView titleView;

  public final AppCompatButton negativeButton;

  public final TextView messageView;

  public ButtonPanelBinding(
      ConstraintLayout rootView,
      AppCompatButton positiveView,
      TextView titleView,
      AppCompatButton negativeView,
      TextView messageView) {
    this.rootView = rootView;
    // Parameters positiveView and negativeView land in positiveButton and negativeButton; the rest
    // keep their names.
    this.positiveButton = positiveView;
    this.titleView = titleView;
    this.negativeButton = negativeView;
    this.messageView = messageView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

}
