/*
 * Turns a decrypted fee-lookup reply into two maps keyed by fee id, one of amounts and one of
 * display text. It hands both, with the order id, payment type and default value, to
 * showMerchantPicker. Fee ids come from the comma-separated keys string.
 */
package com.ralravik.eclass.paymentByTng;

import com.android.volley.Response;
import android.view.View;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.ralravik.eclass.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.model2.AppUtils;

/** Builds the fee maps for the merchant picker from the service fee response */
public final class TngStatusListener implements Response.Listener, Response.ErrorListener {
	public final ToPayFragment fragment;
	public final String        keys;
	public final String        defaultValue;
	public final String        orderId;
	public final String        paymentType;

	public TngStatusListener(ToPayFragment f, String keys, String defaultValue, String orderId, String paymentType) {
		this.fragment = f;
		this.keys = keys;
		this.defaultValue = defaultValue;
		this.orderId = orderId;
		this.paymentType = paymentType;
	}

	@Override
	public void onResponse(Object response) {
		JSONObject r = fragment.jsonParser.decryptResponse((JSONObject) response);
		r.toString();
		try {
			fragment.progressBar.setVisibility(View.GONE);
			HashMap<String, String> feeHashMap = new HashMap<String, String>();
			HashMap<String, String> feeInfoHashMap = new HashMap<String, String>();
			// keys "A,B" gives ids A and B; an empty keys string still yields one empty id.
			String[] feeIds = keys.split(",");
			// A missing ReturnResult throws before the loop and shows the failure message instead
			// of the picker.
			String error = r.getString("ReturnResult");
			for (String fee : feeIds) {
				// With ReturnResult Y, an id absent from Result is left out of both maps: with
				// Result {A:"5"}, A maps to 5 and B is dropped. Any other ReturnResult maps every
				// id to defaultValue with empty text.
				if (error.equals("Y")) {
					JSONObject jsonResult = r.getJSONObject("Result");
					if (jsonResult.has(fee)) {
						feeHashMap.put(fee, jsonResult.getString(fee));
						String feeInfo = "";
						//get service fee info
						if (jsonResult.has("ShowFee") && jsonResult.get("ShowFee") instanceof JSONObject){
							JSONObject showFee = jsonResult.getJSONObject("ShowFee");
							if (showFee.has(fee)){
								JSONObject showFeeJSONObject = showFee.getJSONObject(fee);
								// The text comes from the en entry when the app language is en,
								// otherwise from b5. A fee without a ShowFee entry gets empty
								// text.
								if (AppUtils.getAppLanguage().equals("en")){
									feeInfo = showFeeJSONObject.getString("en");
								} else {
									feeInfo = showFeeJSONObject.getString("b5");
								}
							}
						}
						feeInfoHashMap.put(fee, feeInfo);
					}
				} else {
					feeHashMap.put(fee, defaultValue);
					feeInfoHashMap.put(fee, "");
				}
			}
			fragment.showMerchantPicker(orderId, paymentType, defaultValue, feeHashMap, feeInfoHashMap);
		} catch (JSONException e) {
			fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
			e.printStackTrace();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		error.toString();
		if (error instanceof ParseError) {
			// a reply that is not JSON still lets the payment go on with the default fees
			fragment.progressBar.setVisibility(View.GONE);
			HashMap<String, String> feeHashMap = new HashMap<String, String>();
			HashMap<String, String> feeInfoHashMap = new HashMap<String, String>();
			String[] feeIds = keys.split(",");
			for (String fee : feeIds) {
				feeHashMap.put(fee, defaultValue);
				feeInfoHashMap.put(fee, "");
			}
			fragment.showMerchantPicker(orderId, paymentType, defaultValue, feeHashMap, feeInfoHashMap);
			return;
		}
		// Other network errors end here, and the picker is not shown.
		fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
	}
}
