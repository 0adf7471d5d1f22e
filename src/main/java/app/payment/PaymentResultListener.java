/*
 * Second listener for PaymentOptionsFragment's Volley requests, again choosing its handling by the
 * constructor's kind. Kinds 0, 2 and every unlisted value confirm a result: they check
 * MethodResult.Result and call queryReturnSchoolPayment with a stored code. Kinds 1, 3, 4 and 6
 * start a payment, first saving the unique code and a per-user need-refresh flag on the fragment
 * and in its preferences. Each then hands off in its own way: a deep link or store page,
 * startBocPayment, openUnionPayWebView, or PaymentAppChecker with a BatchActionHandler built on
 * this listener. Failed requests show the failure dialog for kinds 0 and 5 and otherwise fall back
 * to queryReturnedPayment.
 */
package app.payment;

import com.android.volley.Response;
import handlers.BatchActionHandler;

import app.background.ViewUtils;


import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.android.volley.VolleyError;
import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

import payment.PaymentAppChecker;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentResultListener implements Response.ErrorListener, Response.Listener {
    /**
     * onResponse handles 0 to 4 and 6 on their own; every other value, including 5 and 7, shares
     * the default confirmation branch.
     */
    public final int kind;
    public final PaymentOptionsFragment fragment;

    public PaymentResultListener(PaymentOptionsFragment fragment, int i) {
        this.kind = i;
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        String logTag;
        switch (this.kind) {
            // Kinds 0 and 5 stop at the failure dialog.
            case 0:
                this.fragment.showMessageDialog(this.fragment.app.getString(R.string.payment_not_success));
                error.toString();
                logTag = MyApplication.logTag;
                return;
            case 5:
                this.fragment.showMessageDialog(this.fragment.app.getString(R.string.payment_not_success));
                error.toString();
                logTag = MyApplication.logTag;
                return;
            // Any other kind shows no error and asks the fragment to query the returned payment
            // even though this request failed.
            default:
                error.toString();
                logTag = MyApplication.logTag;
                this.fragment.queryReturnedPayment();
                return;
        }
    }

    @Override
    public void onResponse(Object responseObj) {
        PaymentOptionsFragment fragment;
        JSONObject jsonObj;
        JSONObject methodResult;
        String errorCode;
        boolean needRefresh;
        String logTag;
        
        switch (this.kind) {
            case 0:
                fragment = this.fragment;
                jsonObj = fragment.apiClient.decryptResponse((JSONObject) responseObj);
                jsonObj.toString();
                logTag = MyApplication.logTag;
                try {
                    // get throws when ErrorCode is absent, so only replies carrying it reach the
                    // Result check; a missing key ends in the error message.
                    if (jsonObj.get("ErrorCode") != null) {
                        methodResult = jsonObj.getJSONObject("MethodResult");
                        if (methodResult.getString("Result").equals("1")) {
                            // The code is read before it is cleared, so the query receives it
                            // rather than null.
                            fragment.queryReturnSchoolPayment(fragment.pendingUniqueCode);
                            fragment.pendingUniqueCode = null;
                        } else {
                            fragment.showMessageDialog(fragment.app.getString(R.string.payment_not_success));
                        }
                    }
                } catch (JSONException e) {
                    ViewUtils.showErrorMessage(fragment.app, R.string.payment_not_success, fragment, e);
                }
                return;

            case 1:
                fragment = this.fragment;
                jsonObj = fragment.apiClient.decryptResponse((JSONObject) responseObj);
                jsonObj.toString();
                logTag = MyApplication.logTag;
                try {
                    // A String ErrorCode goes to showPaymentError with false; any other value type
                    // moves on to MethodResult.
                    if (jsonObj.get("ErrorCode") instanceof String) {
                        PaymentOptionsFragment.showPaymentError(fragment, jsonObj.getString("ErrorCode"), false);
                    } else {
                        methodResult = jsonObj.getJSONObject("MethodResult");
                        // Here errorCode is optional, and a missing key is read as "" and treated
                        // as success.
                        errorCode = methodResult.has("errorCode") ? methodResult.getString("errorCode") : "";
                        // A non-empty errorCode returns straight from the try, so no code or
                        // preference is stored for a rejected request.
                        if (!errorCode.isEmpty()) {
                            fragment.showMessageDialog(fragment.app.getString(R.string.payment_other_error_code, errorCode));
                            return;
                        }
                        // This inner try catches a missing or malformed field in the success data
                        // and shows the plain failure dialog instead of the outer error handler.
                        try {
                            // Stored so a later confirmation reply, kind 0 or the default branch,
                            // can pass it to queryReturnSchoolPayment.
                            fragment.pendingUniqueCode = methodResult.getString("uniqueCode");
                            needRefresh = false;
                            if (methodResult.has("need_refresh")) {
                                needRefresh = methodResult.getBoolean("need_refresh");
                            }
                            
                            // Same per-settings, per-user key as the other payment kinds:
                            // settingsId 12 and settingsUserId 34 give "need_refresh12_34".
                            String pref_name = "need_refresh" + fragment.paymentSettings.settingsId + "_" + fragment.paymentSettings.settingsUserId;
                            // commit is synchronous, so the flag is written before the payment app
                            // is opened.
                            fragment.prefs.edit().putBoolean(pref_name, needRefresh).commit();
                            
                            if (needRefresh) {
                                fragment.pendingTopUpCode = methodResult.getString("uniqueCode");
                            }
                            
                            String qrCode = methodResult.getString("qrCode");
                            // An empty qrCode ends the branch after the codes are saved, with no
                            // app launched and no dialog.
                            if (!qrCode.equals("")) {
                                // The QR code goes into the deep link as it is, so it must already
                                // be valid inside a URI query.
                                String uri = "tngmember://scanToPay?qrCode=" + qrCode + "&merchantCallback=eClassParentApp://tng/callback";
                                if (fragment.isAppInstalled("com.sinodynamic.tng.consumer")) {
                                    // Request code 3000 identifies this launch when its result
                                    // returns to the fragment.
                                    fragment.startActivityForResult(new Intent("android.intent.action.VIEW", Uri.parse(uri)), 3000);
                                } else {
                                    // Without the app, the store page for that package opens and
                                    // the payment is not started.
                                    Intent intent = new Intent("android.intent.action.VIEW");
                                    intent.setData(Uri.parse("market://details?id=com.sinodynamic.tng.consumer"));
                                    intent.setFlags(268435456);
                                    fragment.startActivity(intent);
                                }
                            }
                        } catch (JSONException e) {
                            // Fields are read in order, so if qrCode is missing, the unique code
                            // and the preference have already been stored when this dialog
                            // appears.
                            fragment.showMessageDialog(fragment.app.getString(R.string.payment_not_success));
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    ViewUtils.showErrorMessage(fragment.app, R.string.payment_not_success, fragment, e);
                }
                return;

            case 2:
                fragment = this.fragment;
                jsonObj = fragment.apiClient.decryptResponse((JSONObject) responseObj);
                jsonObj.toString();
                logTag = MyApplication.logTag;
                try {
                    if (jsonObj.get("ErrorCode") != null) {
                        methodResult = jsonObj.getJSONObject("MethodResult");
                        // A Result that reads as "1" counts as success; getString also turns a
                        // numeric 1 into "1".
                        if (methodResult.getString("Result").equals("1")) {
                            // This confirmation uses tapNGoUniqueCode rather than
                            // pendingUniqueCode, and clears it only after the query call.
                            fragment.queryReturnSchoolPayment(fragment.tapNGoUniqueCode);
                            fragment.tapNGoUniqueCode = null;
                        } else {
                            fragment.showMessageDialog(fragment.app.getString(R.string.payment_not_success));
                        }
                    }
                } catch (JSONException e) {
                    ViewUtils.showErrorMessage(fragment.app, R.string.payment_not_success, fragment, e);
                }
                return;

            case 3:
                fragment = this.fragment;
                jsonObj = fragment.apiClient.decryptResponse((JSONObject) responseObj);
                jsonObj.toString();
                logTag = MyApplication.logTag;
                try {
                    if (jsonObj.get("ErrorCode") instanceof String) {
                        PaymentOptionsFragment.showPaymentError(fragment, jsonObj.getString("ErrorCode"), false);
                    } else {
                        methodResult = jsonObj.getJSONObject("MethodResult");
                        // Here errorCode is required; a reply without it throws and ends in the
                        // outer catch.
                        errorCode = methodResult.getString("errorCode");
                        if (!errorCode.isEmpty()) {
                            fragment.showMessageDialog(fragment.app.getString(R.string.payment_other_error_code, errorCode));
                            return;
                        }
                        // Stored before the hand-off so a later confirmation reply can find it.
                        fragment.pendingUniqueCode = methodResult.getString("uniqueCode");
                        needRefresh = false;
                        if (methodResult.has("need_refresh")) {
                            needRefresh = methodResult.getBoolean("need_refresh");
                        }
                        
                        String pref_name = "need_refresh" + fragment.paymentSettings.settingsId + "_" + fragment.paymentSettings.settingsUserId;
                        fragment.prefs.edit().putBoolean(pref_name, needRefresh).commit();
                        
                        if (needRefresh) {
                            fragment.pendingTopUpCode = methodResult.getString("uniqueCode");
                        }
                        
                        // startBocPayment receives the whole MethodResult object rather than
                        // single fields.
                        fragment.startBocPayment(methodResult);
                    }
                } catch (JSONException e) {
                    ViewUtils.showErrorMessage(fragment.app, R.string.payment_not_success, fragment, e);
                }
                return;

            case 4:
                fragment = this.fragment;
                jsonObj = fragment.apiClient.decryptResponse((JSONObject) responseObj);
                jsonObj.toString();
                logTag = MyApplication.logTag;
                try {
                    if (jsonObj.get("ErrorCode") instanceof String) {
                        PaymentOptionsFragment.showPaymentError(fragment, jsonObj.getString("ErrorCode"), false);
                    } else {
                        methodResult = jsonObj.getJSONObject("MethodResult");
                        errorCode = methodResult.getString("errorCode");
                        if (!errorCode.isEmpty()) {
                            fragment.showMessageDialog(fragment.app.getString(R.string.payment_other_error_code, errorCode));
                            return;
                        }
                        fragment.pendingUniqueCode = methodResult.getString("uniqueCode");
                        needRefresh = false;
                        if (methodResult.has("need_refresh")) {
                            needRefresh = methodResult.getBoolean("need_refresh");
                        }
                        
                        String pref_name = "need_refresh" + fragment.paymentSettings.settingsId + "_" + fragment.paymentSettings.settingsUserId;
                        fragment.prefs.edit().putBoolean(pref_name, needRefresh).commit();
                        
                        if (needRefresh) {
                            fragment.pendingTopUpCode = methodResult.getString("uniqueCode");
                        }
                        
                        // A missing paymentUrl throws only after the codes and the flag have been
                        // saved, and the web view is not opened.
                        String paymentUrl = methodResult.getString("paymentUrl");
                        fragment.openUnionPayWebView(paymentUrl);
                    }
                } catch (JSONException e) {
                    ViewUtils.showErrorMessage(fragment.app, R.string.payment_not_success, fragment, e);
                }
                return;

            case 6:
                fragment = this.fragment;
                jsonObj = fragment.apiClient.decryptResponse((JSONObject) responseObj);
                jsonObj.toString();
                logTag = MyApplication.logTag;
                try {
                    if (jsonObj.get("ErrorCode") instanceof String) {
                        PaymentOptionsFragment.showPaymentError(fragment, jsonObj.getString("ErrorCode"), false);
                    } else {
                        methodResult = jsonObj.getJSONObject("MethodResult");
                        errorCode = methodResult.getString("errorCode");
                        if (!errorCode.isEmpty()) {
                            fragment.showMessageDialog(fragment.app.getString(R.string.payment_other_error_code, errorCode));
                            return;
                        }
                        fragment.pendingUniqueCode = methodResult.getString("uniqueCode");
                        needRefresh = false;
                        if (methodResult.has("need_refresh")) {
                            needRefresh = methodResult.getBoolean("need_refresh");
                        }
                        
                        String pref_name = "need_refresh" + fragment.paymentSettings.settingsId + "_" + fragment.paymentSettings.settingsUserId;
                        fragment.prefs.edit().putBoolean(pref_name, needRefresh).commit();
                        
                        if (needRefresh) {
                            fragment.pendingTopUpCode = methodResult.getString("uniqueCode");
                        }
                        
                        String responseData = methodResult.getString("response_data");
                        // response_data is decoded as DEFAULT Base64 into a JSON object whose
                        // token field must exist, or getString throws.
                        byte[] bytes = Base64.decode(responseData, 0);
                        String decodeData = new String(bytes);
                        JSONObject dataJson = new JSONObject(decodeData);
                        String token = dataJson.getString("token");
                        // This listener and the value 7 are wrapped in the BatchActionHandler
                        // given to check as its handler.
                        PaymentAppChecker.getInstance().check(fragment.getActivity(), token, new BatchActionHandler(this, 7));
                    }
                } catch (JSONException e) {
                    ViewUtils.showErrorMessage(fragment.app, R.string.payment_not_success, fragment, e);
                }
                return;

            // Same as kind 0: kinds 5, 7 and every other unlisted value confirm with
            // pendingUniqueCode and then clear it.
            default:
                fragment = this.fragment;
                jsonObj = fragment.apiClient.decryptResponse((JSONObject) responseObj);
                jsonObj.toString();
                logTag = MyApplication.logTag;
                try {
                    if (jsonObj.get("ErrorCode") != null) {
                        methodResult = jsonObj.getJSONObject("MethodResult");
                        if (methodResult.getString("Result").equals("1")) {
                            fragment.queryReturnSchoolPayment(fragment.pendingUniqueCode);
                            fragment.pendingUniqueCode = null;
                        } else {
                            fragment.showMessageDialog(fragment.app.getString(R.string.payment_not_success));
                        }
                    }
                } catch (JSONException e) {
                    ViewUtils.showErrorMessage(fragment.app, R.string.payment_not_success, fragment, e);
                }
                return;
        }
    }
}
