/*
 * Background task that writes the fragment's fee items or paid items to its settings store off the
 * UI thread. For type 0 it then rebuilds the to-pay list on the UI thread. Type 0 replaces stored
 * payments; every other type replaces stored transactions.
 */
package com.ralravik.eclass.paymentByTng;

import app.background.RecordListAdapter;

import android.os.AsyncTask;

import com.ralravik.eclass.R;

public final class TngLoadTask extends AsyncTask {
	public final int type;
	public final PaymentResponseHandler host;

	public TngLoadTask(PaymentResponseHandler host, int type) {
		this.type = type;
		this.host = host;
	}

	@Override
	public final Object doInBackground(Object[] arg0) {
		String[] args = (String[]) arg0;
		switch (type){
			case 0:
				host.owner.settings.replacePayments(host.owner.feeItems);
				break;
			default:
				host.owner.settings.replaceTransactions(host.owner.paidItems);
				break;
		}
		// The result is always null, so onPostExecute receives null.
		return null;
	}

	@Override
	public void onPostExecute(Object arg0) {
		switch (type){
			case 0:
				super.onPostExecute((String) arg0);
				PaymentResponseHandler tngTaskHost = host;
				// payItems is refilled from the stored outstanding payments for studentId before
				// it is copied into the adapter's allItems, so both lists end with the same
				// entries.
				tngTaskHost.owner.payItems.clear();
				ToPayFragment toPayFragment = tngTaskHost.owner;
				toPayFragment.payItems.addAll(toPayFragment.settings.getOutstandingPayments(toPayFragment.studentId));
				toPayFragment.listAdapter.notifyDataSetChanged();
				
				RecordListAdapter adapter = toPayFragment.listAdapter;

				adapter.allItems.clear();
				adapter.allItems.addAll(toPayFragment.payItems);

				String total = ToPayFragment.getTotalAmount(toPayFragment);
				toPayFragment.totalText.setText(toPayFragment.app.getResources().getString(R.string.epayment_total)
						+ "    $" + total);
				EPaymentFragment.balanceView.setText("$" + toPayFragment.pendingUrl);
			    ToPayFragment.updateCounter(toPayFragment);
			    ToPayFragment.updateEmptyFooter(toPayFragment);
			    break;
			default:
				super.onPostExecute(arg0);
				break;
		}
	}
}
