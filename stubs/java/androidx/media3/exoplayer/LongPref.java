// Stand-in for an R8-renamed class of Firebase Analytics' measurement engine that the minifier
// placed under media3's package (minified as androidx.media3.exoplayer.d0_2 in the app; media3 has
// no such class): a persisted long value, get() reads it and set(long) sets it.
package androidx.media3.exoplayer;

public class LongPref {
    private long value;

    public long get() {
        return value;
    }

    public void set(long newValue) {
        value = newValue;
    }
}
