/*
 * Tapping the noted button sends one setMessageResponseNoted request for messageId, and the
 * school's answer comes back to the same object, because it is both the success and the error
 * listener. onClick builds the eClassRequest JSON with the school user ID and the session ID,
 * encrypts it with the fragment's apiHelper, and posts it to the school's intranet API. Both
 * answer paths reach the fragment through the adapter's fragmentOrFilter. A reply marked "Y"
 * records the message as responded and reloads the list. Any other reply takes the network-failure
 * path.
 */
package app.common;

import android.view.View;
import android.widget.Toast;

import app.audio.AudioPlayer;
import app.background.ViewUtils;
import app.notification.NoticeListAdapter;
import app.notification.PushMessageFragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A button of a list row, chosen by kind, that also takes the school's answer.
 * Kind 2: the "noted" button of a push message (NoticeListAdapter). The parent tells the school
 * that the message was noted (setMessageResponseNoted, like setMessageStarred); once the school
 * took it, the message is stored as noted now and the list shows the noted bar.
 */
public final class ButtonClickListener implements View.OnClickListener, Response.Listener<JSONObject>, Response.ErrorListener {
    public final int messageId;
    public final int kind;
    public final Object target;

    public ButtonClickListener(int messageId, int kind, Object target) {
        this.messageId = messageId;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            // Only kind 2 sends a request; a tap on any other kind does nothing.
            case 2: {
                PushMessageFragment f = (PushMessageFragment) ((NoticeListAdapter) target).fragmentOrFilter;
                String sessionId = MyApplication.getSessionId(f.accountId, f.app);
                JSONObject request = new JSONObject();
                try {
                    JSONObject params = new JSONObject();
                    params.put("NotifyMessageID", messageId);
                    params.put("UserID", f.school.id);
                    JSONObject eClassRequest = new JSONObject();
                    eClassRequest.put("RequestMethod", "setMessageResponseNoted");
                    eClassRequest.put("Request", params);
                    eClassRequest.put("SessionID", sessionId);
                    request.put("eClassRequest", eClassRequest);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject encrypted = f.apiHelper.encryptRequest(request.toString());
                String apiUrl = ViewUtils.appendTwoStrings(new StringBuilder(), f.schoolInfo.intranetUrl, "eclassappapi/index.php");
                JsonObjectRequest jsonRequest = new JsonObjectRequest(apiUrl, encrypted, this, this);
                // Each attempt waits 20000 ms, with one retry and a backoff multiplier of 1, so
                // the request takes at most two attempts of 20 s each.
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
                // The button stays disabled while the request is pending, so the same message is
                // not sent twice.
                view.setEnabled(false);
                AudioPlayer.getInstance(f.app).addToRequestQueue(jsonRequest);
                return;
            }
            default:
                return;
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        PushMessageFragment f = (PushMessageFragment) ((NoticeListAdapter) target).fragmentOrFilter;
        JSONObject reply = f.apiHelper.decryptResponse(response);
        if (reply != null && "Y".equals(reply.optString("ReturnResult"))) {
            // The time is in the device's local zone, and Locale.US keeps its digits ASCII
            // whatever the device language.
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            f.messageStore.markResponded(messageId, f.studentId, now);
            f.loadMessages();
            return;
        }
        // A reply that cannot be decrypted, or that is not "Y", is handled like a failed request;
        // onErrorResponse never reads its error argument, so null is fine here.
        onErrorResponse(null);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        PushMessageFragment f = (PushMessageFragment) ((NoticeListAdapter) target).fragmentOrFilter;
        ((NoticeListAdapter) target).notifyDataSetChanged();
        if (f.getActivity() != null) {
            Toast.makeText(f.getActivity(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        }
    }
}
