// Stand-in for the measurement proto message of one event parameter (R8-minified as
// gms.internal.measurement.Y_2; play-services-measurement is not served): a name and one value
// (string, long or double).
package com.google.android.gms.internal.measurement;

public final class Y_2 {
    public String name;
    public String stringValue;
    public Long longValue;
    public Double doubleValue;

    /** A new builder. */
    public static X_2 J() {
        return new X_2();
    }
}
