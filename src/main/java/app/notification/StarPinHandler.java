package app.notification;

import android.widget.Toast;

import com.android.volley.Response;
import com.ralravik.eclass.R;

import org.json.JSONObject;

/**
 * The school's answer to starring or pinning a push message (setMessageStarred,
 * setMessagePinned). Once the school took it, the starred and pinned lists are fetched again, so
 * the stored flags and the list follow the school's. A refusal shows a message and changes nothing.
 */
public final class StarPinHandler implements Response.Listener<JSONObject> {
    public final PushMessageFragment fragment;
    public final int messageId;
    /** The flag value asked for. */
    public final int state;

    public StarPinHandler(PushMessageFragment fragment, int messageId, int state) {
        this.fragment = fragment;
        this.messageId = messageId;
        this.state = state;
    }

    @Override
    public void onResponse(JSONObject response) {
        JSONObject reply = fragment.apiHelper.decryptResponse(response);
        if (reply != null && "Y".equals(reply.optString("ReturnResult"))) {
            fragment.fetchAllMessages();
        } else if (fragment.getActivity() != null) {
            Toast.makeText(fragment.getActivity(), R.string.refresh_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
