/*
 * Volley callbacks for payment requests sent from PaymentOptionsFragment, where type selects the
 * branch. An error response shows the same failure dialog for any type. On success the reply is
 * decrypted with the fragment's apiClient. Type 1 launches an Octopus payment from a token carried
 * in the reply. Type 6 confirms a pending payment and then queries its result using the uniqueCode
 * that type 1 saved. Every other type shows either an error or the completion screen. The
 * fragment's pendingUniqueCode field is what links a type 1 reply to a later type 6 reply.
 */
package app.payment;

import com.android.volley.Response;
import app.background.ViewUtils;


import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.android.volley.VolleyError;
import com.ralravik.eclass.R;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentRequestCallback implements Response.ErrorListener, Response.Listener {
    /**
     * Branch selector for both callbacks: 1 and 6 have their own success handling, and all other
     * values share the default branch.
     */
    public final int type;
    public final PaymentOptionsFragment fragment;

    public PaymentRequestCallback(PaymentOptionsFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        PaymentOptionsFragment fragment;
        // Each case, including unknown types, shows the same generic failure message without the
        // VolleyError's details.
        switch (type) {
            case 0:
                fragment = this.fragment;
                fragment.showMessageDialog(fragment.app.getString(R.string.payment_not_success));
                error.toString();
                break;
            case 1:
                fragment = this.fragment;
                fragment.showMessageDialog(fragment.app.getString(R.string.payment_not_success));
                error.toString();
                break;
            case 2:
                fragment = this.fragment;
                fragment.showMessageDialog(fragment.app.getString(R.string.payment_not_success));
                error.toString();
                break;
            case 3:
                fragment = this.fragment;
                fragment.showMessageDialog(fragment.app.getString(R.string.payment_not_success));
                error.toString();
                break;
            case 4:
                fragment = this.fragment;
                fragment.showMessageDialog(fragment.app.getString(R.string.payment_not_success));
                error.toString();
                break;
            case 5:
                fragment = this.fragment;
                fragment.showMessageDialog(fragment.app.getString(R.string.payment_not_success));
                error.toString();
                break;
            case 6:
            default:
                fragment = this.fragment;
                fragment.showMessageDialog(fragment.app.getString(R.string.payment_not_success));
                error.toString();
                break;
            case 7:
                fragment = this.fragment;
                fragment.showMessageDialog(fragment.app.getString(R.string.payment_not_success));
                error.toString();
        }
    }

    @Override
    public void onResponse(Object result) {
        String errCode;
        switch (type) {
            case 1:
                JSONObject response = (JSONObject) result;
                PaymentOptionsFragment fragment = this.fragment;
                JSONObject paymentResult = fragment.apiClient.decryptResponse(response);
                paymentResult.toString();
                try {
                    // A string ErrorCode at the top level is passed to showPaymentError; otherwise
                    // the answer is read from MethodResult.
                    if (paymentResult.get("ErrorCode") instanceof String) {
                        String errCode1 = paymentResult.getString("ErrorCode");
                        PaymentOptionsFragment.showPaymentError(fragment, errCode1, false);
                    } else {
                        JSONObject resultObject = paymentResult.getJSONObject("MethodResult");
                        String errorCode = resultObject.getString("errorCode");
                        // A non-empty errorCode is shown inside the generic error message; an
                        // empty one lets the payment launch continue.
                        if (!errorCode.isEmpty()) {
                            fragment.showMessageDialog(fragment.app.getString(R.string.payment_other_error_code, errorCode));
                        } else {
                            // Kept for the type 6 confirmation, which queries with this code and
                            // then clears it.
                            fragment.pendingUniqueCode = resultObject.getString("uniqueCode");
                            boolean needRefresh = false;
                            if (resultObject.has("need_refresh")) {
                                needRefresh = resultObject.getBoolean("need_refresh");
                            }

                            // The flag is stored per settings ID and user ID, for example
                            // need_refresh12_34 for settingsId 12 and settingsUserId 34. It is
                            // written synchronously with commit before the Octopus app is opened.
                            String needRefreshPreferenceKey = "need_refresh" + fragment.paymentSettings.settingsId + "_" + fragment.paymentSettings.settingsUserId;
                            fragment.prefs.edit().putBoolean(needRefreshPreferenceKey, needRefresh).commit();
                            // When a refresh is needed, the same code is also kept as
                            // pendingTopUpCode.
                            if (needRefresh) {
                                fragment.pendingTopUpCode = resultObject.getString("uniqueCode");
                            }

                            // response_data is Base64-encoded JSON holding the payment token
                            String responseData = resultObject.getString("response_data");
                            byte[] debase64rm = Base64.decode(responseData, Base64.DEFAULT);
                            String responseDecode = new String(debase64rm);
                            JSONObject responseDecodeObject = new JSONObject(responseDecode);
                            String token = responseDecodeObject.getString("token");

                            // An empty token launches nothing and leaves the fragment as it was.
                            if (!token.equals("")) {
                                try {
                                    // open the Octopus app, or its store page when it is not installed
                                    if (fragment.isAppInstalled("com.octopuscards.nfc_reader")) {
                                        Uri uri = Uri.parse("octopus://payment?token=" + token);
                                        Intent octopus_payment_intent = new Intent(Intent.ACTION_VIEW, uri);
                                        // Request code 5000 tags the result that the Octopus app
                                        // sends back to this fragment.
                                        fragment.startActivityForResult(octopus_payment_intent, 5000);
                                    } else {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("market://details?id=com.octopuscards.nfc_reader"));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                        // The buttons are re-enabled because the user goes to the
                                        // store page instead of paying.
                                        PaymentOptionsFragment.enableAllButtons(fragment);

                                        fragment.startActivity(intent);
                                    }
                                } catch (IllegalStateException e) {
                                    // Starting an activity from a fragment that is no longer
                                    // attached throws IllegalStateException; here it is only
                                    // logged.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    ViewUtils.showErrorMessage(fragment.app, R.string.payment_not_success, fragment, e);
                }
                break;
            case 6:
                JSONObject response6 = (JSONObject) result;
                PaymentOptionsFragment fragment6 = this.fragment;
                JSONObject paymentResult6 = fragment6.apiClient.decryptResponse(response6);
                paymentResult6.toString();
                try {
                    // get throws when ErrorCode is absent, so that case reaches the catch.
                    // Otherwise a MethodResult Result of 1 queries the saved uniqueCode and clears
                    // it so it is not reused, and any other value shows the failure message.
                    if (paymentResult6.get("ErrorCode") != null) {
                        JSONObject resultObject = paymentResult6.getJSONObject("MethodResult");
                        if ((resultObject.getString("Result")).equals("1")) {
                            fragment6.queryReturnSchoolPayment(fragment6.pendingUniqueCode);
                            fragment6.pendingUniqueCode = null;
                        } else {
                            fragment6.showMessageDialog(fragment6.app.getString(R.string.payment_not_success));
                        }
                    }
                } catch (JSONException e) {
                    ViewUtils.showErrorMessage(fragment6.app, R.string.payment_not_success, fragment6, e);
                }
                break;
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            default:
                response = (JSONObject) result;
                fragment = this.fragment;
                paymentResult = fragment.apiClient.decryptResponse(response);
                paymentResult.toString();
                try {
                    // Same ErrorCode check as type 1. A MethodResult with no errorCode, or with an
                    // empty one, counts as complete and goes to showPaymentComplete.
                    if (paymentResult.get("ErrorCode") instanceof String) {
                        errCode = paymentResult.getString("ErrorCode");
                        PaymentOptionsFragment.showPaymentError(fragment, errCode, false);
                    } else {
                        JSONObject resultObject = paymentResult.getJSONObject("MethodResult");
                        Objects.toString(resultObject);
                        if (resultObject.has("errorCode")) {
                            errCode = resultObject.getString("errorCode");
                            if (!errCode.isEmpty()) {
                                fragment.showMessageDialog(fragment.app.getString(R.string.payment_other_error_code, errCode));
                            } else {
                                PaymentOptionsFragment.showPaymentComplete(fragment, resultObject);
                            }
                        } else {
                            PaymentOptionsFragment.showPaymentComplete(fragment, resultObject);
                        }
                    }
                } catch (JSONException e) {

                    // Missing keys end here with the generic failure message.
                    ViewUtils.showErrorMessage(fragment.app, R.string.payment_not_success, fragment, e);
                }
        }

    }
}
