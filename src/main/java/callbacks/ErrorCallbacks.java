package callbacks;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralravik.eclass.enotice.NoticeListFragment;

/**
 * A failed request of a list screen, chosen by kind. Kind 15: the payment refresh that
 * NoticeListFragment asks before reloading its notices failed; the refresh spinner stops and the
 * stored notices stay.
 */
public final class ErrorCallbacks implements Response.ErrorListener {
    public final Object target;
    public final int kind;

    public ErrorCallbacks(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        switch (kind) {
            case 15:
                ((NoticeListFragment) target).swipeRefresh.setRefreshing(false);
                return;
            default:
                return;
        }
    }
}
