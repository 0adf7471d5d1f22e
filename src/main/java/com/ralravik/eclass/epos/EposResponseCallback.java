/*
 * Handles the Volley result of a payment request made by EPOSFragment, with mode choosing how a
 * successful reply is read. Every error, whatever the mode, ends in the same
 * payment-not-successful message. A successful reply is first decrypted through the fragment's
 * request helper. It is then checked for a string ErrorCode and for a non-empty MethodResult
 * errorCode before its Base64 response_data is parsed. Mode 2 passes the payload to a QR code or
 * in-app payment flow, and every other mode opens an external payment app by deep link.
 */
package com.ralravik.eclass.epos;

import com.android.volley.Response;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.android.volley.VolleyError;
import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The callback reads the fragment's app, requestHelper, preferences and student fields directly,
 * so those must be set by the time Volley calls back.
 */
public final class EposResponseCallback implements Response.ErrorListener, Response.Listener {

    public final int mode;
    public final EPOSFragment fragment;

    public EposResponseCallback(EPOSFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        EPOSFragment ePOSFragment = fragment;
        // All branches are identical, so the mode has no effect on errors; each one shows the
        // generic failure text from the app's string resources.
        switch (mode) {
            case 0:
                ePOSFragment.showMessage(ePOSFragment.app.getString(R.string.payment_not_success));
                error.toString();
                break;
            case 1:
                ePOSFragment.showMessage(ePOSFragment.app.getString(R.string.payment_not_success));
                error.toString();
                break;
            case 3:
                ePOSFragment.showMessage(ePOSFragment.app.getString(R.string.payment_not_success));
                error.toString();
                break;
            default:
                ePOSFragment.showMessage(ePOSFragment.app.getString(R.string.payment_not_success));
                error.toString();
                break;
        }
        String string = MyApplication.logTag;
    }

