/*
 * Builds a search action item in a menu: it inflates the item, attaches a SearchView layout,
 * styles the text field, and wires the query, focus and expand listeners. collapseSearch resets
 * the item by clearing the query and focus and collapsing the view.
 */
package app.search;

import handlers.BatchActionHandler;

import app.listener.FragmentCallback;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;

import com.ralravik.eclass.R;

import java.lang.reflect.Field;

public final class SearchMenuItem {
  public final MenuItem searchItem;
  public final SearchView searchView;

  public SearchMenuItem(Menu menu, MenuInflater inflater, FragmentActivity activity, boolean isVisible, BatchActionHandler editFragment) {
    Context appCtx = activity.getApplicationContext();

    inflater.inflate(R.menu.search_menu_item, menu);
    // findItem returns null if the inflated menu lacks this id, and the next line would then
    // throw.
    this.searchItem = menu.findItem(R.id.search_menu_item_btn);
    this.searchItem.setActionView(R.layout.school_search_view);

    // setActionView must run first, and the layout root must be a RelativeLayout or the cast
    // throws.
    RelativeLayout actionView = (RelativeLayout) this.searchItem.getActionView();
    this.searchView = actionView.findViewById(R.id.search_view);
    this.searchView.setBackgroundResource(R.drawable.dc2_search_bar_bg);
    this.searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);

    SearchView.SearchAutoComplete editText = this.searchView.findViewById(R.id.search_src_text);
    editText.setHint(appCtx.getString(R.string.search));
    editText.setHintTextColor(appCtx.getColor(R.color.white));
    editText.setTextColor(appCtx.getColor(R.color.white));
    // The cursor drawable is only reachable through a private TextView field
    try {
      Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
      field.setAccessible(true);
      field.set(editText, R.drawable.enotice_search_cursor_color);
    } catch (Exception e) {
      // On failure the default cursor stays and construction continues.
      e.printStackTrace();
    }

    this.searchView.setOnQueryTextListener(new FragmentCallback(editFragment, 21));
    // Gaining focus posts a TaskRunnable for the activity after 200 ms.
    this.searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(activity, 0));
    // this is passed after searchView is set, so the collapse handler can clear its query.
    this.searchItem.setOnActionExpandListener(new ExpandCollapseListener(0, this, activity));
    this.searchItem.setVisible(isVisible);
  }

  public final void collapseSearch() {
    SearchView sv = this.searchView;
    sv.setQuery("", false);
    sv.clearFocus();
    MenuItem item = this.searchItem;
    // Collapsing also fires the collapse listener, which clears the query again and hides the
    // keyboard.
    if (item.isActionViewExpanded()) {
      item.collapseActionView();
    }
  }
}
