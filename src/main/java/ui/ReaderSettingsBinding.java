/*
 * Inflates the reader settings sheet and keeps a reference to each of its views. inflate builds
 * the view tree, attaches it to the parent only when asked, and passes the top view to the private
 * constructor. That constructor then finds each field's view by id under that root. Because the
 * constructor is private, inflate is the only way to get a binding, so the root is always the
 * sheet's own top view.
 */
package ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.slider.Slider;
import com.ralravik.eclass.R;

import hk.obnelor.elibraryplusreader.utils.ToggleButton;
import hk.obnelor.elibraryplusreader.utils.ToggleGroup;

/**
 * Binding of elpr_bottom_sheet_reader_settings, the reader settings sheet: each field is the view
 * of the same id.
 */
public final class ReaderSettingsBinding implements ViewBinding {
  public final LinearLayout rootView;

  public final LinearLayout displayModeSettingsLayout;

  public final ToggleGroup displayModeToggleGroup;

  public final ToggleButton singlePageButton;

  public final ToggleButton doublePageButton;

  public final LinearLayout themeSettingsLayout;

  public final ToggleGroup themeToggleGroup;

  public final ToggleButton lightThemeButton;

  public final ToggleButton sepiaThemeButton;

  public final ToggleButton paleThemeButton;

  public final ToggleButton darkThemeButton;

  public final LinearLayout fontSizeSettingsLayout;

  public final ToggleGroup fontSizeToggleGroup;

  public final ToggleButton textSizeSmall;

  public final ToggleButton textSizeMedium;

  public final ToggleButton textSizeLarge;

  public final Slider brightnessSlider;

  /**
   * Each lookup searches only under rootView, and findViewById returns null for an id it can't
   * find, so a field whose id is missing from the layout is left null.
   */
  private ReaderSettingsBinding(LinearLayout rootView) {
    this.rootView = rootView;
    this.displayModeSettingsLayout = rootView.findViewById(R.id.displayModeSettingsLayout);
    this.displayModeToggleGroup = rootView.findViewById(R.id.displayModeToggleGroup);
    this.singlePageButton = rootView.findViewById(R.id.singlePageButton);
    this.doublePageButton = rootView.findViewById(R.id.doublePageButton);
    this.themeSettingsLayout = rootView.findViewById(R.id.themeSettingsLayout);
    this.themeToggleGroup = rootView.findViewById(R.id.themeToggleGroup);
    this.lightThemeButton = rootView.findViewById(R.id.lightThemeButton);
    this.sepiaThemeButton = rootView.findViewById(R.id.sepiaThemeButton);
    this.paleThemeButton = rootView.findViewById(R.id.paleThemeButton);
    this.darkThemeButton = rootView.findViewById(R.id.darkThemeButton);
    this.fontSizeSettingsLayout = rootView.findViewById(R.id.fontSizeSettingsLayout);
    this.fontSizeToggleGroup = rootView.findViewById(R.id.fontSizeToggleGroup);
    this.textSizeSmall = rootView.findViewById(R.id.textSizeSmall);
    this.textSizeMedium = rootView.findViewById(R.id.textSizeMedium);
    this.textSizeLarge = rootView.findViewById(R.id.textSizeLarge);
    this.brightnessSlider = rootView.findViewById(R.id.brightnessSlider);
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false, since addView is skipped in that case.
   */
  public static ReaderSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the sheet's own top view rather than the parent,
    // so the cast below gets the LinearLayout, while parent still supplies its layout params.
    View root = inflater.inflate(R.layout.elpr_bottom_sheet_reader_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The layout's top view must be a LinearLayout, or this cast throws.
    return new ReaderSettingsBinding((LinearLayout) root);
  }
}
