// Stand-in for the Tap & Go SDK's payment object (HKT Payment, com.hktpayment.tapngosdk, not
// served here): an order for the Tap & Go wallet app, built from the app id and keys of the
// school's reply. Payment stand-in: there is no wallet here, so startPayment always fails the way
// the SDK does when no wallet is installed, and nothing is ever paid.
package com.hktpayment.tapngosdk;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.hktpayment.tapngosdk.exception.DoPaymentException;

public class TapNGoPayment {

    public final String appId;
    public final String apiKey;
    public final String publicKey;
    public String merTradeNo;
    public String totalPrice;
    public String notifyUrl;

    public TapNGoPayment(String appId, String apiKey, String publicKey) {
        this.appId = appId;
        this.apiKey = apiKey;
        this.publicKey = publicKey;
    }

    /** The order: the bill number, the amount ("12.50") and the URL the result is posted to. */
    public void setOrder(String merTradeNo, String totalPrice, String notifyUrl) {
        this.merTradeNo = merTradeNo;
        this.totalPrice = totalPrice;
        this.notifyUrl = notifyUrl;
    }

    /** Hands the order to the wallet app; the result would come to fragment.onActivityResult. */
    public void startPayment(Activity activity, Fragment fragment) throws DoPaymentException {
        if (merTradeNo == null) {
            throw new DoPaymentException("You should payment for TapNGoPayment Object before call doPayment");
        }
        throw new DoPaymentException("Cannot find Wallet on this device, or the installed Wallet do not support this SDK version");
    }
}
