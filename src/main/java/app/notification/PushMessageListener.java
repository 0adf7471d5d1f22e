package app.notification;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralravik.eclass.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The answers to the requests PushMessageFragment.fetchAllMessages sends, chosen by kind. Each of
 * them gives back one hold on the fragment's loader, and the last one starts the store update
 * (TaskRunnable 11): 1 the categories (error 2), 5 the deleted ids (error 6), 3 the noted
 * responses (error 4), 13 the starred ids (error 0), 7 the pinned ids (error 8). An array the
 * school did not send stays null and its step is skipped. Kind 9: fetching the latest messages
 * failed, so the list is shown from the store. Kinds 10 and 12: pinning or starring a message
 * failed.
 */
public final class PushMessageListener implements Response.Listener<JSONObject>, Response.ErrorListener {
    public final PushMessageFragment fragment;
    public final int kind;

    public PushMessageListener(PushMessageFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    /**
     * The array a list request answers with: Result itself when it is an array, otherwise the
     * first array inside Result. Null when the answer is not "Y" or holds no array.
     */
    public static JSONArray resultArray(PushMessageFragment fragment, JSONObject response) {
        JSONObject reply = fragment.apiHelper.decryptResponse(response);
        if (reply == null || !"Y".equals(reply.optString("ReturnResult"))) {
            return null;
        }
        JSONArray array = reply.optJSONArray("Result");
        if (array != null) {
            return array;
        }
        JSONObject result = reply.optJSONObject("Result");
        if (result == null) {
            return null;
        }
        JSONArray names = result.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            array = result.optJSONArray(names.optString(i));
            if (array != null) {
                return array;
            }
        }
        return null;
    }

    @Override
    public void onResponse(JSONObject response) {
        JSONArray array = resultArray(fragment, response);
        switch (kind) {
            case 1:
                fragment.pendingJsonA = array;
                break;
            case 5:
                fragment.pendingJsonB = array;
                break;
            case 3:
                fragment.pendingJsonC = array;
                break;
            case 13:
                fragment.pendingJsonD = array;
                break;
            case 7:
                fragment.pendingJsonE = array;
                break;
            default:
                return;
        }
        fragment.loader.release();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        switch (kind) {
            case 0:
            case 2:
            case 4:
            case 6:
            case 8:
                fragment.loader.release();
                return;
            case 9:
                fragment.reload();
                return;
            case 10:
            case 12:
                if (fragment.getActivity() != null) {
                    Toast.makeText(fragment.getActivity(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                }
                return;
            default:
                return;
        }
    }
}
