// Stand-in for a phenotype flag reader of play-services-measurement (an R8 name in the app): b()
// loads the flags of its group, which this stand-in keeps at their defaults.
package com.google.android.gms.internal.measurement;

public final class f3_2 {
    public static boolean b() {
        return true;
    }
}
