package app.callback;

import app.background.BackgroundTask;
import app.ralrovio.RalroVioFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Told when a dialog's work has finished; kind picks what follows.
 */
public final class FragmentCallback implements Response.ErrorListener {
    public final Object target;
    public final int kind;

    public FragmentCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /**
     * Kind 16: a record added from a push message marks that message as responded to (task 5 reads
     * the message through target, a TaskHolder).
     */
    public void notifyFinished() {
        if (kind == 16) {
            new BackgroundTask(this, 5).execute(new Void[0]);
        }
    }

    /**
     * Kind 1: the lesson attendance request of RalroVioFragment failed; the refresh spinner stops
     * and the stored lessons stay.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        if (kind == 1) {
            ((RalroVioFragment) target).swipeRefreshLayout.setRefreshing(false);
        }
    }
}
