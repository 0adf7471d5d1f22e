// Stand-in for media3's SntpClient state (minified as Q0.b_2): loaderLock guards the work,
// valueLock the fields, isInitialized tells whether elapsedRealtimeOffsetMs, the offset of
// wall-clock time to elapsedRealtime in ms, is known. loadNtpTimeOffsetMs() measures it from the
// device clocks.
package Q0;

import android.os.SystemClock;

public final class SntpClient {
    public static final Object loaderLock = new Object();
    public static final Object valueLock = new Object();
    public static boolean isInitialized;
    public static long elapsedRealtimeOffsetMs;

    private SntpClient() {
    }

    public static long loadNtpTimeOffsetMs() {
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }
}
