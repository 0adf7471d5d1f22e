// Stand-in for the Tap & Go SDK's DoPaymentException (HKT Payment, not served here). The app
// reads its message and the validation result of the pay statement.
package com.hktpayment.tapngosdk.exception;

public class DoPaymentException extends Exception {

    /** Which check of the pay statement failed; NONE when the statement was not checked. */
    public enum PayStateValidationResult {
        NONE, INVALID_APP_ID, INVALID_API_KEY, INVALID_PUBLIC_KEY, INVALID_MERCHANT_TRADE_NO,
        INVALID_TOTAL_PRICE, INVALID_CURRENCY, INVALID_NOTIFY_URL, INVALID_REMARK,
        INVALID_LANGUAGE, INVALID_PAY_TYPE
    }

    public final PayStateValidationResult payStateValidationResult;

    public DoPaymentException(String message) {
        this(message, PayStateValidationResult.NONE);
    }

    public DoPaymentException(String message, PayStateValidationResult result) {
        super(message);
        this.payStateValidationResult = result;
    }
}
