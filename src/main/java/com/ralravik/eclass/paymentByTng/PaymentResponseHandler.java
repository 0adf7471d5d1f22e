/*
 * Handles Volley replies for ToPayFragment's requests. With taskType 0, a successful reply is
 * decrypted and split into balance, outstanding items and transactions. The balance goes to
 * owner.pendingUrl and the preferences, the student's stored payments and transactions are
 * deleted, and a TngLoadTask starts for each list that is not empty. Any other taskType, and any
 * network error, makes the fragment call loadToPayList again with the same performRecordClick
 * flag. After a successful taskType 0 reply, performRecordClick switches the host to the records
 * tab.
 */
package com.ralravik.eclass.paymentByTng;

import com.android.volley.Response;
import app.background.RecordListAdapter;
import app.dispatch4.JsonModelParser;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralravik.eclass.includes.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentResponseHandler implements
        Response.Listener, Response.ErrorListener {
    public final int taskType;
    public final ToPayFragment owner;
    public final boolean performRecordClick;

    public PaymentResponseHandler(ToPayFragment owner, boolean performRecordClick, int taskType) {
        this.taskType = taskType;
        this.owner = owner;
        this.performRecordClick = performRecordClick;
    }

    @SuppressWarnings("unused")
    @Override
    public void onResponse(Object o) {
        final boolean performRecordClick = this.performRecordClick;
        final ToPayFragment owner = this.owner;
        switch (taskType) {
            case 0: {
                JSONObject responseJSON = owner.jsonParser.decryptResponse((JSONObject) o);
                responseJSON.toString();
                String logTag = MyApplication.logTag;
                try {
                    // Only ReturnResult "Y" changes anything; other values go straight to the
                    // refresh completion after the try.
                    if (responseJSON.getString("ReturnResult").equals("Y")) {
                        owner.pendingUrl = responseJSON.getJSONObject("Result").getString("Balance");
                        // For example, studentId 42 stores the balance under EPaymentBalance42.
                        // EPaymentFragment.prefs must already be set by an EPaymentFragment's
                        // onCreate.
                        EPaymentFragment.prefs.edit().putString("EPaymentBalance" + owner.studentId, owner.pendingUrl).commit();
                        JSONArray parsedJsonDataForOutstanding = responseJSON.getJSONObject("Result")
                                .getJSONArray("OutstandingPaymentItems");
                        JSONArray parsedJsonDataForTransaction = responseJSON.getJSONObject("Result")
                                .getJSONArray("TransactionRecords");
                        owner.feeItems = JsonModelParser.parseOutstandingPayments(owner.studentId, parsedJsonDataForOutstanding);
                        owner.paidItems = JsonModelParser.parseTransactions(owner.studentId, parsedJsonDataForTransaction);
                        // Stored payments are cleared on the main thread before any load task
                        // starts, so a reply with no outstanding items leaves none stored.
                        owner.settings.deletePayments(owner.studentId);
                        if (owner.feeItems.size() > 0) {
                            new TngLoadTask(this, 0).execute(new String[0]);
                        } else {
                            final ListView theListView = (ListView) owner.listView.getRefreshableView();
                            // The empty footer is added only while exactly one footer is present,
                            // so repeated empty refreshes do not stack it. Then the badge is
                            // hidden and both the visible list and the adapter's allItems copy are
                            // emptied.
                            if (theListView.getFooterViewsCount() == 1) {
                                theListView.addFooterView(owner.emptyFooter, null, false);
                            }
                            final TextView counterView = EPaymentFragment.counterView;
                            counterView.setVisibility(View.INVISIBLE);
                            owner.payItems.clear();
                            owner.listAdapter.notifyDataSetChanged();
                            RecordListAdapter adapter = owner.listAdapter;
                            adapter.allItems
                                    .clear();
                            adapter.allItems.addAll(owner.payItems);
                        }
                        owner.settings.deleteTransactions(owner.studentId);
                        if (owner.paidItems.size() > 0) {
                            new TngLoadTask(this, 1).execute(new String[0]);
                        }
                        owner.listView.onRefreshComplete();
                        if (performRecordClick) {
                            // switch to the record page
                            final Button bm = EPaymentFragment.recordButton;
                            // performClick goes through EPaymentFragment.onClick, so the records
                            // tab is coloured, created if needed and swapped in just as a real tap
                            // would do.
                            bm.performClick();
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // Reached on the success path, the non-Y path and the JSONException path, so in
                // each of them the pull-to-refresh ends.
                owner.listView.onRefreshComplete();
                break;
            }
            default:
                owner.jsonParser.decryptResponse((JSONObject) o).toString();
                String logTag = MyApplication.logTag;
                // Task types other than 0 ignore the reply's content and reload the to-pay list.
                owner.loadToPayList(performRecordClick);
        }
    }

    @SuppressWarnings("unused")
    @Override
    public void onErrorResponse(VolleyError error) {
        error.toString();
        String logTag = MyApplication.logTag;
        // Errors take the same path as task types other than 0, so a failed request still reloads
        // the list.
        owner.loadToPayList(performRecordClick);
    }
}
