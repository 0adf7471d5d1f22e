/*
 * Toggles a notice's starred or pinned flag on the server when its button is tapped. Mode 0 sends
 * setMessageStarred and any other mode sends setMessagePinned, each with the inverted state. The
 * request is wrapped in an eClassRequest envelope with the session id, encrypted by the fragment's
 * apiHelper and queued with Volley. StarPinHandler receives the success with the message id and
 * new state, while errors go to a PushMessageListener.
 */
package app.notification;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import app.background.ViewUtils;

import android.view.View;

import app.request.EClassRequestBuilder;
import app.audio.AudioPlayer;
import com.ralravik.eclass.includes.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public final class StarPinClickListener
        implements View.OnClickListener {
    public final NoticeListAdapter owner;
    public final int messageId;
    /**
     * Current flag as shown; onClick sends 0 when it is 1 and 1 for any other value, so 0 becomes
     * 1.
     */
    public final int state;
    public final int mode;

    public StarPinClickListener(NoticeListAdapter owner, int messageId, int state, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.messageId = messageId;
        this.state = state;
    }

    @Override
    public void onClick(View param) {
        int msgId = messageId;
        NoticeListAdapter pushMessageListAdapter = owner;
        switch(mode) {
            case 0: {
                pushMessageListAdapter.getClass();
                int newState = state == 1 ? 0 : 1;
                PushMessageFragment f = (PushMessageFragment) pushMessageListAdapter.fragmentOrFilter;
                // The session id is looked up from the fragment's account id through the
                // application on every click.
                String sessionId = MyApplication.getSessionId(f.accountId, f.app);
                new EClassRequestBuilder();
                int userId = f.school.id;
                // Shape sent: eClassRequest holding RequestMethod, SessionID and a Request object
                // with NotifyMessageID, UserID and IsStarred; UserID comes from the fragment's
                // school.id.
                JSONObject request = new JSONObject();
                try {
                    JSONObject params = new JSONObject();
                    params.put("NotifyMessageID", msgId);
                    params.put("UserID", userId);
                    params.put("IsStarred", newState);
                    JSONObject eClassRequest = new JSONObject();
                    eClassRequest.put("RequestMethod", "setMessageStarred");
                    eClassRequest.put("Request", params);
                    eClassRequest.put("SessionID", sessionId);
                    request.put("eClassRequest", eClassRequest);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject encrypted = f.apiHelper.encryptRequest(request.toString());
                String apiUrl = ViewUtils.appendTwoStrings(new StringBuilder(), f.schoolInfo.intranetUrl, "eclassappapi/index.php");
                // The error listener is built with 12 here and with 10 in the pinned branch; the
                // success handler is the same class for both.
                JsonObjectRequest jsonRequest = new JsonObjectRequest(apiUrl, encrypted, new StarPinHandler(f, msgId, newState), new PushMessageListener(f, 12));
                // Volley retry policy: 20-second timeout, one retry, backoff multiplier 1.0.
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
                AudioPlayer.getInstance(f.app).addToRequestQueue(jsonRequest);
                return;
            }
            // Identical to mode 0 except for the IsPinned key, the setMessagePinned method and the
            // error listener argument.
            default: {
                pushMessageListAdapter.getClass();
                int newState;
                if (state == 1) {
                    newState = 0;
                } else {
                    newState = 1;
                }
                PushMessageFragment f = (PushMessageFragment) pushMessageListAdapter.fragmentOrFilter;
                String sessionId = MyApplication.getSessionId(f.accountId, f.app);
                new EClassRequestBuilder();
                int userId = f.school.id;
                JSONObject request = new JSONObject();
                try {
                    JSONObject params = new JSONObject();
                    params.put("NotifyMessageID", msgId);
                    params.put("UserID", userId);
                    params.put("IsPinned", newState);
                    JSONObject eClassRequest = new JSONObject();
                    eClassRequest.put("RequestMethod", "setMessagePinned");
                    eClassRequest.put("Request", params);
                    eClassRequest.put("SessionID", sessionId);
                    request.put("eClassRequest", eClassRequest);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject encrypted = f.apiHelper.encryptRequest(request.toString());
                String apiUrl = ViewUtils.appendTwoStrings(new StringBuilder(), f.schoolInfo.intranetUrl, "eclassappapi/index.php");
                JsonObjectRequest jsonRequest = new JsonObjectRequest(apiUrl, encrypted, new StarPinHandler(f, msgId, newState), new PushMessageListener(f, 10));
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
                AudioPlayer.getInstance(f.app).addToRequestQueue(jsonRequest);
                return;
            }
        }
    }
}
