package app.listener;

import com.android.volley.Response;

import org.json.JSONObject;

import app.compat.ShapeAppearanceBuilder;
import app.data.AppDataHelper;
import app.groupmessage.ItemChangeListener;

/**
 * Answer of SubmitUpdateGroupMessageInfo: the reply is decrypted with the helper that encrypted
 * the request, and the builder's listener is told whether the group was updated ("ReturnResult"
 * "Y": onItemInserted) or not (onItemRemoved), with the request code.
 */
public final class GroupInfoUpdateListener implements Response.Listener<JSONObject> {
    public final ShapeAppearanceBuilder builder;
    public final AppDataHelper helper;
    public final int requestCode;

    public GroupInfoUpdateListener(ShapeAppearanceBuilder builder, AppDataHelper helper, int requestCode) {
        this.builder = builder;
        this.helper = helper;
        this.requestCode = requestCode;
    }

    @Override
    public void onResponse(JSONObject response) {
        JSONObject reply = helper.decryptResponse(response);
        ItemChangeListener callback = builder.listener;
        if (reply != null && "Y".equals(reply.optString("ReturnResult"))) {
            callback.onItemInserted(requestCode);
        } else {
            callback.onItemRemoved(requestCode);
        }
    }
}
