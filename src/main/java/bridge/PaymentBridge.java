package bridge;

import android.view.View;

import com.android.volley.Response;
import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.paymentByTng.ToPayFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The school's reply to ToPayFragment.submitPayment (kind 21, an Alipay order): an ErrorCode or a
 * MethodResult errorCode is shown; otherwise the need_refresh flag is stored, and the order in
 * MethodResult is signed and paid in the Alipay app (ToPayFragment.launchPayment) with the amount,
 * record and method the request was sent with.
 */
public final class PaymentBridge implements Response.Listener<JSONObject> {

    public final int kind;
    public final ToPayFragment fragment;
    public final String amount;
    public final String record;
    public final String method;

    public PaymentBridge(int kind, ToPayFragment fragment, String amount, String record, String method) {
        this.kind = kind;
        this.fragment = fragment;
        this.amount = amount;
        this.record = record;
        this.method = method;
    }

    @Override
    public void onResponse(JSONObject response) {
        JSONObject result = fragment.jsonParser.decryptResponse(response);
        result.toString();
        String logTag = MyApplication.logTag;
        try {
            if (result.get("ErrorCode") instanceof String) {
                ToPayFragment.showPaymentError(fragment, result.getString("ErrorCode"), true);
                return;
            }
            JSONObject methodResult = result.getJSONObject("MethodResult");
            String errorCode = methodResult.getString("errorCode");
            if (!errorCode.isEmpty()) {
                fragment.showMessage(fragment.app.getString(R.string.payment_other_error_code, errorCode));
                return;
            }
            boolean needRefresh = methodResult.has("need_refresh") && methodResult.getBoolean("need_refresh");
            String key = "need_refresh" + fragment.userInfo.appAccountId + "_" + fragment.userInfo.schoolCode;
            fragment.prefs.edit().putBoolean(key, needRefresh).commit();
            if (needRefresh) {
                fragment.pendingRecordId = methodResult.getString("uniqueCode");
            }
            fragment.progressBar.setVisibility(View.GONE);
            fragment.launchPayment(methodResult, amount, record, method);
        } catch (JSONException e) {
            fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
            e.printStackTrace();
        }
    }
}
