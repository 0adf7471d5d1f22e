/*
 * Volley callbacks for payment queries made by PaymentOptionsFragment, where the int type chooses
 * how a reply is handled. A successful reply is decrypted with the fragment's apiClient, and its
 * Result refreshes the payment amounts through updatePaymentAmounts. Errors either fall back to a
 * refresh without fee data or show the failure dialog. The callback reads and writes the
 * fragment's fields directly, so the amounts and titles it sets are what later payment steps see.
 */
package app.payment;

import com.android.volley.Response;
import app.background.ViewUtils;


import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.ralravik.eclass.R;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentQueryCallback implements Response.Listener, Response.ErrorListener {
    /**
     * On success, 0 queries against selectedAmount, and any other value handles an enrolment query
     * whose result supplies its own amount. On error, only 1 gets the fallback refresh.
     */
    public final int type;
    public final PaymentOptionsFragment fragment;

    public PaymentQueryCallback(PaymentOptionsFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Object result) {
        switch (type) {
            case 0:
                JSONObject response = (JSONObject) result;
                PaymentOptionsFragment fragment = this.fragment;
                JSONObject paymentResult = fragment.apiClient.decryptResponse(response);
                paymentResult.toString();
                try {
                    // A ReturnResult of Y with an object Result passes that object on as fee data.
                    // An array Result, or any other ReturnResult, refreshes with null instead.
                    if (paymentResult.getString("ReturnResult").equals("Y")) {
                        if (paymentResult.get("Result") instanceof JSONArray) {
                            fragment.updatePaymentAmounts(fragment.selectedAmount, null);
                        } else {
                            JSONObject resultObject = paymentResult.getJSONObject("Result");
                            fragment.updatePaymentAmounts(fragment.selectedAmount, resultObject);
                        }
                    } else {
                        fragment.updatePaymentAmounts(fragment.selectedAmount, null);
                    }
                } catch (JSONException e) {
                    // Reached when ReturnResult or Result is missing, or when updatePaymentAmounts
                    // itself throws JSONException.
                    ViewUtils.showErrorMessage(fragment.app, R.string.payment_not_success, fragment, e);
                }
                break;
            default:
                response = (JSONObject) result;
                fragment = this.fragment;
                paymentResult = fragment.apiClient.decryptResponse(response);
                paymentResult.toString();
                try {
                    // The enrolment result sets the fragment's title, amount and PaymentID fields
                    // before the amounts are refreshed with its fee_data.
                    JSONObject resultObj = paymentResult.getJSONObject("Result");

                    fragment.enrollTitle = resultObj.getString("Title");
                    fragment.enrollAmount = resultObj.getString("Amount");
                    fragment.enrollAccountId = resultObj.getString("PaymentID");
                    JSONObject feeDataObj = resultObj.getJSONObject("fee_data");

                    fragment.updatePaymentAmounts(fragment.enrollAmount, feeDataObj);

                    // The amount shown here is the enrolment amount from the server, not
                    // selectedAmount.
                    fragment.paymentAmountView.setText("$" + fragment.enrollAmount);
                } catch (JSONException e) {
                    ViewUtils.showErrorMessage(fragment.app, R.string.payment_not_success, fragment, e);
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        switch (type) {
            case 1:
                PaymentOptionsFragment fragment = this.fragment;
                error.toString();
                // A parse error still refreshes the amounts without fee data.
                if (error instanceof ParseError) {
                    try {
                        fragment.updatePaymentAmounts(fragment.selectedAmount, null);
                    } catch (JSONException e) {
                        ViewUtils.showErrorMessage(fragment.app, R.string.payment_not_success, fragment, e);
                    }
                } else {
                    NetworkResponse response = error.networkResponse;
                    byte[] data = response == null ? null : response.data;
                    // No answer (no connection), or one with no body, shows the failure message.
                    if (data == null) {
                        fragment.showMessageDialog(fragment.app.getString(R.string.payment_not_success));
                    } else {
                        try {
                            // An error body with JSON is decrypted and the amounts are refreshed
                            // without fee data; a body that is not JSON throws and shows the error
                            // message.
                            String responseStr = new String(data, StandardCharsets.UTF_8);
                            JSONObject responseObj = new JSONObject(responseStr);
                            JSONObject resultObj = fragment.apiClient.decryptResponse(responseObj);
                            resultObj.toString();

                            fragment.updatePaymentAmounts(fragment.selectedAmount, null);
                        } catch (JSONException e) {
                            ViewUtils.showErrorMessage(fragment.app, R.string.payment_not_success, fragment, e);
                        }
                    }
                }
                break;
            default:
                // Every type other than 1 shows only the failure dialog.
                fragment = this.fragment;
                fragment.showMessageDialog(fragment.app.getString(R.string.payment_not_success));
                error.toString();
                break;
        }
    }
}
