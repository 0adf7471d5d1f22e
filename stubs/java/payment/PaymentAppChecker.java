// Stand-in for the LusoPay wallet SDK's payment entry (XIB LusoPay, vendor SDK, not served here):
// it checks that the LusoPay wallet app (cn.com.xib.xibpb.lib) is there and hands it the order
// token; the wallet's answer comes back through LusopayActivity and notifyResult. Payment
// stand-in: there is no wallet here, so every payment is reported not done (code -1, wallet not
// installed) and nothing is ever paid.
package payment;

import android.app.Activity;

public final class PaymentAppChecker {

    /** Told whether the wallet took the payment, with the wallet's result code. */
    public interface ResultListener {
        void onResult(boolean success, int resultCode);
    }

    /** The result code for "the wallet app is not installed". */
    public static final int NOT_INSTALLED = -1;

    private static PaymentAppChecker instance;

    /** The listener of the payment in progress, told by notifyResult. */
    public static ResultListener listener;

    private Activity activity;
    private String token;

    public static synchronized PaymentAppChecker getInstance() {
        if (instance == null) {
            instance = new PaymentAppChecker();
        }
        return instance;
    }

    /** Pays the order token in the wallet app; without the wallet the listener is told at once. */
    public void startPayment(Activity activity, String token, ResultListener resultListener) {
        this.activity = activity;
        this.token = token;
        listener = resultListener;
        runCheck(this);
    }

    /** Same as startPayment. */
    public void check(Activity activity, String token, ResultListener resultListener) {
        startPayment(activity, token, resultListener);
    }

    /** Would open the store page of the wallet; with no store here it does nothing. */
    public void showInstallPrompt(Activity activity) {
    }

    /** Checks for the wallet and reports the payment of the pending token. */
    public static void runCheck(PaymentAppChecker checker) {
        checker.token = null;
        notifyResult(listener, false, NOT_INSTALLED);
    }

    public static void notifyResult(ResultListener resultListener, boolean success, int resultCode) {
        if (resultListener != null) {
            resultListener.onResult(success, resultCode);
        }
    }
}
