// Stand-in for a Phenotype flag set of the Firebase measurement engine (R8-minified as
// gms.internal.measurement.Z1_2; play-services-measurement is not served). No flag service runs
// here, so the flags hold their compiled-in defaults.
package com.google.android.gms.internal.measurement;

public final class Z1_2 implements a2_2 {
    public static final H2_2.Flag a = new H2_2.Flag(Boolean.TRUE);
    public static final H2_2.Flag b = new H2_2.Flag(Boolean.TRUE);
    public static final H2_2.Flag c = new H2_2.Flag(Boolean.TRUE);
}
