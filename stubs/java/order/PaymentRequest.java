// Stand-in for the wallet-payment SDK's payment order (vendor SDK, not served): the transaction it
// pays.
package order;

public class PaymentRequest {
    public String transactionId;
}
