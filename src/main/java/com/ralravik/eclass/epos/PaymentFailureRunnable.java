/*
 * Shows the payment-not-successful message on the given EPOSFragment when run; both branches do
 * the same, so the mode passed in changes nothing.
 */
package com.ralravik.eclass.epos;

import com.ralravik.eclass.R;

public final class PaymentFailureRunnable implements Runnable {

    public final int mode;
    public final EPOSFragment fragment;

    public PaymentFailureRunnable(EPOSFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    /**
     * The fragment's app field is read at run time, so it must still be set when this runs.
     */
    @Override
    public final void run() {
        switch (mode) {
            case 0:
                EPOSFragment ePOSFragment = fragment;
                ePOSFragment.showMessage(ePOSFragment.app.getString(R.string.payment_not_success));
                break;
            default:
                EPOSFragment ePOSFragment2 = fragment;
                ePOSFragment2.showMessage(ePOSFragment2.app.getString(R.string.payment_not_success));
                break;
        }
    }
}
