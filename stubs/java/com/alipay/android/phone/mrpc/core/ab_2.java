// Stand-in for the Alipay SDK's RPC config (R8-minified as mrpc.core.ab_2; the SDK is not
// served): the gateway the RPC proxies post to.
package com.alipay.android.phone.mrpc.core;

public class ab_2 {
    public String gatewayUrl;

    public void a(String gatewayUrl) {
        this.gatewayUrl = gatewayUrl;
    }
}
