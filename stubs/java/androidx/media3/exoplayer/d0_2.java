// Stand-in for an R8-renamed class of Firebase Analytics' measurement engine that the minifier
// placed under media3's package (media3 has no such class): a persisted long value, g() reads it
// and h(long) sets it.
package androidx.media3.exoplayer;

public class d0_2 {
    private long value;

    public long g() {
        return value;
    }

    public void h(long newValue) {
        value = newValue;
    }
}
