// Stand-in for the Alipay SDK's wallet-app entry (com.alipay.sdk, not served here): a wallet app
// the SDK may hand a payment to, by package name.
package app.target;

public final class TargetApp {
    public final String packageName;

    public TargetApp(String packageName) {
        this.packageName = packageName;
    }
}
