// Stand-in for the builder of the measurement proto message of one event parameter (R8-minified
// as gms.internal.measurement.X_2 in the app; not served).
package com.google.android.gms.internal.measurement;

public final class EventParamBuilder {
    public final EventParam param = new EventParam();

    /** Sets the name. */
    public EventParamBuilder setName(String name) {
        param.name = name;
        return this;
    }

    public EventParamBuilder setString(String value) {
        param.stringValue = value;
        return this;
    }

    public EventParamBuilder setLong(long value) {
        param.longValue = value;
        return this;
    }

    public EventParamBuilder setDouble(double value) {
        param.doubleValue = value;
        return this;
    }
}
