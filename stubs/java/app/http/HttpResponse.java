// Stand-in for the Alipay SDK's HTTP response (com.alipay.sdk, not served here): the answer's
// headers and body bytes.
package app.http;

import java.util.HashMap;
import java.util.Map;

public final class HttpResponse {
    public final Map<String, String> headers;
    public final Object data;

    public HttpResponse(Map<String, String> headers, byte[] data) {
        this.headers = headers != null ? headers : new HashMap<>();
        this.data = data;
    }
}
