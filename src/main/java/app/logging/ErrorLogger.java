package app.logging;

import android.util.Log;

/**
 * The app's shared log: messages under a tag, and throwables caught where nothing else can be
 * done with them.
 */
public final class ErrorLogger {

    private static final String TAG = "ErrorLogger";

    private ErrorLogger() {}

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void log(Throwable throwable) {
        Log.w(TAG, throwable);
    }

    public static void d(Throwable throwable) {
        Log.d(TAG, "", throwable);
    }

    public static void logThrowable(Throwable throwable) {
        Log.w(TAG, throwable);
    }

    public static void logError(Throwable throwable) {
        Log.e(TAG, "", throwable);
    }

    public static void error(Throwable throwable) {
        Log.e(TAG, "", throwable);
    }
}
