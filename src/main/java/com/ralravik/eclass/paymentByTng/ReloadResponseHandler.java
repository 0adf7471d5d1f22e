/*
 * Keeps one EPaymentRecordFragment and works only through its requestHelper, listView, application
 * and loadRecords members.
 */
package com.ralravik.eclass.paymentByTng;

import com.android.volley.Response;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

import org.json.JSONObject;

/**
 * Reply handler for the records reload. Success only parses the body before calling loadRecords.
 * An error calls listView.onRefreshComplete() and shows a long internet_request_error toast.
 */
public final class ReloadResponseHandler implements
        Response.Listener, Response.ErrorListener {
    public final EPaymentRecordFragment fragment;

    public ReloadResponseHandler(EPaymentRecordFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressWarnings("unused")
    @Override
    public void onResponse(Object o) {
        JSONObject responseJSON = fragment.requestHelper.decryptResponse((JSONObject) o);
        responseJSON.toString();
        String logTag = MyApplication.logTag;
        // ReturnResult is not checked, so loadRecords runs after any reply that decrypts.
        fragment.loadRecords();
    }

    @SuppressWarnings("unused")
    @Override
    public void onErrorResponse(VolleyError error) {
        error.toString();
        String logTag = MyApplication.logTag;
        EPaymentRecordFragment fragment = this.fragment;
        // The failure path never calls loadRecords, so the list keeps what it showed before the
        // refresh.
        fragment.listView.onRefreshComplete();
        Context context = fragment.application;
        Toast.makeText(context, context.getString(R.string.internet_request_error), Toast.LENGTH_LONG).show();
    }
}
