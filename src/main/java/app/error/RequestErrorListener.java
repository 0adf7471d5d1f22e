package app.error;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.background.ApplyLeaveFragment2;

/**
 * A failed request of the leave record list (kind 1, the record list): the pull-to-refresh ends,
 * and the empty view shows when no record is listed.
 */
public class RequestErrorListener implements Response.ErrorListener {

    public final ApplyLeaveFragment2 fragment;
    public final int kind;

    public RequestErrorListener(ApplyLeaveFragment2 fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        // The load is over: the next resume or pull may start another.
        fragment.IPXStarted = false;
        fragment.lvLeaveRecord.onRefreshComplete();
        if (fragment.emptyView != null) {
            fragment.emptyView.setVisibility(fragment.leaveRecordList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
