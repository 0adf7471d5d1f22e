package handlers;

import app.payment.PaymentResultListener;

import com.ralravik.eclass.R;
import com.ralravik.eclass.epos.EPOSFragment;
import com.ralravik.eclass.epos.PaymentResponseHandler;
import com.ralravik.eclass.paymentByTng.ToPayFragment;
import com.ralravik.eclass.paymentByTng.TngActionListener;

import payment.PaymentAppChecker;

/**
 * The LusoPay wallet's answer to a payment (PaymentAppChecker), handed back to the screen that
 * asked, chosen by kind: 7 the payment options (PaymentResultListener), 28 ePOS
 * (PaymentResponseHandler), 29 To Pay (TngActionListener). A paid order reloads the screen's
 * records; one not paid shows the failure.
 */
public final class BatchActionHandler implements PaymentAppChecker.ResultListener {

    public final Object target;
    public final int kind;

    public BatchActionHandler(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onResult(boolean success, int resultCode) {
        switch (kind) {
            case 7: {
                app.payment.PaymentOptionsFragment fragment = ((PaymentResultListener) target).fragment;
                if (success) {
                    fragment.queryReturnedPayment();
                } else {
                    fragment.showMessageDialog(fragment.app.getString(R.string.payment_not_success));
                }
                return;
            }
            case 28: {
                EPOSFragment fragment = ((PaymentResponseHandler) target).fragment;
                if (success) {
                    fragment.refreshRecords();
                } else {
                    fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
                }
                return;
            }
            default: {
                ToPayFragment fragment = ((TngActionListener) target).fragment;
                if (success) {
                    fragment.refreshPaymentStatus(true);
                } else {
                    fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
                }
                return;
            }
        }
    }
}
