package app.epayment;

import android.content.SharedPreferences;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Answer of BadgeHelper's iMail unread-count request: the count (Result.UnreadCount) is kept as
 * "unreadIMailCount" and the badges are sent again, so getIMailBadge shows it whichever answer
 * of the refresh comes first. On an error the last count stays.
 */
public final class IMailUnreadCountHandler implements Response.Listener<JSONObject>, Response.ErrorListener {
    public final BadgeHelper helper;
    public final SharedPreferences.Editor editor;

    public IMailUnreadCountHandler(BadgeHelper helper, SharedPreferences.Editor editor) {
        this.helper = helper;
        this.editor = editor;
    }

    @Override
    public void onResponse(JSONObject response) {
        JSONObject result = response.optJSONObject("Result");
        if (result != null && result.has("UnreadCount")) {
            editor.putInt("unreadIMailCount", result.optInt("UnreadCount")).commit();
            helper.broadcastBadges();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
