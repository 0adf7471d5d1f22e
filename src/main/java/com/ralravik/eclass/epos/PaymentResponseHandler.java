/*
 * Receives Volley results for EPOS payment requests on behalf of one EPOSFragment, applying the
 * same checks in every mode. The response is decrypted by the fragment's requestHelper, a string
 * ErrorCode goes to EPOSFragment.handleErrorCode, and a non-empty MethodResult errorCode is shown
 * as a message. Only then does mode pick the action. Mode 1 stores the need_refresh flag and shows
 * the payment result, and mode 2 stores the flag and opens the returned payment URL. Any other
 * value decodes a token and hands it to PaymentAppChecker. Any JSONException shows
 * payment_not_success, as does every network error.
 */
package com.ralravik.eclass.epos;

import com.android.volley.Response;
import handlers.BatchActionHandler;


import android.util.Base64;

import com.android.volley.VolleyError;
import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

import payment.PaymentAppChecker;

import org.json.JSONException;
import org.json.JSONObject;

/** Handles EPOS payment responses; the mode selects how a successful result is used. */
public final class PaymentResponseHandler implements Response.ErrorListener, Response.Listener {
    /**
     * Modes 1 and 2 have their own success actions, and any other value takes the token path.
     * onErrorResponse ignores it.
     */
    public final int mode;
    public final EPOSFragment fragment;

    public PaymentResponseHandler(EPOSFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    /**
     * Every branch shows payment_not_success, so the mode makes no difference to errors.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        EPOSFragment fragment = this.fragment;
        switch (mode) {
            case 3: {
                fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
                volleyError.toString();
                String logTag = MyApplication.logTag;
                break;
            }
            case 0: {
                fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
                volleyError.toString();
                String logTag = MyApplication.logTag;
                break;
            }
            default: {
                fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
                volleyError.toString();
                String logTag = MyApplication.logTag;
                break;
            }
        }
    }

    /**
     * Each branch returns from its catch on failure and otherwise breaks out of the switch, so
     * nothing runs after the chosen branch.
     */
    @Override
    public void onResponse(Object obj) {
        boolean needRefresh = false;
        EPOSFragment fragment = this.fragment;
        switch (mode) {
            case 1: {
                JSONObject response = (JSONObject) obj;
                JSONObject result = fragment.requestHelper.decryptResponse(response);
                result.toString();
                String logTag = MyApplication.logTag;
                try {
                    // JSONObject.get throws JSONException when ErrorCode is missing, so such a
                    // response ends in payment_not_success.
                    if (!(result.get("ErrorCode") instanceof String)) {
                        JSONObject methodResult = result.getJSONObject("MethodResult");
                        // errorCode must be present; an empty value means success.
                        String errorCode = methodResult.getString("errorCode");
                        if (!errorCode.isEmpty()) {
                            fragment.showMessage(fragment.app.getString(R.string.payment_other_error_code, errorCode));
                        } else {
                            // need_refresh defaults to false when the key is absent.
                            if (methodResult.has("need_refresh")) {
                                needRefresh = methodResult.getBoolean("need_refresh");
                            }
                            EPOSFragment eposFragment = fragment;
                            // The key joins the student id and school code, e.g. student 12 at "abc"
                            // gives "need_refresh12_abc". It is always written, so an absent
                            // need_refresh stores false over an earlier true, and commit() writes
                            // it before the result is shown.
                            eposFragment.preferences.edit().putBoolean("need_refresh" + eposFragment.student.id + "_" + eposFragment.student.schoolCode, needRefresh).commit();
                            if (needRefresh) {
                                methodResult.getString("uniqueCode");
                            }
                            // The whole MethodResult is passed on, not just selected fields.
                            fragment.showPaymentResult(methodResult);
                        }
                    } else {
                        EPOSFragment.handleErrorCode(fragment, result.getString("ErrorCode"), false);
                    }
                } catch (JSONException e) {
                    fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
                    e.printStackTrace();
                    return;
                }
                break;
            }
            case 2: {
                JSONObject response = (JSONObject) obj;
                JSONObject result = fragment.requestHelper.decryptResponse(response);
                result.toString();
                String logTag = MyApplication.logTag;
                try {
                    if (!(result.get("ErrorCode") instanceof String)) {
                        JSONObject methodResult = result.getJSONObject("MethodResult");
                        String errorCode = methodResult.getString("errorCode");
                        if (!errorCode.isEmpty()) {
                            fragment.showMessage(fragment.app.getString(R.string.payment_other_error_code, errorCode));
                        } else {
                            if (methodResult.has("need_refresh")) {
                                needRefresh = methodResult.getBoolean("need_refresh");
                            }
                            EPOSFragment eposFragment = fragment;
                            eposFragment.preferences.edit().putBoolean("need_refresh" + eposFragment.student.id + "_" + eposFragment.student.schoolCode, needRefresh).commit();
                            if (needRefresh) {
                                methodResult.getString("uniqueCode");
                            }
                            // paymentUrl is read after the flag is committed. A missing URL
                            // therefore leaves the flag stored before payment_not_success is
                            // shown.
                            fragment.openPaymentPage(methodResult.getString("paymentUrl"));
                        }
                    } else {
                        EPOSFragment.handleErrorCode(fragment, result.getString("ErrorCode"), false);
                    }
                } catch (JSONException e) {
                    fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
                    e.printStackTrace();
                    return;
                }
                break;
            }
            default: {
                JSONObject response = (JSONObject) obj;
                JSONObject result = fragment.requestHelper.decryptResponse(response);
                result.toString();
                String logTag = MyApplication.logTag;
                try {
                    if (!(result.get("ErrorCode") instanceof String)) {
                        JSONObject methodResult = result.getJSONObject("MethodResult");
                        String errorCode = methodResult.getString("errorCode");
                        if (!errorCode.isEmpty()) {
                            fragment.showMessage(fragment.app.getString(R.string.payment_other_error_code, errorCode));
                        } else {
                            // The token is carried as Base64-encoded JSON
                            String responseData = methodResult.getString("response_data");
                            // Flag 0 is Base64.DEFAULT, and the bytes are read with the platform
                            // default charset.
                            String decoded = new String(Base64.decode(responseData, 0));
                            String token = new JSONObject(decoded).getString("token");
                            // The token is passed on as decoded, even when empty, together with
                            // the activity and a BatchActionHandler built from this handler and
                            // 28.
                            PaymentAppChecker.getInstance().startPayment(fragment.getActivity(), token, new BatchActionHandler(this, 28));
                        }
                    } else {
                        EPOSFragment.handleErrorCode(fragment, result.getString("ErrorCode"), false);
                    }
                } catch (JSONException e) {
                    fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
                    e.printStackTrace();
                    return;
                }
                break;
            }
        }
    }
}
