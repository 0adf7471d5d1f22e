/*
 * Holds the views of the review list screen, which the caller has already found and passes in;
 * getRoot hands back the FrameLayout that the fragment shows.
 */
package ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * Binding of elpr_fragment_review, the list of a book's reviews: each field is the view of the same
 * id, as ReviewBindingInflater looks them up.
 */
public final class ReviewFragmentBinding implements ViewBinding {
  public final FrameLayout rootView;

  public final AppCompatImageButton addButton;

  public final TextView averageScoreText;

  public final TextView emptyView;

  public final RatingBar headerRatingBar;

  public final RecyclerView recyclerView;

  public final TextView totalRatingText;

  /**
   * Stores each view exactly as given, with no lookups or null checks, so a field is null only
   * when the caller passed null for it.
   */
  public ReviewFragmentBinding(FrameLayout rootView, AppCompatImageButton addButton,
      TextView averageScoreText, TextView emptyView, RatingBar headerRatingBar,
      RecyclerView recyclerView, TextView totalRatingText) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.averageScoreText = averageScoreText;
    this.emptyView = emptyView;
    this.headerRatingBar = headerRatingBar;
    this.recyclerView = recyclerView;
    this.totalRatingText = totalRatingText;
  }

  @Override
  public View getRoot() {
    return rootView;
  }
}
