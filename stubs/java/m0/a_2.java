// Stand-in for the wallet-payment SDK's pending request (vendor SDK, not served; minified name):
// a the merchant settings, b the call it waits on.
package m0;

public class a_2 {
    public Object a;
    public Object b;
}
