/*
 * Runnable that, when run, shows the generic payment-failure message on the given fragment; type 0
 * and every other type give the same message.
 */
package com.ralravik.eclass.paymentByTng;

import com.ralravik.eclass.R;

/** Shows the payment failure message */
public final class PaymentErrorRunnable implements Runnable {

	public final int type;
	public final ToPayFragment fragment;

	public PaymentErrorRunnable(ToPayFragment f, int type) {
		this.type = type;
		this.fragment = f;
	}

	@Override
	public final void run() {
		switch (type) {
		case 0:
			fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
			break;
		default:
			fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
			break;
		}
	}
}
