package app.background;

import com.ralravik.eclass.includes.MyApplication;

import java.sql.Timestamp;
import java.util.Date;

import pulltorefresh.PullRefreshListener;
import pulltorefresh.PullToRefreshView;
import query.QueryTextListener;
import app.model2.AppUtils;

/**
 * Connects pull-to-refresh and search text input to ApplyLeaveFragment2.
 */
public final class SearchRefreshListener implements PullRefreshListener, QueryTextListener {
    public final ApplyLeaveFragment2 fragment;

    public SearchRefreshListener(ApplyLeaveFragment2 applyLeaveFragment2) {
        this.fragment = applyLeaveFragment2;
    }

    @Override // pulltorefresh.PullRefreshListener
    public final void onRefresh(PullToRefreshView pullToRefreshView) {
        // The last-updated label is set to now on every pull, even when no reload follows.
        pullToRefreshView.getLoadingLayoutProxy().setLastUpdatedLabel(AppUtils.formatChatDate(new Timestamp(new Date().getTime()), this.fragment.app, Boolean.TRUE, Boolean.TRUE));
        ApplyLeaveFragment2 applyLeaveFragment2 = this.fragment;
        // Records are fetched only while hasLoaded is false.
        if (!applyLeaveFragment2.hasLoaded) {
            applyLeaveFragment2.loadLeaveRecords();
        }
    }

    @Override // query.QueryTextListener
    public final void onTextChanged(String query) {
    }

    @Override // query.QueryTextListener
    public final boolean onQueryTextChange(String query) {
        String logTag = MyApplication.logTag;
        ((ModeFilter) this.fragment.adapter.searchFilter).filter(query);
        // Returning true marks the query change as handled.
        return true;
    }
}
