/*
 * Receives Volley results for EPOS payment requests on behalf of one EPOSFragment, with mode
 * choosing what a success does. Every response is first decrypted by the fragment's requestHelper.
 * Outside mode 0, a string ErrorCode at the top level goes to EPOSFragment.handleErrorCode, and a
 * non-empty MethodResult errorCode is shown as a message. Mode 0 reloads the records on a Result
 * of 1. Mode 3 opens the Octopus app with a token, and any other mode opens the TNG app with a QR
 * code, each falling back to the Play Store listing when the app is missing. Network errors show
 * the same payment_not_success message in every mode.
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

/** Handles payment confirmation and Octopus / TNG token responses for the EPOS screen. */
public final class OctopusTngResponseHandler implements Response.Listener, Response.ErrorListener {
    /**
     * Modes 0 and 3 have their own response handling, and every other value is treated as TNG.
     * Error handling ignores it.
     */
    public final int mode;
    public final EPOSFragment fragment;

    public OctopusTngResponseHandler(EPOSFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Object obj) {
        boolean needRefresh = false;
        EPOSFragment fragment = this.fragment;
        switch (mode) {
            case 0: {
                JSONObject result = fragment.requestHelper.decryptResponse((JSONObject) obj);
                result.toString();
                String logTag = MyApplication.logTag;
                try {
                    // Mode 0 is silent on failure: a top-level ErrorCode string, a non-empty
                    // errorCode or a Result other than "1" all return without a message.
                    // JSONObject.get throws JSONException when ErrorCode is absent, which lands in
                    // the catch below.
                    if (!(result.get("ErrorCode") instanceof String)) {
                        JSONObject methodResult = result.getJSONObject("MethodResult");
                        String errorCode = methodResult.getString("errorCode");
                        // A null or empty errorCode together with Result exactly "1" is the only
                        // case that reloads the records.
                        if ((errorCode == null || errorCode.isEmpty()) && methodResult.getString("Result").equals("1")) {
                            fragment.refreshRecords();
                            return;
                        }
                        return;
                    }
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            }
            case 3: {
                JSONObject result = fragment.requestHelper.decryptResponse((JSONObject) obj);
                result.toString();
                String logTag = MyApplication.logTag;
                try {
                    if (result.get("ErrorCode") instanceof String) {
                        EPOSFragment.handleErrorCode(fragment, result.getString("ErrorCode"), false);
                        return;
                    }
                    JSONObject methodResult = result.getJSONObject("MethodResult");
                    String errorCode = methodResult.getString("errorCode");
                    // Here errorCode is required. A MethodResult without it throws JSONException,
                    // which shows payment_not_success.
                    if (!errorCode.isEmpty()) {
                        fragment.showMessage(fragment.app.getString(R.string.payment_other_error_code, errorCode));
                        return;
                    }
                    // The token is carried as Base64-encoded JSON
                    String responseData = methodResult.getString("response_data");
                    // Flag 0 is Base64.DEFAULT, and the decoded bytes are read with the platform
                    // default charset.
                    String decoded = new String(Base64.decode(responseData, 0));
                    String token = new JSONObject(decoded).getString("token");
                    // An empty token ends handling with no message and no app launch.
                    if (token.equals("")) {
                        return;
                    }
                    try {
                        // The Octopus app is opened with request code 5000, so its result comes
                        // back through the fragment's activity-result handling.
                        if (fragment.isAppInstalled("com.octopuscards.nfc_reader")) {
                            StringBuilder uriBuilder = new StringBuilder("octopus://payment?token=");
                            uriBuilder.append(token);
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uriBuilder.toString()));
                            fragment.startActivityForResult(intent, 5000);
                            return;
                        }
                        Intent storeIntent = new Intent("android.intent.action.VIEW");
                        storeIntent.setData(Uri.parse("market://details?id=com.octopuscards.nfc_reader"));
                        // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK.
                        storeIntent.setFlags(268435456);
                        fragment.startActivity(storeIntent);
                        return;
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        return;
                    }
                } catch (JSONException e) {
                    fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
                    e.printStackTrace();
                    return;
                }
            }
            default: {
                JSONObject result = fragment.requestHelper.decryptResponse((JSONObject) obj);
                result.toString();
                String logTag = MyApplication.logTag;
                try {
                    if (result.get("ErrorCode") instanceof String) {
                        EPOSFragment.handleErrorCode(fragment, result.getString("ErrorCode"), false);
                        return;
                    }
                    JSONObject methodResult = result.getJSONObject("MethodResult");
                    // Unlike mode 3, a missing errorCode counts as empty here.
                    String errorCode = methodResult.has("errorCode") ? methodResult.getString("errorCode") : "";
                    if (!errorCode.isEmpty()) {
                        fragment.showMessage(fragment.app.getString(R.string.payment_other_error_code, errorCode));
                        return;
                    }
                    try {
                        if (methodResult.has("need_refresh")) {
                            needRefresh = methodResult.getBoolean("need_refresh");
                        }
                        EPOSFragment eposFragment = fragment;
                        // The flag is stored before qrCode is read, so it stays written even when
                        // the QR code is empty or missing.
                        eposFragment.preferences.edit().putBoolean("need_refresh" + eposFragment.student.id + "_" + eposFragment.student.schoolCode, needRefresh).commit();
                        if (needRefresh) {
                            methodResult.getString("uniqueCode");
                        }
                        String qrCode = methodResult.getString("qrCode");
                        if (qrCode.equals("")) {
                            return;
                        }
                        // qrCode is placed into the query without encoding, and the app's own
                        // callback link is passed along with it.
                        Uri parse = Uri.parse("tngmember://scanToPay?qrCode=" + qrCode + "&merchantCallback=eClassParentApp://tng/epos/callback");
                        if (fragment.isAppInstalled("com.sinodynamic.tng.consumer")) {
                            // tngPaymentStarted is set before the TNG app is launched with request
                            // code 3000. The store fallback leaves it unchanged.
                            fragment.tngPaymentStarted = true;
                            fragment.startActivityForResult(new Intent("android.intent.action.VIEW", parse), 3000);
                            return;
                        }
                        Intent storeIntent = new Intent("android.intent.action.VIEW");
                        storeIntent.setData(Uri.parse("market://details?id=com.sinodynamic.tng.consumer"));
                        storeIntent.setFlags(268435456);
                        fragment.startActivity(storeIntent);
                        return;
                    } catch (JSONException e) {
                        fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
                        e.printStackTrace();
                        return;
                    }
                } catch (JSONException e) {
                    fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        EPOSFragment fragment = this.fragment;
        switch (mode) {
            case 1: {
                fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
                volleyError.toString();
                String logTag = MyApplication.logTag;
                return;
            }
            case 2: {
                fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
                volleyError.toString();
                String logTag = MyApplication.logTag;
                return;
            }
            default: {
                fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
                volleyError.toString();
                String logTag = MyApplication.logTag;
                return;
            }
        }
    }
}
