package com.ralravik.eclass.includes.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import payment.PaymentAppChecker;

/** The LusoPay payment gateway: the screen that waits for the wallet's answer. */
public final class LusopayPaymentGateway {

    /**
     * Waits for the wallet's answer (handed to it by CallbackDispatcher.onResponse). While the
     * activity is paused the outcome is kept in the pending fields and reported on resume.
     */
    public static class LusopayActivity extends Activity {
        public static int requestCode = 1001;
        public boolean resultReceived;
        public Handler handler = new Handler(Looper.getMainLooper());
        public boolean isPaused;
        public Boolean pendingSuccess;
        public int pendingResultCode;

        @Override
        protected void onPause() {
            super.onPause();
            isPaused = true;
        }

        @Override
        protected void onResume() {
            super.onResume();
            isPaused = false;
            if (pendingSuccess != null) {
                PaymentAppChecker.notifyResult(PaymentAppChecker.listener, pendingSuccess, pendingResultCode);
                pendingSuccess = null;
                finish();
            }
        }
    }
}
