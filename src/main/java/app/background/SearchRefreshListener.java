/*
 * Links ApplyLeaveFragment2's pull-to-refresh list and search view to the fragment. A pull sets
 * the list's last-updated label to the current time and reloads the leave records, subject to the
 * guard below, while each change to the search text filters the record adapter.
 */
package app.background;


import java.sql.Timestamp;
import java.util.Date;

import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import app.model2.AppUtils;

public final class SearchRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView>, SearchView.OnQueryTextListener {
    public final ApplyLeaveFragment2 fragment;

    public SearchRefreshListener(ApplyLeaveFragment2 applyLeaveFragment2) {
        this.fragment = applyLeaveFragment2;
    }

    @Override
    public final void onRefresh(PullToRefreshBase<ListView> pullToRefreshView) {
        // The label is the present time formatted by AppUtils.formatChatDate with both flags set
        // to TRUE.
        pullToRefreshView.getLoadingLayoutProxy().setLastUpdatedLabel(AppUtils.formatChatDate(new Timestamp(new Date().getTime()), this.fragment.app, Boolean.TRUE, Boolean.TRUE));
        ApplyLeaveFragment2 applyLeaveFragment2 = this.fragment;
        // Records are fetched only while no load has started (IPXStarted is false).
        if (!applyLeaveFragment2.IPXStarted) {
            applyLeaveFragment2.loadLeaveRecords();
        }
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens as the text changes.
        return false;
    }

    @Override
    public final boolean onQueryTextChange(String query) {
        // Filters on every text change; returning true marks the change as handled.
        this.fragment.recordListAdapter.getFilter().filter(query);
        return true;
    }
}
