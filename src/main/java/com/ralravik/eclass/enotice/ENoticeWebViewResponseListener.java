/*
 * Handles responses to ENoticeWebViewFragment requests by first decrypting each one with the
 * fragment's requestHelper; only mode 0 acts on the result.
 */
package com.ralravik.eclass.enotice;

import com.android.volley.Response;
import com.ralravik.eclass.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class ENoticeWebViewResponseListener implements Response.Listener {

	public final ENoticeWebViewFragment fragment;

	public final int mode;

	public ENoticeWebViewResponseListener( ENoticeWebViewFragment fragment, int val ) {
		mode = val;
		this.fragment = fragment;
	}

	@Override
	public final void onResponse( Object obj ) {
		JSONObject response;
		switch ( mode ) {
		case 0: {

			response = (JSONObject) obj;
			ENoticeWebViewFragment fragment = this.fragment;
			JSONObject decryptedResponse = fragment.requestHelper.decryptResponse( response );
			decryptedResponse.toString();
			try {

				// A string ErrorCode at the top level goes to showPaymentError. Otherwise a
				// MethodResult.Result of "1" pops the back stack, and any other result shows a
				// dialog, quoting errorCode when it is not empty.
				if ( decryptedResponse.get( "ErrorCode" ) instanceof String ) {
					ENoticeWebViewFragment.showPaymentError( fragment, decryptedResponse.getString( "ErrorCode" ),
						false );
				} else {
					JSONObject methodResult = decryptedResponse.getJSONObject( "MethodResult" );
					if ( !methodResult.getString( "Result" )
						.equals( "1" ) ) {
						String str = methodResult.getString( "errorCode" );
						if ( !str.isEmpty() ) {
							fragment.showDialog(
								fragment.app.getString( R.string.payment_other_error_code, str ) );
						}
						else {
							fragment.showDialog( fragment.app.getString( R.string.payment_not_success ) );
						}
					} else {
						fragment.getFragmentManager().popBackStack();
					}

				}

			} catch ( JSONException e ) {
				// Missing keys or wrong value types raise JSONException, which falls back to the
				// generic failure dialog.
				fragment.showDialog( fragment.app.getString( R.string.payment_not_success ) );
				e.printStackTrace();
			}
			break;
		}

		// Other modes decrypt the response but take no action on it.
		default: {
			response = (JSONObject) obj;
			fragment.requestHelper.decryptResponse( response )
				.toString();

		}
		}

	}

}
