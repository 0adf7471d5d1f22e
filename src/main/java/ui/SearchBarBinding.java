/*
 * Wraps a search bar root and one inner view. bind() looks for searchEditText under a given root
 * and, if found, builds a type 2 binding with the root cast to CardView; otherwise it throws
 * NullPointerException naming the missing id. Types 0 and 1 arise only from the public
 * constructor.
 */
package ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.ralravik.eclass.R;
import com.google.android.material.textfield.TextInputEditText;

import app.util5.ReaderUtils;

import androidx.viewbinding.ViewBinding;

public final class SearchBarBinding implements ViewBinding {
  // 0 and 1 hold a LinearLayout root, any other value a CardView root.
  public final int type;

  public final ViewGroup rootView;

  public final View textView;

  public SearchBarBinding(int type, View textView, ViewGroup rootView) {
    this.type = type;
    this.rootView = rootView;
    this.textView = textView;
  }

  @Override
  public View getRoot() {
    switch (type) {
      case 0:
        return (LinearLayout) rootView;
      case 1:
        return (LinearLayout) rootView;
      default:
        return (CardView) rootView;
    }
  }

  /** The search field of a type 2 binding (the view that bind() found). */
  public TextInputEditText getEditText() {
    return (TextInputEditText) textView;
  }

  public static SearchBarBinding bind(View rootView) {
    int id;
    missingId:
    {
      id = R.id.searchEditText;
      var searchEditText = (TextInputEditText) ReaderUtils.findViewInChildren(rootView, id);
      if (searchEditText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a CardView, even after the field was
      // found.
      return new SearchBarBinding(2, searchEditText, (CardView) rootView);
    }

    // The labeled block lets the found path return early, while a miss falls through to here with
    // id already set.
    var missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
