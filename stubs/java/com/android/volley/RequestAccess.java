// Stand-in bridge to Volley's package-private Request.finish and protected deliverResponse (called
// through minified names in the app's merged delivery runnable): same package, so it can hand the call on.
package com.android.volley;

public final class RequestAccess {
    private RequestAccess() {}

    public static void finish(Request<?> request, String tag) {
        request.finish(tag);
    }

    /** Hands a parsed response to the request's listener (protected in Request). */
    @SuppressWarnings("unchecked")
    public static <T> void deliverResponse(Request<T> request, Object response) {
        request.deliverResponse((T) response);
    }
}
