package reporting;

import android.util.Log;

/** Reports failures of HTTP work to the log. */
public final class HttpMethods {
    private HttpMethods() {
    }

    public static void log(String message) {
        Log.w("HttpMethods", String.valueOf(message));
    }
}
