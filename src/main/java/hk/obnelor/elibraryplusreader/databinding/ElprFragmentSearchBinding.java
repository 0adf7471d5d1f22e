/*
 * Binds an already inflated search layout. bind looks up the result count text, the search bar
 * include and the result list under the given root, wraps the bar in its own SearchBarBinding, and
 * throws naming the first view it cannot find.
 */
package hk.obnelor.elibraryplusreader.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralravik.eclass.R;

import ui.SearchBarBinding;

/**
 * View binding of elpr_fragment_search (built by app.search2.SearchBindingInflater): the search
 * bar, the result count line and the result list.
 */
public final class ElprFragmentSearchBinding implements ViewBinding {
  public final FrameLayout rootView;

  public final SearchBarBinding searchBar;

  public final TextView resultsCountText;

  public final RecyclerView searchResultsRecyclerView;

  public ElprFragmentSearchBinding(FrameLayout rootView, SearchBarBinding searchBar,
      TextView resultsCountText, RecyclerView searchResultsRecyclerView) {
    this.rootView = rootView;
    this.searchBar = searchBar;
    this.resultsCountText = resultsCountText;
    this.searchResultsRecyclerView = searchResultsRecyclerView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  public static ElprFragmentSearchBinding bind(View rootView) {
    // id is set before each lookup, so when one fails it still holds the id of the missing view,
    // and the code after the nested checks reads it.
    int id = R.id.resultsCountText;
    TextView resultsCountText = ViewBindings.findChildViewById(rootView, id);
    if (resultsCountText != null) {
      id = R.id.search_bar;
      View searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar != null) {
        SearchBarBinding searchBarBinding = SearchBarBinding.bind(searchBar);
        id = R.id.searchResultsRecyclerView;
        RecyclerView list = ViewBindings.findChildViewById(rootView, id);
        if (list != null) {
          // The root is cast to FrameLayout, so a layout with another root type fails here with
          // ClassCastException.
          return new ElprFragmentSearchBinding((FrameLayout) rootView, searchBarBinding,
              resultsCountText, list);
        }
      }
    }
    // Example: if the result list is absent, id equals R.id.searchResultsRecyclerView here, so the
    // message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
