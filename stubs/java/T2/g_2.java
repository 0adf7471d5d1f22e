// Stand-in for the Alipay SDK's logger (R8-minified as T2.g_2; the SDK is not served): writes to
// Android's log.
package T2;

import android.util.Log;

public class g_2 {
    /** Logs a message under a tag. */
    public static void c(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    /** Logs a throwable. */
    public static void d(Throwable throwable) {
        Log.w("mspl", throwable);
    }
}
