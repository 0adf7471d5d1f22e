package handlers;

import com.android.volley.Response;

import org.json.JSONObject;

import app.background.SyncTask;

/**
 * Volley response listeners of the main screen. Kind 13: the badge request of an
 * app.epayment.BadgeHelper; its encrypted answer is decrypted, stored and broadcast by SyncTask's
 * badge branch (the task types SyncTask has no own case for) off the UI thread.
 */
public final class RequestHandler implements Response.Listener<JSONObject> {
    /** SyncTask type that takes the default (badge) branch. */
    private static final int BADGE_SYNC = 20;

    public final Object target;
    public final int kind;

    public RequestHandler(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onResponse(JSONObject response) {
        if (kind == 13) {
            new SyncTask(BADGE_SYNC, target, response).execute(new Void[0]);
        }
    }
}
