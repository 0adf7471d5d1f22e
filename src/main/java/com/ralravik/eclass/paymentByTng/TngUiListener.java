/*
 * Serves the to-pay screen as its pull-to-refresh listener and as the Volley listener for payment
 * requests chosen by type. A refresh stamps the current time on the header and asks the fragment
 * to refresh payment status. Successful replies store the refresh flag, then type 3 goes to
 * handleFpsPayment and other types pass paymentUrl to the fragment. On failure, types 0, 1 and 5
 * show the payment message; the rest end the refresh and toast a request error.
 */
package com.ralravik.eclass.paymentByTng;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.android.volley.Response;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralravik.eclass.R;

import java.sql.Timestamp;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.model2.AppUtils;

public final class TngUiListener implements Response.ErrorListener, PullToRefreshBase.OnRefreshListener, Response.Listener {
	public final int type;
	public final ToPayFragment fragment;

	public TngUiListener(ToPayFragment f, int type) {
		this.type = type;
		this.fragment = f;
	}

	@Override
	public void onRefresh(final PullToRefreshBase view) {
		Timestamp currTime = new Timestamp(new Date().getTime());
		String dateLabel = AppUtils.formatChatDate(currTime, fragment.app, true, true);

		// The label is set before refreshPaymentStatus(false) is called, so the header shows when
		// the refresh began.
		view.getLoadingLayoutProxy().setLastUpdatedLabel(dateLabel);
		fragment.refreshPaymentStatus(false);
	}

	@Override
	public void onResponse(Object response) {
		switch (type) {
			case 3:
				JSONObject r = fragment.jsonParser.decryptResponse((JSONObject) response);
				r.toString();
				try {
					// Errors are checked in two layers. First a string ErrorCode on the reply,
					// then a non-empty errorCode inside MethodResult, which must be present or
					// getString throws.
					if (r.get("ErrorCode") instanceof String) {
						ToPayFragment.showPaymentError(fragment, r.getString("ErrorCode"), false);
					} else {
						JSONObject payResult = r.getJSONObject("MethodResult");
						String error = payResult.getString("errorCode");
						if (!error.isEmpty()) {
							fragment.showMessage(fragment.app.getString(R.string.payment_other_error_code, error));
						} else {
							// The flag is stored under need_refresh plus appAccountId, an
							// underscore and schoolCode, e.g. need_refresh12_S1. It is committed
							// before handleFpsPayment runs, and uniqueCode is read only when the
							// flag is true.
							boolean need_refresh = payResult.has("need_refresh") ? payResult.getBoolean("need_refresh") : false;
							String needRefreshKey = "need_refresh"+fragment.userInfo.appAccountId+"_"+fragment.userInfo.schoolCode;
							fragment.prefs.edit().putBoolean(needRefreshKey, need_refresh).commit();
							if(need_refresh){
								fragment.pendingRecordId = payResult.getString("uniqueCode");
							}
							fragment.progressBar.setVisibility(View.GONE);
							fragment.handleFpsPayment(payResult);
						}
					}
				} catch (JSONException e) {
					fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
					e.printStackTrace();
				}
				break;
			default:
				r = fragment.jsonParser.decryptResponse((JSONObject) response);
				r.toString();
				try {
					if (r.get("ErrorCode") instanceof String) {
						ToPayFragment.showPaymentError(fragment, r.getString("ErrorCode"), false);
					} else {
						JSONObject payResult = r.getJSONObject("MethodResult");
						String error = payResult.getString("errorCode");
						if (!error.isEmpty()) {
							fragment.showMessage(fragment.app.getString(R.string.payment_other_error_code, error));
						} else {
							boolean need_refresh = payResult.has("need_refresh") ? payResult.getBoolean("need_refresh") : false;
							String needRefreshKey = "need_refresh"+fragment.userInfo.appAccountId+"_"+fragment.userInfo.schoolCode;
							fragment.prefs.edit().putBoolean(needRefreshKey, need_refresh).commit();
							if(need_refresh){
								fragment.pendingRecordId = payResult.getString("uniqueCode");
							}
							fragment.progressBar.setVisibility(View.GONE);

							// A missing paymentUrl throws after the flag has been saved, so the
							// flag stays stored while the failure message shows.
							String paymentURL = payResult.getString("paymentUrl");
							fragment.openUnionPay(paymentURL);
						}
					}
				} catch (JSONException e) {
					fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
					e.printStackTrace();
				}
				break;
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		switch (type) {
			case 0:
				fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
				error.toString();
				break;
			case 1:
				fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
				error.toString();
				break;
			case 5:
				fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
				error.toString();
				break;
			// Any type other than 0, 1 and 5 is treated as the refresh request. The
			// pull-to-refresh view is told to finish so its spinner stops, then a long toast
			// reports the request error.
			default:
				error.toString();

				fragment.listView.onRefreshComplete();
				Toast.makeText(fragment.app, fragment.app.getString(R.string.internet_request_error), Toast.LENGTH_LONG).show();
				break;
		}
	}
}
