// Stand-in for a phenotype flag supplier of play-services-measurement (an R8 name in the app):
// b.a() hands out its flag holder.
package com.google.android.gms.internal.measurement;

public final class O3_2 {
    public static final O3_2 b = new O3_2();
    private final N3_2 holder = new N3_2();

    public Object a() {
        return holder;
    }
}
