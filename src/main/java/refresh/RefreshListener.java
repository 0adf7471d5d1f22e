package refresh;

import app.background.SyncTask;
import app.ralrovio.RalroVioFragment;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A school's answer to a list request of a screen, chosen by kind.
 * Kind 2: GetUserRalroVio of RalroVioFragment; the lessons in Result.RalroVio replace the stored
 * lesson attendance (SyncTask 1), which then shows the lessons of today. Any other answer only
 * stops the refresh spinner.
 */
public final class RefreshListener implements Response.Listener<JSONObject> {
    public final Object fragment;
    public final int kind;

    public RefreshListener(Object fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onResponse(JSONObject response) {
        switch (kind) {
            case 2: {
                RalroVioFragment ralroVio = (RalroVioFragment) fragment;
                JSONObject reply = ralroVio.encryptor.decryptResponse(response);
                JSONArray lessons = null;
                if (reply != null && "Y".equals(reply.optString("ReturnResult"))) {
                    JSONObject result = reply.optJSONObject("Result");
                    lessons = result == null ? null : result.optJSONArray("RalroVio");
                }
                if (lessons == null) {
                    ralroVio.swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                new SyncTask(1, this, lessons).execute();
                return;
            }
            default:
                return;
        }
    }
}
