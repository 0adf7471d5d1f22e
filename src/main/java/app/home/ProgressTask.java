package app.home;

import android.app.Activity;

import app.background.SyncTask;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * The home screen's refresh: the school's answer to the bundled request of onRefresh is stored by
 * a SyncTask (task 19) off the main thread, which calls onSyncFinished when it is done; the feed
 * is then reloaded from the database, which also stops the refresh spinner. A home card's header
 * reaches the fragment through this listener too (ClickHandler kind 24).
 */
public final class ProgressTask implements Response.Listener<JSONObject> {
    public final HomeFragment fragment;

    public ProgressTask(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response) {
        new SyncTask(19, fragment, response).execute();
    }

    /** Called on the SyncTask's thread once the answer is stored. */
    public void onSyncFinished() {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> fragment.loadData(false));
        }
    }
}
