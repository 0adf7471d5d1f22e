/*
 * Writes messages at one Android log priority under the FA tag; logValue and logValues append
 * values after a colon.
 */
package app.core2;

import android.util.Log;

/** One level of the measurement log. */
public final class LogChannel {
    public final int priority;

    public LogChannel(int priority) {
        this.priority = priority;
    }

    public void log(String message) {
        Log.println(priority, MeasurementLogger.TAG, message);
    }

    /**
     * For example, logValue("x", "Logging event") writes "Logging event: x".
     */
    public void logValue(Object value, String message) {
        log(message + ": " + value);
    }

    public void logValues(String message, Object first, Object second) {
        log(message + ": " + first + ", " + second);
    }
}
