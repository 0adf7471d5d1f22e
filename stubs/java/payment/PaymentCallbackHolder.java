// Stand-in for the wallet-payment SDK's callback record (vendor SDK, not served): the controller
// and order an answer belongs to.
package payment;

public class PaymentCallbackHolder {
    public Object controller;
    public Object request;
}
