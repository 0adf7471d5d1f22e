// Stand-in for the Alipay SDK's RPC factory (R8-minified as mrpc.core.h_2; the SDK is not
// served): makes a proxy of a service interface. Alipay's gateway can't be reached here, so each
// call of the proxy answers null (no result).
package com.alipay.android.phone.mrpc.core;

import android.content.Context;

import java.lang.reflect.Proxy;

public class h_2 {
    private final Context context;

    public h_2(Context context) {
        this.context = context;
    }

    public <T> T a(Class<T> service, ab_2 config) {
        Object proxy = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] {service}, (p, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals": return p == args[0];
                    case "hashCode": return System.identityHashCode(p);
                    default: return service.getName() + "@" + config.gatewayUrl;
                }
            }
            return null;
        });
        return service.cast(proxy);
    }
}
