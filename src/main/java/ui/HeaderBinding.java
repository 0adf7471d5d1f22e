/*
 * Binds a header in one of two layouts: the first constructor takes a LinearLayout root with two
 * buttons and a TextView, the second a ConstraintLayout root with two TextViews and an
 * ImageButton. Fields are typed by what both layouts share, and type records which constructor
 * ran.
 */
package ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;

public final class HeaderBinding implements ViewBinding {
  // 0: LinearLayout root, 1: ConstraintLayout root.
  public final int type;

  public final ViewGroup rootView;

  public final TextView titleView;

  public final View actionView;

  public final TextView subtitleView;

  public HeaderBinding(LinearLayout rootView, AppCompatButton title, AppCompatButton subtitle, TextView logo) {
    this.type = 0;
    this.rootView = rootView;
    this.titleView = title;
    // In the LinearLayout form, actionView holds the second button and subtitleView the TextView
    // passed as logo.
    this.actionView = subtitle;
    this.subtitleView = logo;
  }

  @Override
  public View getRoot() {
    switch (type) {
      case 0:
        return (LinearLayout) rootView;
      default:
        return (ConstraintLayout) rootView;
    }
  }

  public HeaderBinding(ConstraintLayout rootView, TextView subtitle, TextView title, ImageButton action) {
    this.type = 1;
    this.rootView = rootView;
    this.subtitleView = subtitle;
    this.titleView = title;
    this.actionView = action;
  }
}
