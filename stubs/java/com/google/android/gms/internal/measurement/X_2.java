// Stand-in for the builder of the measurement proto message of one event parameter (R8-minified
// as gms.internal.measurement.X_2; not served).
package com.google.android.gms.internal.measurement;

public final class X_2 {
    public final Y_2 param = new Y_2();

    /** Sets the name. */
    public X_2 i(String name) {
        param.name = name;
        return this;
    }

    public X_2 setString(String value) {
        param.stringValue = value;
        return this;
    }

    public X_2 setLong(long value) {
        param.longValue = value;
        return this;
    }

    public X_2 setDouble(double value) {
        param.doubleValue = value;
        return this;
    }
}
