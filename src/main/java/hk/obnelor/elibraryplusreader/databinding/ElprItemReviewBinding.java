/*
 * Inflates or binds one review row and exposes its author, date, like button, like count, message
 * and rating views. inflate creates the row and passes its root to bind. bind checks the six
 * required children in a fixed order and either builds the binding or throws, naming the first
 * missing view. The constructor is private, so these two methods are the only way to get a
 * binding.
 */
package hk.obnelor.elibraryplusreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralravik.eclass.R;

/**
 * View binding of elpr_item_review, one row of the review list (see ReviewAdapter).
 */
public final class ElprItemReviewBinding implements ViewBinding {
  public final LinearLayout rootView;

  public final TextView autherText;

  public final TextView dateText;

  public final AppCompatImageButton likeButton;

  public final TextView likeCountText;

  public final TextView messageText;

  public final RatingBar rating;

  private ElprItemReviewBinding(LinearLayout rootView, TextView autherText, TextView dateText,
      AppCompatImageButton likeButton, TextView likeCountText, TextView messageText,
      RatingBar rating) {
    this.rootView = rootView;
    this.autherText = autherText;
    this.dateText = dateText;
    this.likeButton = likeButton;
    this.likeCountText = likeCountText;
    this.messageText = messageText;
    this.rating = rating;
  }

  /**
   * Returns the row as a LinearLayout, narrower than ViewBinding's View, so callers need no cast.
   */
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ElprItemReviewBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing the parent but not attaching keeps the row as the returned root. With attach set,
    // inflate would return the parent, and bind would search and cast the wrong view.
    View root = inflater.inflate(R.layout.elpr_item_review, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ElprItemReviewBinding bind(View rootView) {
    // Each step sets id before its lookup, so when any lookup returns null, control drops out of
    // the nested ifs with id naming that view. Example: with autherText and dateText found but
    // likeButton missing, id is R.id.likeButton at the throw.
    int id = R.id.autherText;
    TextView autherText = ViewBindings.findChildViewById(rootView, id);
    if (autherText != null) {
      id = R.id.dateText;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText != null) {
        id = R.id.likeButton;
        AppCompatImageButton likeButton = ViewBindings.findChildViewById(rootView, id);
        if (likeButton != null) {
          id = R.id.likeCountText;
          TextView likeCountText = ViewBindings.findChildViewById(rootView, id);
          if (likeCountText != null) {
            id = R.id.messageText;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText != null) {
              id = R.id.rating;
              RatingBar rating = ViewBindings.findChildViewById(rootView, id);
              if (rating != null) {
                return new ElprItemReviewBinding((LinearLayout) rootView, autherText, dateText,
                    likeButton, likeCountText, messageText, rating);
              }
            }
          }
        }
      }
    }
    // getResourceName turns the numeric id into its package:type/name form for the message. The
    // exception is a NullPointerException although nothing was dereferenced.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
