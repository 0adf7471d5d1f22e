/*
 * Callback receiving a payment result as a DisagreeListener object.
 */
package app.listener;

import app.groupmessage.DisagreeListener;

public interface PaymentListener {
    void onPaymentResult(DisagreeListener paymentResponse);
}
