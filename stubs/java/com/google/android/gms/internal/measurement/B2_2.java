// Stand-in for a Firebase measurement phenotype flag holder (play-services-measurement, internal
// and minified, no served release has it): b the shared holder, a() its flag values, read only to
// load them.
package com.google.android.gms.internal.measurement;

public class B2_2 {
    public static final B2_2 b = new B2_2();

    public Object a() { return this; }
}
