/*
 * Handles Volley replies that start a payment, and the constructor's type picks the flow. Each
 * reply is decrypted by the fragment's parser. A string ErrorCode or a non-empty errorCode shows
 * an error; otherwise the Base64 response_data is decoded into JSON. Type 0 opens a payment app
 * with the decoded token, or its store page if the app is missing. Every other type opens a web
 * view or passes seven decoded fields to a fragment helper. Error replies show the failure message
 * for types 1 to 4 and reload the list for the rest.
 */
package com.ralravik.eclass.paymentByTng;

import com.android.volley.Response;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;

import com.android.volley.VolleyError;
import com.ralravik.eclass.R;

import org.json.JSONException;
import org.json.JSONObject;

/** Handles Octopus and WeChat Pay / QR code payment responses */
public final class TngPaymentListener implements Response.Listener, Response.ErrorListener {

	public final int type;
	public final ToPayFragment fragment;

	public TngPaymentListener(ToPayFragment f, int type) {
		this.type = type;
		this.fragment = f;
	}

	@Override
	public void onResponse(Object response) {
		switch (type) {
			case 0: {
				JSONObject r = fragment.jsonParser.decryptResponse((JSONObject) response);
				r.toString();
				try {
					// A missing ErrorCode makes r.get throw, which ends in the generic failure
					// message; a non-string value such as a number falls through to MethodResult.
					if (r.get("ErrorCode") instanceof String) {
						ToPayFragment.showPaymentError(fragment, r.getString("ErrorCode"), false);
					} else {
						JSONObject payResult = r.getJSONObject("MethodResult");
						// getString throws when errorCode is absent, so only a present, empty
						// errorCode counts as success.
						String error = payResult.getString("errorCode");
						if (!error.isEmpty()) {
							fragment.showMessage(fragment.app.getString(R.string.payment_other_error_code, error));
						} else {
							fragment.progressBar.setVisibility(View.GONE);
							String statusOrderStr = payResult.getString("response_data");
							String decodeStatus = new String(Base64.decode(statusOrderStr, Base64.DEFAULT));
							JSONObject objResult = new JSONObject(decodeStatus);

							String token = objResult.getString("token");
							// An empty token opens nothing, leaving the screen as it is with the
							// progress bar hidden.
							if (!token.equals("")) {
								try {
									String payPackageName = "com.octopuscards.nfc_reader";
									if (fragment.isPackageInstalled(payPackageName)) {
										String scanInfoStr = "octopus://payment?token=" + token;
										Uri scanInfoUri = Uri.parse(scanInfoStr);
										Intent openOctopus = new Intent(Intent.ACTION_VIEW, scanInfoUri);
										// 5000 is the request code Android returns with this
										// activity's result.
										fragment.startActivityForResult(openOctopus, 5000);
									} else {
										// When the app is missing, its store page opens in a new
										// task instead.
										Intent intent = new Intent(Intent.ACTION_VIEW);
										Uri uri = Uri.parse("market://details?id=" + payPackageName);
										intent.setData(uri);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										fragment.startActivity(intent);
									}
								} catch (IllegalStateException e) {
									e.printStackTrace();
								}
							}
						}
					}
				} catch (JSONException e) {
					fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
					e.printStackTrace();
				}
				break;
			}
			default: {
				JSONObject r = fragment.jsonParser.decryptResponse((JSONObject) response);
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
							// The refresh flag is saved under a key built from appAccountId and
							// schoolCode, e.g. need_refresh12_S1, before any payment screen opens;
							// uniqueCode is read only when the flag is true.
							boolean need_refresh = payResult.has("need_refresh") ? payResult.getBoolean("need_refresh") : false;
							String needRefreshKey = "need_refresh"+fragment.userInfo.appAccountId+"_"+fragment.userInfo.schoolCode;
							fragment.prefs.edit().putBoolean(needRefreshKey, need_refresh).commit();
							if(need_refresh){
								fragment.pendingRecordId = payResult.getString("uniqueCode");
							}

							fragment.progressBar.setVisibility(View.GONE);
							boolean isBocbill = false;
							boolean isICBC = false;
							String paymentStr = payResult.getString("response_data");
							String decodePayStr = new String(Base64.decode(paymentStr, Base64.DEFAULT));
							JSONObject objResult = new JSONObject(decodePayStr);
							// Both flags default to false when absent. If either is true, the flow
							// goes to the web view with qrCodeUrl and the seven app fields are
							// never read.
							if (objResult.has("is_bocbill")) {
								isBocbill = objResult.getBoolean("is_bocbill");
							}
							if (objResult.has("is_icbc")) {
								isICBC = objResult.getBoolean("is_icbc");
							}
							if (isBocbill || isICBC) {
								String paymentUrl = objResult.getString("qrCodeUrl");
								ToPayFragment.openPaymentWebView(fragment, paymentUrl);
							} else {
								// Each of these seven fields is required; a missing one throws and
								// shows the generic failure message.
								String appID = objResult.getString("AppID");
								String mchID = objResult.getString("MchID");
								String packageValue = objResult.getString("Package");
								String prepayID = objResult.getString("PrepayID");
								String nonceStr = objResult.getString("NonceStr");
								String timeStamp = objResult.getString("TimeStamp");
								String sign = objResult.getString("Signature");
								ToPayFragment.startWeChatPay(fragment, appID, mchID, packageValue, prepayID, nonceStr, timeStamp, sign);
							}
						}
					}
				} catch (JSONException e) {
					fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
					e.printStackTrace();
				}
				break;
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		switch (type) {
			case 1:
				fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
				error.toString();
				break;
			case 2:
				fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
				error.toString();
				break;
			case 3:
				fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
				error.toString();
				break;
			case 4:
				fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
				error.toString();
				break;
			// Types other than 1 to 4, including 0, show no message on failure and reload the
			// to-pay list with false instead.
			default:
				error.toString();
				fragment.loadToPayList(false);
				break;
		}
	}
}
