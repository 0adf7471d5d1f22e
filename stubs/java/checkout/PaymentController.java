// Stand-in for the wallet-payment SDK's checkout screen controller (vendor SDK, not served): the
// activity paying, its launcher, and the message shown when a payment does not start.
package checkout;

import android.app.Activity;
import android.widget.Toast;

public class PaymentController {
    public Object activity;
    public Object intentFactory = new IntentFactory();

    public void showError(String code, String transactionId) {
        if (activity instanceof Activity) {
            Toast.makeText((Activity) activity, "Payment not completed (" + code + ")", Toast.LENGTH_LONG).show();
        }
    }
}
