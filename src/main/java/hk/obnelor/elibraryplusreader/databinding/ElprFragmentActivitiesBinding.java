/*
 * Stores the root frame and the four statistic text views passed to the constructor, unchanged.
 * getRoot hands back that frame as the view the host shows.
 */
package hk.obnelor.elibraryplusreader.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

/**
 * View binding of elpr_fragment_activities (built by app.activities.ActivitiesBindingInflater):
 * the four reading statistics of the open book.
 */
public final class ElprFragmentActivitiesBinding implements ViewBinding {
  public final FrameLayout rootView;

  public final TextView lastAccessedText;

  public final TextView progressText;

  public final TextView readingTimeText;

  public final TextView totalViewsText;

  /**
   * Takes views the caller has already found. Nothing is looked up or checked here, so a null
   * argument stays null in its field.
   */
  public ElprFragmentActivitiesBinding(FrameLayout rootView, TextView lastAccessedText,
      TextView progressText, TextView readingTimeText, TextView totalViewsText) {
    this.rootView = rootView;
    this.lastAccessedText = lastAccessedText;
    this.progressText = progressText;
    this.readingTimeText = readingTimeText;
    this.totalViewsText = totalViewsText;
  }

  @Override
  public View getRoot() {
    return rootView;
  }
}
