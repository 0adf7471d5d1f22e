// Stand-in for a Phenotype flag holder of the Firebase measurement engine (R8-minified as
// gms.internal.measurement.j2_2; play-services-measurement is not served). No flag service runs
// here, so the flags hold their compiled-in defaults.
package com.google.android.gms.internal.measurement;

public final class j2_2 {
    /** The holder; a() gives the flag set. */
    public static final j2_2 b = new j2_2();

    private j2_2() {}

    public Object a() {
        return new l2();
    }
}
