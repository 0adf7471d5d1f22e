/*
 * Handles replies to Volley requests made for PaymentOptionsFragment, and the constructor's kind
 * chooses how a reply is read. Every failed request shows the "payment not successful" dialog. A
 * successful reply is first passed through the fragment's apiClient.decryptResponse. Kind 0 then
 * confirms a result, and kind 7 asks the fragment to query the returned payment. Kind 5 and the
 * default branch start a payment: they save the returned unique code and a need-refresh flag on
 * the fragment and in its preferences, then hand off to a web view, startWeChatPay or an external
 * app opened by deep link.
 */
package app.payment;

import com.android.volley.Response;
import app.background.ViewUtils;


import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.android.volley.VolleyError;
import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentResponseListener implements Response.Listener, Response.ErrorListener {
    /**
     * Picks the branch in both callbacks; onResponse handles 0, 5 and 7 on their own and sends
     * every other value to the deep-link branch.
     */
    public final int kind;
    public final PaymentOptionsFragment fragment;

    public PaymentResponseListener(PaymentOptionsFragment fragment, int i) {
        this.kind = i;
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        String logTag;
        // Every kind shows the same dialog here, so the kind only matters for successful replies.
        switch (this.kind) {
            case 0:
                this.fragment.showMessageDialog(this.fragment.app.getString(R.string.payment_not_success));
                error.toString();
                logTag = MyApplication.logTag;
                return;
                
            case 1:
                this.fragment.showMessageDialog(this.fragment.app.getString(R.string.payment_not_success));
                error.toString();
                logTag = MyApplication.logTag;
                return;
                
            case 2:
                this.fragment.showMessageDialog(this.fragment.app.getString(R.string.payment_not_success));
                error.toString();
                logTag = MyApplication.logTag;
                return;
                
            case 3:
                this.fragment.showMessageDialog(this.fragment.app.getString(R.string.payment_not_success));
                error.toString();
                logTag = MyApplication.logTag;
                return;
                
            case 4:
                this.fragment.showMessageDialog(this.fragment.app.getString(R.string.payment_not_success));
                error.toString();
                logTag = MyApplication.logTag;
                return;
                
            case 5:
                this.fragment.showMessageDialog(this.fragment.app.getString(R.string.payment_not_success));
                error.toString();
                logTag = MyApplication.logTag;
                return;
                
            case 6:
                this.fragment.showMessageDialog(this.fragment.app.getString(R.string.payment_not_success));
                error.toString();
                logTag = MyApplication.logTag;
                return;
                
            default:
                this.fragment.showMessageDialog(this.fragment.app.getString(R.string.payment_not_success));
                error.toString();
                logTag = MyApplication.logTag;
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
                    // JSONObject.get throws JSONException when ErrorCode is absent, so a reply
                    // without it ends in the catch and its error message rather than being
                    // skipped.
                    if (jsonObj.get("ErrorCode") != null) {
                        methodResult = jsonObj.getJSONObject("MethodResult");
                        // Only a Result that reads as "1" counts as success; getString converts a
                        // numeric 1 to "1" as well.
                        if (methodResult.getString("Result").equals("1")) {
                            // The pending code is passed before it is cleared; clearing it first
                            // would send null to the query.
                            fragment.queryReturnSchoolPayment(fragment.pendingUniqueCode);
                            fragment.pendingUniqueCode = null;
                        } else {
                            fragment.showMessageDialog(fragment.app.getString(R.string.payment_not_success));
                        }
                    }
                    return;
                } catch (JSONException e) {
                    ViewUtils.showErrorMessage(fragment.app, R.string.payment_not_success, fragment, e);
                    return;
                }
                
            case 5:
                fragment = this.fragment;
                jsonObj = fragment.apiClient.decryptResponse((JSONObject) responseObj);
                jsonObj.toString();
                logTag = MyApplication.logTag;
                try {
                    // A String ErrorCode goes to showPaymentError. Any other value type, such as a
                    // number or JSONObject.NULL, moves on to MethodResult.
                    if (jsonObj.get("ErrorCode") instanceof String) {
                        PaymentOptionsFragment.showPaymentError(fragment, jsonObj.getString("ErrorCode"), false);
                    } else {
                        methodResult = jsonObj.getJSONObject("MethodResult");
                        errorCode = methodResult.getString("errorCode");
                        // An empty errorCode means the request was accepted; a non-empty one is
                        // shown through the payment_other_error_code dialog and nothing is stored.
                        if (errorCode.isEmpty()) {
                            // The unique code is kept on the fragment before the payment starts,
                            // so a later kind 0 reply can pass it to queryReturnSchoolPayment.
                            fragment.pendingUniqueCode = methodResult.getString("uniqueCode");
                            needRefresh = false;
                            // need_refresh is optional and stays false when the key is missing.
                            if (methodResult.has("need_refresh")) {
                                needRefresh = methodResult.getBoolean("need_refresh");
                            }
                            // The key joins the settings id and user id: settingsId 12 and
                            // settingsUserId 34 give "need_refresh12_34", so each settings and
                            // user pair keeps its own flag.
                            String pref_name = "need_refresh" + fragment.paymentSettings.settingsId + "_" + fragment.paymentSettings.settingsUserId;
                            // commit writes synchronously, so the flag is stored before the
                            // payment screen is opened below.
                            fragment.prefs.edit().putBoolean(pref_name, needRefresh).commit();
                            if (needRefresh) {
                                // pendingTopUpCode is set only when a refresh is needed; otherwise
                                // it keeps whatever it held.
                                fragment.pendingTopUpCode = methodResult.getString("uniqueCode");
                            }
                            String responseData = methodResult.getString("response_data");
                            // response_data is Base64 text (flag 0 is Base64.DEFAULT) holding a
                            // JSON object; new String uses the platform charset, which is UTF-8 on
                            // Android.
                            byte[] bytes = Base64.decode(responseData, 0);
                            String decodeData = new String(bytes);
                            JSONObject dataJson = new JSONObject(decodeData);
                            boolean isBocBill = false;
                            boolean isIcbc = false;

                            // Both flags are optional and default to false. If either is true,
                            // qrCodeUrl opens in a web view. Otherwise all seven fields below must
                            // be present, or getString throws and the catch shows the error.
                            if (dataJson.has("is_bocbill")) {
                                isBocBill = dataJson.getBoolean("is_bocbill");
                            }
                            if (dataJson.has("is_icbc")) {
                                isIcbc = dataJson.getBoolean("is_icbc");
                            }

                            if (isBocBill || isIcbc) {
                                PaymentOptionsFragment.openTopUpWebView(this.fragment, dataJson.getString("qrCodeUrl"));
                            } else {
                                PaymentOptionsFragment.startWeChatPay(this.fragment,
                                    dataJson.getString("AppID"),
                                    dataJson.getString("MchID"),
                                    dataJson.getString("Package"),
                                    dataJson.getString("PrepayID"),
                                    dataJson.getString("NonceStr"),
                                    dataJson.getString("TimeStamp"),
                                    dataJson.getString("Signature")
                                );
                            }
                        } else {
                            fragment.showMessageDialog(fragment.app.getString(R.string.payment_other_error_code, errorCode));
                        }
                    }
                    return;
                } catch (JSONException e) {
                    ViewUtils.showErrorMessage(fragment.app, R.string.payment_not_success, fragment, e);
                    return;
                }
                
            // Kind 7 does not read the decrypted content and always moves on to
            // queryReturnedPayment.
            case 7:
                fragment = this.fragment;
                fragment.apiClient.decryptResponse((JSONObject) responseObj).toString();
                logTag = MyApplication.logTag;
                fragment.queryReturnedPayment();
                return;
                
            // Every kind not listed above, such as 1, 2, 3, 4 or 6, takes this deep-link branch.
            default:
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
                        if (errorCode.isEmpty()) {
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
                            byte[] bytes = Base64.decode(responseData, 0);
                            String decodeData = new String(bytes);
                            JSONObject dataJson = new JSONObject(decodeData);
                            // All three fields must exist, or getString throws, and must be
                            // non-empty; if any is empty the branch ends with no dialog and no app
                            // launch.
                            String uniqueToken = dataJson.getString("uniquetoken");
                            String refNo = dataJson.getString("ref_no");
                            String mid = dataJson.getString("mid");
                            if (!uniqueToken.equals("") && !refNo.equals("") && !mid.equals("")) {
                                try {
                                    // Either of the two package names counts as installed.
                                    if (fragment.isAppInstalled("com.pps.app") || fragment.isAppInstalled("com.pps.app.uat")) {
                                        String callbackUrl = "merchantmobilehk://pps/topup/callback";
                                        // The callback URL changes only when fromModuleTag is
                                        // exactly EEnrolmentFragment; every other tag uses the
                                        // top-up callback.
                                        if (fragment.fromModuleTag.equals("EEnrolmentFragment")) {
                                            callbackUrl = "merchantmobilehk://pps/eenroll/callback";
                                        }
                                        // The values go into the query string as they are, so they
                                        // must not hold characters such as & or = that would end
                                        // their parameter.
                                        Uri uri = Uri.parse("ppsmobilehk://payment/request?uniquetoken=" + uniqueToken +
                                                "&merchantid=" + mid + "&referenceno=" + refNo + "&callbackurl=" + callbackUrl);
                                        Intent intent3 = new Intent("android.intent.action.VIEW", uri);
                                        // Request code 2000 identifies this launch when its result
                                        // comes back to the fragment.
                                        fragment.startActivityForResult(intent3, 2000);
                                    } else {
                                        Intent intent2 = new Intent("android.intent.action.VIEW");
                                        intent2.setData(Uri.parse("market://details?id=com.pps.app"));
                                        intent2.setFlags(268435456);
                                        // Buttons are re-enabled before the store page opens,
                                        // since that page is started without asking for a result.
                                        PaymentOptionsFragment.enableAllButtons(fragment);
                                        fragment.startActivity(intent2);
                                    }
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            fragment.showMessageDialog(fragment.app.getString(R.string.payment_other_error_code, errorCode));
                        }
                    }
                    return;
                } catch (JSONException e) {
                    ViewUtils.showErrorMessage(fragment.app, R.string.payment_not_success, fragment, e);
                    return;
                }
        }
    }
}
