/*
 * Drives pull-to-refresh for the To Pay list. onRefresh sets the last-updated label and asks the
 * fragment to refresh, and onResponse handles the server reply. A successful reply stores the
 * balance and any PPS barcode in EPaymentFragment's shared preferences, parses outstanding
 * payments and transaction records, clears their local copies, and starts an EPaymentTask for each
 * non-empty list. The success, failure and JSON-error branches all stop the refresh indicator.
 */
package app.epayment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.android.volley.Response;
import app.model2.AppUtils;

import android.view.View;
import android.widget.ListView;

import com.ralravik.eclass.includes.MyApplication;

import java.sql.Timestamp;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReloadRefreshListener
					implements PullToRefreshBase.OnRefreshListener,
								Response.Listener {

	public final ToPayFragment fragment;

	public ReloadRefreshListener(ToPayFragment owner) {
		fragment = owner;
	}


	@Override
	public void onRefresh(PullToRefreshBase view) {

		// The label shows the time of the pull, formatted by AppUtils, before fragment.refreshData
		// runs.
		Timestamp timestamp = new Timestamp((new Date()).getTime());
		String timestampStr = AppUtils.formatChatDate(timestamp, fragment.app,
				true, true);
		view.getLoadingLayoutProxy().setLastUpdatedLabel(timestampStr);

		fragment.refreshData();

	}

	@Override
	public void onResponse(Object object) {

		JSONObject response = (JSONObject) object;
		JSONObject jsonResponseObj = fragment.db.decryptResponse(response);
		jsonResponseObj.toString();
		String logTag = MyApplication.logTag;

		try {
			// A ReturnResult other than "Y" updates no data, but the refresh indicator is still
			// stopped for it.
			if (jsonResponseObj.getString("ReturnResult").equals("Y")) {
				fragment.balance = jsonResponseObj.getJSONObject("Result").getString(
						"Balance"); 
				if (fragment.balance != null) {
					// EPaymentFragment.prefs is static and set in that fragment's onCreate, which
					// must already have run.
					EPaymentFragment.prefs
							.edit()
							.putString("EPaymentBalance" + fragment.studentId,
									fragment.balance).commit();
				}
				if (jsonResponseObj.getJSONObject("Result").has("PPSBarcode")) {
					String ppsBarcode = jsonResponseObj.getJSONObject("Result")
							.getString("PPSBarcode");
					// While EPaymentFragment is resumed, this write reaches its
					// PrefChangeListener, which updates the PPS menu item.
					EPaymentFragment.prefs
							.edit()
							.putString("EPaymentPPSBarcode" + fragment.studentId,
									ppsBarcode).commit();
				}
				// Both arrays are required. If either is missing, JSONException skips everything
				// below, and the catch stops the refresh indicator.
				JSONArray jsonPaymentList = jsonResponseObj.getJSONObject(
						"Result").getJSONArray("OutstandingPaymentItems");
				JSONArray jsonRecordList = jsonResponseObj.getJSONObject(
						"Result").getJSONArray("TransactionRecords");
				fragment.pendingItems = fragment.dataParser.parseOutstandingPayments(fragment.studentId,
						jsonPaymentList);
				fragment.recordItems = fragment.dataParser.parseTransactions(fragment.studentId,
						jsonRecordList);

				// The locally stored outstanding payments are deleted before the new list is
				// handled, so an empty server list leaves none behind.
				fragment.mailStore.deletePayments(fragment.studentId);

				if (fragment.pendingItems.size() > 0) {
					EPaymentTask task = new EPaymentTask(this, 0);
					task.execute();

				} else {
					// The empty view is added only while exactly one footer is present, so
					// repeated empty refreshes add it only once.
					if (((ListView) fragment.listView.getRefreshableView()).getFooterViewsCount() == 1) {
						((ListView) fragment.listView.getRefreshableView()).addFooterView(
								fragment.emptyView, null, false);
					}

					EPaymentFragment.counterText.setVisibility(View.INVISIBLE);

					fragment.paymentItems.clear();
					fragment.adapter.notifyDataSetChanged();
				}

				fragment.mailStore.deleteTransactions(fragment.studentId);

				// handle records
				if (fragment.recordItems.size() > 0) {

					// The stored transaction records were cleared above as well, and an empty
					// record list starts no task.
					EPaymentTask task = new EPaymentTask(this, 1);
					task.execute();
				}
				fragment.listView.onRefreshComplete();

			} else {
				fragment.listView.onRefreshComplete();
			}
		} catch (JSONException e) {

			e.printStackTrace();
			fragment.listView.onRefreshComplete();
		}
	}

}