    @Override
    public void onResponse(Object response) {
        boolean z = false;
        EPOSFragment ePOSFragment = this.fragment;
        // Only mode 2 reads a QR or in-app payment payload; modes 0, 1 and any other value fall to
        // the deep-link flow under default.
        switch (mode) {
            case 2:
                JSONObject jSONObject9 = (JSONObject) response;
                JSONObject jSONObject10 = ePOSFragment.requestHelper.decryptResponse(jSONObject9);
                jSONObject10.toString();
                String string18 = MyApplication.logTag;
                try {
                    // get throws when ErrorCode is absent, which lands in the catch below; a
                    // String value is passed on as a server error code, while any other type means
                    // the call went through.
                    if (jSONObject10.get("ErrorCode") instanceof String) {
                        EPOSFragment.handleErrorCode(ePOSFragment, jSONObject10.getString("ErrorCode"), false);
                    } else {
                        JSONObject jSONObject11 = jSONObject10.getJSONObject("MethodResult");
                        String string19 = jSONObject11.getString("errorCode");
                        // An empty errorCode marks success; a value such as "E12" is shown
                        // formatted into the other-error message instead.
                        if (!string19.isEmpty()) {
                            ePOSFragment.showMessage(ePOSFragment.app.getString(R.string.payment_other_error_code, string19));
                        } else {
                            // need_refresh is optional and defaults to false, so a reply without
                            // it clears any flag stored earlier for this student.
                            if (jSONObject11.has("need_refresh")) {
                                z = jSONObject11.getBoolean("need_refresh");
                            }
                            boolean z4 = z;
                            // The flag is kept per student and school: student id 12 at school
                            // "ABC" writes the key need_refresh12_ABC, and commit writes it
                            // synchronously before the payment starts.
                            ePOSFragment.preferences.edit().putBoolean("need_refresh" + ePOSFragment.student.id + "_" + ePOSFragment.student.schoolCode, z4).commit();
                            if (z4) {
                                jSONObject11.getString("uniqueCode");
                            }
                            String string20 = jSONObject11.getString("response_data");
                            // response_data is Base64 (default flags) wrapping a JSON object; text
                            // that is not valid JSON throws JSONException and shows the generic
                            // failure.
                            String str3 = new String(Base64.decode(string20, 0));
                            JSONObject jSONObject12 = new JSONObject(str3);
                            boolean z5 = jSONObject12.has("is_bocbill") ? jSONObject12.getBoolean("is_bocbill") : false;
                            boolean z6 = jSONObject12.has("is_icbc") ? jSONObject12.getBoolean("is_icbc") : false;
                            // If either is_bocbill or is_icbc is true, the QR flow is chosen and
                            // only qrCodeUrl is needed; a missing flag counts as false.
                            if (z5 || z6) {
                                String string21 = jSONObject12.getString("qrCodeUrl");
                                EPOSFragment.showQrCodePayment(ePOSFragment, string21);
                            } else {
                                // The in-app payment needs all seven fields; if any is missing,
                                // getString throws and the generic failure is shown instead.
                                String string22 = jSONObject12.getString("AppID");
                                String string23 = jSONObject12.getString("MchID");
                                String string24 = jSONObject12.getString("Package");
                                String string25 = jSONObject12.getString("PrepayID");
                                String string26 = jSONObject12.getString("NonceStr");
                                String string27 = jSONObject12.getString("TimeStamp");
                                String string28 = jSONObject12.getString("Signature");
                                EPOSFragment.startAppPayment(ePOSFragment, string22, string23, string24, string25, string26, string27, string28);
                            }
                        }
                    }
                    break;
                } catch (JSONException e4) {
                    ePOSFragment.showMessage(ePOSFragment.app.getString(R.string.payment_not_success));
                    e4.printStackTrace();
                    break;
                }
            // Reached for every mode except 2; the reply must carry uniquetoken, ref_no and mid
            // inside its decoded response_data.
            default:
                JSONObject jSONObject5 = (JSONObject) response;
                JSONObject jSONObject6 = ePOSFragment.requestHelper.decryptResponse(jSONObject5);
                jSONObject6.toString();
                String string12 = MyApplication.logTag;
                try {
                    if (jSONObject6.get("ErrorCode") instanceof String) {
                        EPOSFragment.handleErrorCode(ePOSFragment, jSONObject6.getString("ErrorCode"), false);
                    } else {
                        JSONObject jSONObject7 = jSONObject6.getJSONObject("MethodResult");
                        String string13 = jSONObject7.getString("errorCode");
                        if (!string13.isEmpty()) {
                            ePOSFragment.showMessage(ePOSFragment.app.getString(R.string.payment_other_error_code, string13));
                        } else {
                            String string14 = jSONObject7.getString("response_data");
                            String str2 = new String(Base64.decode(string14, 0));
                            JSONObject jSONObject8 = new JSONObject(str2);
                            String string15 = jSONObject8.getString("uniquetoken");
                            String string16 = jSONObject8.getString("ref_no");
                            String string17 = jSONObject8.getString("mid");
                            // If any of the three values is empty, the reply is dropped with no
                            // message to the user.
                            if (!string15.equals("") && !string16.equals("") && !string17.equals("")) {
                                try {
                                    // paymentInProgress is set just before the hand-off, and the
                                    // launched activity's result comes back with request code
                                    // 2000.
                                    if (ePOSFragment.isAppInstalled("com.pps.app") || ePOSFragment.isAppInstalled("com.pps.app.uat")) {
                                        ePOSFragment.paymentInProgress = true;
                                        Uri parse = Uri.parse("ppsmobilehk://payment/request?uniquetoken=" + string15 + "&merchantid=" + string17 + "&referenceno=" + string16 + "&callbackurl=merchantmobilehk://pps/epos/callback");
                                        ePOSFragment.startActivityForResult(new Intent("android.intent.action.VIEW", parse), 2000);
                                    } else {
                                        // When neither package is installed, the store page for
                                        // the app is opened instead and no payment is started.
                                        Intent intent = new Intent("android.intent.action.VIEW");
                                        intent.setData(Uri.parse("market://details?id=com.pps.app"));
                                        // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK.
                                        intent.setFlags(268435456);
                                        ePOSFragment.startActivity(intent);
                                    }
                                } catch (IllegalStateException e2) {
                                    e2.printStackTrace();
                                }
                            }
                        }
                    }
                    break;
                } catch (JSONException e3) {
                    ePOSFragment.showMessage(ePOSFragment.app.getString(R.string.payment_not_success));
                    e3.printStackTrace();
                    break;
                }
        }
    }
}
