// Stand-in for media3's SntpClient state (minified as Q0.b_2): a guards the work, b the fields, c
// tells whether d, the offset of wall-clock time to elapsedRealtime in ms, is known. a() measures
// it from the device clocks.
package Q0;

import android.os.SystemClock;

public final class b_2 {
    public static final Object a = new Object();
    public static final Object b = new Object();
    public static boolean c;
    public static long d;

    private b_2() {
    }

    public static long a() {
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }
}
