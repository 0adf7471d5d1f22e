package platform;

import android.util.Log;

/** Logs at an android.util.Log level (4 = INFO, 5 = WARN), with the stack trace of t if any. */
public final class PlatformLog {
    private PlatformLog() {
    }

    public static void log(String message, int level, Throwable t) {
        String text = t == null ? message : message + '\n' + Log.getStackTraceString(t);
        Log.println(level, "OkHttp", text);
    }
}
