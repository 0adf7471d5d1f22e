/*
 * Handles the Volley reply to a leave application from ApplyLeaveFragment. A decrypted
 * ReturnResult of "Y" closes the form by pressing back; anything else, including a parse error or
 * a network error, shows ApplyResultDialog instead.
 */
package com.ralravik.eclass.eschoolbus;

import com.android.volley.Response;
import app.background.ApplyResultDialog;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;


public final class ReturnResultCallback implements Response.Listener, Response.ErrorListener {

    public final ApplyLeaveFragment fragment;

    public ReturnResultCallback(ApplyLeaveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Object response) {
        JSONObject response2 = (JSONObject) response;
        ApplyLeaveFragment applyLeaveFragment = fragment;
        // ReturnResult is read from the decrypted object, not from the raw reply.
        JSONObject jSONObject = applyLeaveFragment.requestSigner.decryptResponse(response2);
        response2.toString();
        try {
            // Any value other than "Y" shows the result dialog and keeps the user on the form.
            if (jSONObject.getString("ReturnResult").equals("Y")) {
                applyLeaveFragment.getActivity().onBackPressed();
            } else {
                new ApplyResultDialog().show(applyLeaveFragment.getActivity().getSupportFragmentManager(), null);
            }
        } catch (JSONException e) {
            new ApplyResultDialog().show(applyLeaveFragment.getActivity().getSupportFragmentManager(), null);
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Any network or server error shows the same dialog, so the user stays on the form.
        error.toString();
        new ApplyResultDialog().show(fragment.getActivity().getSupportFragmentManager(), null);
    }
}
