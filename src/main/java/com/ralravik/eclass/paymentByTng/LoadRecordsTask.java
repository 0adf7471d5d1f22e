/*
 * Runs one database step for an EPaymentRecordFragment in the background. In the reload mode it
 * also refreshes that fragment's list on the main thread afterwards. Every step reaches the
 * fragment through owner.fragment and writes through its settingsHelper, keyed by studentId.
 * RecordsRefreshCallback starts mode 0 when a reply has no outstanding items, mode 1 when it has
 * transactions, and mode 2 when it has none.
 */
package com.ralravik.eclass.paymentByTng;

import app.background.RecordListAdapter;

import android.os.AsyncTask;

public final class LoadRecordsTask extends AsyncTask {
    // 0: clear payments, 1: reload transactions, otherwise: clear transactions
    public final int mode;
    public final RecordsRefreshCallback owner;

    public LoadRecordsTask(RecordsRefreshCallback owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        EPaymentRecordFragment fragment;
        switch (mode) {
            case 0:
                fragment = owner.fragment;
                fragment.settingsHelper.deletePayments(fragment.studentId);
                break;
            case 1: {
                RecordsRefreshCallback owner = this.owner;
                fragment = owner.fragment;
                // The student's old rows are deleted before paymentItems are written, so the
                // stored transactions match the latest reply.
                fragment.settingsHelper.deleteTransactions(fragment.studentId);
                fragment = owner.fragment;
                fragment.settingsHelper.replaceTransactions(fragment.paymentItems);
                break;
            }
            default:
                fragment = owner.fragment;
                fragment.settingsHelper.deleteTransactions(fragment.studentId);
                break;
        }
        return null;
    }

    @Override
    public void onPostExecute(Object o) {
        switch (mode) {
            case 1: {
                super.onPostExecute((String) o);
                RecordsRefreshCallback owner = this.owner;
                owner.fragment.records.clear();
                EPaymentRecordFragment theFragment = owner.fragment;
                // The list is rebuilt from the database rather than from paymentItems, so it shows
                // what mode 1 has just stored.
                theFragment.records.addAll(theFragment.settingsHelper.getTransactionRecords(theFragment.studentId));
                theFragment.adapter.notifyDataSetChanged();
                RecordListAdapter adapter = theFragment.adapter;
                // allItems gets a copy of records after the adapter is notified, so both lists end
                // up holding the same transactions.
                adapter.allItems
                        .clear();
                adapter.allItems.addAll(theFragment.records);
                // Only mode 1 updates the balance text, using the Balance string that
                // RecordsRefreshCallback stored in language.
                EPaymentFragment.balanceView.setText("$" + theFragment.language);
                EPaymentRecordFragment.updateFooter(theFragment);
                break;
            }
            default:
                super.onPostExecute(o);
                break;
        }
    }
}
