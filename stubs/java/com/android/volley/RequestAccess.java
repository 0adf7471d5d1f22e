// Stand-in bridge to Volley's package-private Request.finish (called through its minified name in
// the app's merged delivery runnable): same package, so it can hand the call on.
package com.android.volley;

public final class RequestAccess {
    private RequestAccess() {}

    public static void finish(Request<?> request, String tag) {
        request.finish(tag);
    }
}
