// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), the members the app calls. Payment
// stand-in: Alipay can't be reached here, so every order comes back unpaid (resultStatus 4000,
// "order payment failed"), in the "resultStatus={..};memo={..};result={..}" form of the SDK.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Pays orderInfo; blocks in the real SDK, here it answers at once that the order was not paid. */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={4000};memo={Alipay is not available};result={}";
    }

    public void dismissLoading() {
    }

    /** Pays an H5 page link and hands the (unpaid) result to the callback. */
    public static void a(PayTask task, payment.PayCallback callback, String url) {
        callback.onPayResult(task.pay(url, true));
    }
}
