// Stand-in for a Phenotype flag holder of the Firebase measurement engine (R8-minified as
// gms.internal.measurement.p2_2; not served): b() reads whether the flag's feature is on. No flag
// service runs here, so it reads the compiled-in default, on.
package com.google.android.gms.internal.measurement;

public final class p2_2 {
    /** The holder; a() gives the flag set (its defaults). */
    public static final Holder b = new Holder();

    public static final class Holder {
        public Object a() {
            return new r2_2();
        }
    }

    private p2_2() {}

    public static boolean b() {
        return true;
    }
}
