// Stand-in for the Alipay SDK's business-event log (com.alipay.sdk, not served here): events and
// exceptions of a payment request are kept on its PaymentContext, in order.
package app.text;

import app.payment.PaymentContext;

public final class TextUtilsKt {
    public static void recordEvent(PaymentContext request, String category, String name, String value) {
        if (request != null) {
            request.events.add(category + "|" + name + "|" + value);
        }
    }

    public static void recordException(PaymentContext request, String category, String name, Throwable t) {
        if (request != null) {
            request.events.add(category + "|" + name + "|" + t);
        }
    }
}
