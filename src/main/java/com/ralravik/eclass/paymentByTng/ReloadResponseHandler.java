package com.ralravik.eclass.paymentByTng;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

import org.json.JSONObject;

/**
 * Reply handler for the records reload. Success only parses the body before calling loadRecords.
 * An error calls listView.h() and shows a long internet_request_error toast.
 */
public final class ReloadResponseHandler implements
        V2.j_2, V2.i_2 {
    public final EPaymentRecordFragment fragment;

    public ReloadResponseHandler(EPaymentRecordFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressWarnings("unused")
    @Override
    public void t(Object o) {
        JSONObject responseJSON = fragment.requestHelper.parseResponse((JSONObject) o);
        responseJSON.toString();
        String logTag = MyApplication.logTag;
        // Runs for every successful reply, whatever its ReturnResult.
        fragment.loadRecords();
    }

    @SuppressWarnings("unused")
    @Override
    public void x(VolleyError error) {
        error.toString();
        String logTag = MyApplication.logTag;
        EPaymentRecordFragment fragment = this.fragment;
        fragment.listView.h();
        Context context = fragment.application;
        Toast.makeText(context, context.getString(R.string.internet_request_error), Toast.LENGTH_LONG).show();
    }
}
