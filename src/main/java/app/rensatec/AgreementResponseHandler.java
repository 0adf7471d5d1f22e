package app.rensatec;

import app.data.AppDataHelper;
import app.epayment.BadgeHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralravik.eclass.includes.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The school's answer to a RensaTec sick-leave record sent by BadgeHelper.submitRecord (kind 2):
 * ReturnResult "Y" tells the AgreementCallback kept in the helper's noticeStore that the record
 * was taken; any other answer, an unreadable one or a network error, that it was not.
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
        JSONObject result = ((AppDataHelper) helper.db).decryptResponse(response);
        String logTag = MyApplication.logTag;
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
        AgreementCallback callback = (AgreementCallback) helper.noticeStore;
        if (callback != null) {
            callback.onFailure();
        }
    }
}
