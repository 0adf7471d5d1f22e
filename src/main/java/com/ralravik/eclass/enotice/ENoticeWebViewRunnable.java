/*
 * Runnable that shows the payment_not_success dialog on ENoticeWebViewFragment. Modes 0, 1, 2 and
 * any other value all behave the same.
 */
package com.ralravik.eclass.enotice;

import com.ralravik.eclass.R;

public final class ENoticeWebViewRunnable
	implements Runnable {

	public final ENoticeWebViewFragment fragment;

	public final int mode;

	public ENoticeWebViewRunnable( ENoticeWebViewFragment fragment, int val ) {
		mode = val;
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		switch ( mode ) {
		case 0: {
			ENoticeWebViewFragment fragment = this.fragment;
			// The message is read from fragment.app when the runnable runs, not when it is
			// constructed.
			String message = fragment.app.getString( R.string.payment_not_success );
			fragment.showDialog( message );
			break;
		}
		case 1: {
			ENoticeWebViewFragment fragment = this.fragment;
			String message = fragment.app.getString( R.string.payment_not_success );

			fragment.showDialog( message );
			break;
		}
		case 2:
		default: {
			ENoticeWebViewFragment fragment = this.fragment;
			String message = fragment.app.getString( R.string.payment_not_success );
			fragment.showDialog( message );

		}
		}

	}

}
