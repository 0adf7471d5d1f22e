/*
 * Volley error callback for ENoticeWebViewFragment requests. Mode 0 and every other mode show the
 * same payment_not_success dialog, so the mode changes nothing about the outcome.
 */
package com.ralravik.eclass.enotice;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralravik.eclass.R;

public final class ENoticeWebViewErrorListener implements Response.ErrorListener {

	public final ENoticeWebViewFragment fragment;

	public final int mode;

	public ENoticeWebViewErrorListener( ENoticeWebViewFragment fragment, int val ) {
		mode = val;
		this.fragment = fragment;
	}

	@Override
	public final void onErrorResponse( VolleyError error ) {

		switch ( mode ) {
		case 0: {
			ENoticeWebViewFragment fragment = this.fragment;

			fragment.showDialog( fragment.app.getString( R.string.payment_not_success ) );
			error.toString();
			break;
		}

		case 1:
		default:
			fragment.showDialog( fragment.app.getString( R.string.payment_not_success ) );
			error.toString();
			break;

		}

	}
}
