// Stand-in for the Alipay SDK's H5PayCallback (not served): told the result of paying an H5 page
// link, in the SDK's "resultStatus={..};memo={..};result={..}" form.
package payment;

public interface PayCallback {
    void onPayResult(String result);
}
