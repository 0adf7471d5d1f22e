// Stand-in for a Phenotype flag holder of the Firebase measurement engine (R8-minified as
// gms.internal.measurement.p2_2; not served): b() reads whether the flag's feature is on. No flag
// service runs here, so it reads the compiled-in default, on.
package com.google.android.gms.internal.measurement;

public final class p2_2 {
    /** The flag set (its defaults). */
    public static final H2_2.Holder b = new H2_2.Holder();

    private p2_2() {}

    public static boolean b() {
        return true;
    }
}
