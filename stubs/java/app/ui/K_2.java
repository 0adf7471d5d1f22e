// Stand-in for the wallet-payment SDK's pending call (vendor SDK, not served; minified name): b
// the callback record its answer goes to.
package app.ui;

public class K_2 {
    public Object b;
}
