// Stand-in for a Phenotype flag holder of the Firebase measurement engine (R8-minified as
// gms.internal.measurement.Y1_2; play-services-measurement is not served). No flag service runs
// here, so the flags hold their compiled-in defaults.
package com.google.android.gms.internal.measurement;

public final class Y1_2 {
    /** The holder; a() gives the flag set. */
    public static final Y1_2 b = new Y1_2();

    private Y1_2() {}

    public Object a() {
        return new Z1_2();
    }
}
