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
 * Binding with a FrameLayout root. searchLayout is a nested binding with its own root view.
 */
public final class ReaderControlsBinding implements ViewBinding {
  public final FrameLayout rootView;

  public final AppCompatImageButton layoutButton;

  public final LinearLayout closeButton;

  public final TextView nextButton;

  public final LinearLayout previousButton;

  public final ToggleButton textView;

  public final ToggleButton segmentButton;

  public final TextView imageButton;

  public final ToggleButton progressIndicator;

  public final RecyclerView drawerLayout;

  public final SearchBarBinding searchLayout;

  /**
   * Fields are filled by position, not by parameter name. For example, addButton becomes
   * closeButton, closeButton becomes nextButton, and nextButton becomes textView. The three
   * ToggleButton arguments are interchangeable by type, so a swapped order still compiles.
   */
  public ReaderControlsBinding(
      FrameLayout rootView,
      AppCompatImageButton inflateButton,
      LinearLayout addButton,
      TextView closeButton,
      LinearLayout previousButton,
      ToggleButton nextButton,
      ToggleButton editText,
      TextView infoView,
      ToggleButton progressView,
      RecyclerView recyclerView,
      SearchBarBinding searchLayout) {
    this.rootView = rootView;
    this.layoutButton = inflateButton;
    this.closeButton = addButton;
    this.nextButton = closeButton;
    this.previousButton = previousButton;
    this.textView = nextButton;
    this.segmentButton = editText;
    this.imageButton = infoView;
    this.progressIndicator = progressView;
    this.drawerLayout = recyclerView;
    this.searchLayout = searchLayout;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

}
