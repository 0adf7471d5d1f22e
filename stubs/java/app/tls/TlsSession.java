// Stand-in for the Alipay SDK's token maker (its minified class, imported as app.tls.TlsSession): a
// new random token for each call.
package app.tls;

import java.util.UUID;

public final class TlsSession {
    public static String createToken() {
        return UUID.randomUUID().toString();
    }
}
