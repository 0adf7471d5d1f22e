/*
 * Runnable that shows the fragment's "payment not successful" message dialog when run; the
 * constructor's flavor picks a branch, but all branches show the same message.
 */
package app.payment;

import com.ralravik.eclass.R;

public final class PaymentFailureTask implements Runnable {
    public final int kind;
    public final PaymentOptionsFragment fragment;

    public PaymentFailureTask(PaymentOptionsFragment fragment, int flavor) {
        this.kind = flavor;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        PaymentOptionsFragment fragment;
        // Kinds 0, 1 and any other value all reach the same dialog call, so the flavor does not
        // change the outcome.
        switch (this.kind) {
            case 0:
                fragment = this.fragment;
                fragment.showMessageDialog(fragment.app.getString(R.string.payment_not_success));
                return;
            case 1:
                fragment = this.fragment;
                fragment.showMessageDialog(fragment.app.getString(R.string.payment_not_success));
                return;
            default:
                fragment = this.fragment;
                fragment.showMessageDialog(fragment.app.getString(R.string.payment_not_success));
                return;
        }
    }
}
