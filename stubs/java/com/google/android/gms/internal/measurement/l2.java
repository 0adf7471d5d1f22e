// Stand-in for a Phenotype flag set of the Firebase measurement engine (R8-minified as
// gms.internal.measurement.l2; play-services-measurement is not served). No flag service runs
// here, so the flags hold their compiled-in defaults.
package com.google.android.gms.internal.measurement;

public final class l2 implements m2 {
    public static final H2_2.Flag y = new H2_2.Flag(1000L);
}
