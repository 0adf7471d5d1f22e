// Stand-in for the wallet-payment SDK's merchant settings (vendor SDK, not served): the key its
// answers are signed with.
package config;

public class PaymentConfig {
    public String merchantKey;
}
