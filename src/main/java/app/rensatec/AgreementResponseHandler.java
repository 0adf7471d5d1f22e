package app.rensatec;

import app.core.TaskHolder;
import app.data.AppDataHelper;
import app.epayment.BadgeHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The school's answer to a RensaTec sick-leave record sent by BadgeHelper.submitRecord (kind 2):
 * ReturnResult "Y" tells the AgreementCallback kept in the helper's noticeStore that the record
 * was taken; any other answer, an unreadable one or a network error, that it was not.
 * Kinds 3 (answer) and 0 (network error): whether a sick leave exists for the date a push message
 * offers (ResponseNotedClickListener); the TaskHolder kept in the helper's sqlHelper shows the
 * record as entered, opens the form for a new one, or tells of the failed request.
 */
public final class AgreementResponseHandler implements Response.Listener<JSONObject>, Response.ErrorListener {

    public final BadgeHelper helper;
    public final int kind;

    public AgreementResponseHandler(BadgeHelper helper, int kind) {
        this.helper = helper;
        this.kind = kind;
    }

    @Override
    public void onResponse(JSONObject response) {
        if (kind == 3) {
            TaskHolder pending = (TaskHolder) helper.sqlHelper;
            JSONObject reply = ((AppDataHelper) helper.db).decryptResponse(response);
            try {
                if (!reply.getString("ReturnResult").equals("Y")) {
                    pending.showRequestError();
                } else if (reply.getJSONObject("Result").getInt("IsExist") == 1) {
                    pending.showRecordEntered();
                } else {
                    pending.showLeaveDialog();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                pending.showRequestError();
            }
            return;
        }
        JSONObject result = ((AppDataHelper) helper.db).decryptResponse(response);
        boolean taken;
        try {
            taken = result.getString("ReturnResult").equals("Y");
        } catch (JSONException e) {
            e.printStackTrace();
            taken = false;
        }
        AgreementCallback callback = (AgreementCallback) helper.noticeStore;
        if (callback != null) {
            if (taken) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        if (kind == 0) {
            ((TaskHolder) helper.sqlHelper).showRequestError();
            return;
        }
        AgreementCallback callback = (AgreementCallback) helper.noticeStore;
        if (callback != null) {
            callback.onFailure();
        }
    }
}
