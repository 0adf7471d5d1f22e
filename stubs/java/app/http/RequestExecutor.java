// Stand-in for the Alipay SDK's HTTP client (com.alipay.sdk, not served here). Alipay's gateways
// can't be had, so no request reaches them: every post gets no answer (null), which the callers
// treat as a failed request. Payment stand-in: nothing is ever paid.
package app.http;

import android.content.Context;

import java.util.Map;

public final class RequestExecutor {
    /** Sends a prepared request (url, body and headers); no answer here. */
    public static HttpResponse execute(Context context, Object request) {
        return null;
    }

    /** Posts body to url with the headers; no answer here. */
    public static HttpResponse post(Context context, String url, byte[] body, Map<?, ?> headers) {
        return null;
    }
}
