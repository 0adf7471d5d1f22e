/*
 * Handles Volley replies for payment-start and list-refresh requests, and the constructor's type
 * picks the branch. Success paths first decrypt the reply with the fragment's parser. A string
 * ErrorCode counts as a server error; otherwise MethodResult and its errorCode are read. Type 1
 * and the default branch pass a code to an external payment app by deep link, or open its store
 * page when the app is missing. Type 2 hands a decoded token to PaymentAppChecker, and types 3 and
 * 6 only reload the pay list.
 */
package com.ralravik.eclass.paymentByTng;

import com.android.volley.Response;
import handlers.BatchActionHandler;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;

import com.android.volley.VolleyError;
import com.ralravik.eclass.R;

import org.json.JSONException;
import org.json.JSONObject;

import payment.PaymentAppChecker;

public final class TngActionListener implements Response.ErrorListener, Response.Listener {
	//payment action
	public final int type;
	public final ToPayFragment fragment;
	public TngActionListener(ToPayFragment f, int type) {
		this.type = type;
		this.fragment = f;
	}

	@Override
	public void onResponse(Object response) {
		switch (type){
			case 1:
				// A missing ErrorCode key makes r.get throw, which lands in the outer catch and
				// shows the generic failure message.
				JSONObject r = fragment.jsonParser.decryptResponse((JSONObject) response);
				r.toString();
				try {
					if (r.get("ErrorCode") instanceof String) {
						ToPayFragment.showPaymentError(fragment, r.getString("ErrorCode"), false);
					} else {
						JSONObject payResult = r.getJSONObject("MethodResult");
						// Unlike the other branches, a missing errorCode here is read as empty and
						// treated as success.
						String error = payResult.has("errorCode") ? payResult.getString("errorCode") : "";
						if (!error.isEmpty()) {
							fragment.showMessage(fragment.app.getString(R.string.payment_other_error_code, error));
						} else {
							try {
								boolean need_refresh = payResult.has("need_refresh") ? payResult.getBoolean("need_refresh") : false;
								// The flag is kept per account and school: appAccountId 12 and
								// schoolCode "S1" give need_refresh12_S1. It is committed before
								// any app opens. pendingRecordId is overwritten only when the flag
								// is true, and uniqueCode is then required.
								String needRefreshKey = "need_refresh"+fragment.userInfo.appAccountId+"_"+fragment.userInfo.schoolCode;
								fragment.prefs.edit().putBoolean(needRefreshKey, need_refresh).commit();
								if(need_refresh){
									fragment.pendingRecordId = payResult.getString("uniqueCode");
								}
								String qrCode = payResult.getString("qrCode");
								fragment.progressBar.setVisibility(View.GONE);
								if (!qrCode.equals("")) {
									// The qrCode is inserted as is: qrCode abc gives a link whose
									// query starts with qrCode=abc, followed by the fixed merchant
									// callback.
									String scanInfoFormat = "tngmember://scanToPay?qrCode=%s&merchantCallback=eClassParentApp://tng/callback";
									Uri scanInfoUri = Uri.parse(String.format(scanInfoFormat, qrCode));
									String tngPackageName = "com.sinodynamic.tng.consumer";
									if (fragment.isPackageInstalled(tngPackageName)) {
										Intent openTng = new Intent(Intent.ACTION_VIEW, scanInfoUri);
										// awaitingPayment is raised before the launch; 3000 is the
										// request code Android returns with this activity's
										// result.
										fragment.awaitingPayment = true;
										fragment.startActivityForResult(openTng, 3000);
									} else {
										//Show installation page
										Intent intent = new Intent(Intent.ACTION_VIEW);
										// Used only when the app is not installed; the market
										// scheme opens its store listing in a new task.
										Uri uri = Uri.parse("market://details?id=" + tngPackageName);
										intent.setData(uri);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										fragment.startActivity(intent);
									}
								}
							} catch (JSONException e) {
								fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
								e.printStackTrace();
							}
						}
					}
				} catch (JSONException e) {
					fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
					e.printStackTrace();
				}

				break;
			case 2:
				r = fragment.jsonParser.decryptResponse((JSONObject) response);
				r.toString();
				try {
					if (r.get("ErrorCode") instanceof String) {
						ToPayFragment.showPaymentError(fragment, r.getString("ErrorCode"), false);
					} else {
						JSONObject payResult = r.getJSONObject("MethodResult");
						// Here getString throws if errorCode is absent, which ends in the generic
						// failure message.
						String error = payResult.getString("errorCode");
						if (!error.isEmpty()) {
							fragment.showMessage(fragment.app.getString(R.string.payment_other_error_code, error));
						} else {
							fragment.progressBar.setVisibility(View.GONE);
							String payResultStr = payResult.getString("response_data").toString();
							// response_data is Base64 text of a JSON order, and its token field is
							// passed on.
							String decodeOrderStr = new String(Base64.decode(payResultStr, Base64.DEFAULT));
							JSONObject rspOrder = new JSONObject(decodeOrderStr.toString());
							String client_token = rspOrder.getString("token");
							// Payment starts from the fragment's activity, with this listener
							// wrapped in a BatchActionHandler under code 29.
							PaymentAppChecker.getInstance().startPayment(fragment.getActivity(), client_token, new BatchActionHandler(this, 29));
						}
					}
				} catch (JSONException e) {
					fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
					e.printStackTrace();
				}
				break;
			case 3:
				r = fragment.jsonParser.decryptResponse((JSONObject) response);
				r.toString();
				try {
					// A refresh check: every kind of error is ignored without a message, and the
					// list reloads with true only when Result equals "1".
					if (!(r.get("ErrorCode") instanceof String)) {
						JSONObject orderResult = r.getJSONObject("MethodResult");
						String error = orderResult.getString("errorCode");
						if (error == null || error.isEmpty()) {
							if (orderResult.getString("Result").equals("1")) {
								fragment.loadToPayList(true);
							}
						}
					}
				} catch (JSONException e) {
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
							fragment.progressBar.setVisibility(View.GONE);

							String responseStr = payResult.getString("response_data");
							String decodeOrderStr = new String(Base64.decode(responseStr, Base64.DEFAULT));
							JSONObject objResult = new JSONObject(decodeOrderStr);

							// All three of uniquetoken, ref_no and mid must be non-empty, or
							// nothing opens; getString throws for any that is missing.
							String uniquetoken = objResult.getString("uniquetoken");
							String reference_number = objResult.getString("ref_no");
							String mid = objResult.getString("mid");

							if (!uniquetoken.equals("") && !reference_number.equals("") && !mid.equals("")) {
								try {
									String payPackageName = "com.pps.app";
									String payPackageName2 = "com.pps.app.uat";
									// Either package name counts as installed, but the store
									// fallback always points at the first one.
									if (fragment.isPackageInstalled(payPackageName) ||
											fragment.isPackageInstalled(payPackageName2)) {
										String scanInfoFormat = "ppsmobilehk://payment/request?uniquetoken=%s&merchantid=%s&referenceno=%s&callbackurl=merchantmobilehk://pps/directpay/callback";
										// Arguments follow placeholder order: uniquetoken u, mid m
										// and ref_no r give
										// uniquetoken=u&merchantid=m&referenceno=r before the
										// callback url.
										String scanInfoStr = String.format(scanInfoFormat, uniquetoken, mid, reference_number);
										Uri scanInfoUri = Uri.parse(scanInfoStr);
										Intent openPPS = new Intent(Intent.ACTION_VIEW, scanInfoUri);
										fragment.awaitingPayment = true;
										fragment.startActivityForResult(openPPS, 2000);
									} else {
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
			// Case 6 decrypts the reply but ignores its content, reloading the list with false
			// whatever it holds.
			case 6:
				r = fragment.jsonParser.decryptResponse((JSONObject) response);
				r.toString();
				fragment.loadToPayList(false);
				break;
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		switch (type){
			default:
				fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
				error.toString();
				break;
		}
	}
}
