/*
 * Serves EPaymentRecordFragment both as its pull-to-refresh listener and as the Volley listener
 * for its records request. A pull stamps the refresh header with the current time and asks the
 * fragment to refresh. The reply then sets the balance, the parsed outstanding items and the
 * transactions on the fragment, and hands the database work to SyncTask and LoadRecordsTask.
 * LoadRecordsTask reads the fragment back through the public fragment field.
 */
package com.ralravik.eclass.paymentByTng;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.android.volley.Response;
import app.background.RecordListAdapter;
import app.dispatch4.JsonModelParser;
import app.background.SyncTask;

import android.widget.ListView;

import com.ralravik.eclass.includes.MyApplication;

import java.sql.Timestamp;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model2.AppUtils;

public final class RecordsRefreshCallback implements
        PullToRefreshBase.OnRefreshListener, Response.Listener {
    public final EPaymentRecordFragment fragment;

    public RecordsRefreshCallback(EPaymentRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // The label shows the moment of the pull, formatted by AppUtils.formatChatDate with the
        // fragment's application context and both flags true.
        final Timestamp currentTimestamp = new Timestamp(new Date().getTime());
        final EPaymentRecordFragment recFragment = fragment;
        final String refreshString = AppUtils.formatChatDate(currentTimestamp, recFragment.application, true, true);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(refreshString);
        recFragment.refreshIfNeeded();
    }

    @SuppressWarnings("unused")
    @Override
    public void onResponse(Object o) {
        final EPaymentRecordFragment owner = this.fragment;
        JSONObject responseJSON = owner.requestHelper.decryptResponse((JSONObject) o);
        responseJSON.toString();
        String logTag = MyApplication.logTag;
        try {
            // Any ReturnResult other than "Y" changes nothing; listView.onRefreshComplete() is called either way.
            if (responseJSON.getString("ReturnResult").equals("Y")) {
                // language holds the Balance string; LoadRecordsTask mode 1 later shows it as "$"
                // followed by this text.
                owner.language = responseJSON.getJSONObject("Result")
                        .getString("Balance");
                // The balance is kept per student, as PaymentResponseHandler keeps it.
                EPaymentFragment.prefs.edit().putString("EPaymentBalance" + owner.studentId, owner.language).commit();
                JSONArray parsedJsonDataForOutstanding = responseJSON
                        .getJSONObject("Result").getJSONArray(
                                "OutstandingPaymentItems");
                JSONArray parsedJsonDataForTransaction = responseJSON
                        .getJSONObject("Result").getJSONArray(
                                "TransactionRecords");
                owner.items = JsonModelParser.parseOutstandingPayments(owner.studentId, parsedJsonDataForOutstanding);
                owner.paymentItems = JsonModelParser.parseTransactions(owner.studentId, parsedJsonDataForTransaction);
                // Outstanding items go to SyncTask. When there are none, mode 0 deletes the
                // student's stored payments, so earlier items do not remain.
                if (owner.items.size() > 0) {
                    new SyncTask(this).execute(new String[0]);
                } else {
                    new LoadRecordsTask(this, 0).execute(new String[0]);
                }

                // Mode 1 replaces the stored transactions and reloads the list. When there are no
                // transactions, the list is emptied at once on the main thread, the empty footer
                // is added if only one footer exists, and mode 2 deletes the stored transactions.
                if (owner.paymentItems.size() > 0) {
                    new LoadRecordsTask(this, 1).execute(new String[0]);
                } else {
                    owner.records.clear();
                    owner.adapter.notifyDataSetChanged();
                    RecordListAdapter adapter = owner.adapter;
                    adapter.allItems
                            .clear();
                    adapter.allItems.addAll(owner.records);
                    ListView theListView = (ListView) owner.listView.getRefreshableView();
                    if (theListView.getFooterViewsCount() == 1) {
                        theListView.addFooterView(owner.emptyFooter, null,
                                false);
                    }
                    new LoadRecordsTask(this, 2).execute(new String[0]);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        owner.listView.onRefreshComplete();
    }
}
