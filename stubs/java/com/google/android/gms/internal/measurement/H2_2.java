// Stand-in for a Phenotype flag holder of the Firebase measurement engine (R8-minified as
// gms.internal.measurement.H2_2; not served): b.a() gives the flag set. No flag service runs
// here, so the set holds the compiled-in defaults.
package com.google.android.gms.internal.measurement;

public final class H2_2 {
    public static final Holder b = new Holder();

    private H2_2() {}

    public static final class Holder {
        /** The flag set (its defaults). */
        public Object a() {
            return this;
        }
    }

    /** One flag; b() reads its value. */
    public static final class Flag {
        private final Object value;

        public Flag(Object value) {
            this.value = value;
        }

        public Object b() {
            return value;
        }
    }
}
