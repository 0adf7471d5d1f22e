// Stand-in for the measurement proto message of one event parameter (R8-minified as
// gms.internal.measurement.Y_2 in the app; play-services-measurement is not served): a name and
// one value (string, long or double).
package com.google.android.gms.internal.measurement;

public final class EventParam {
    public String name;
    public String stringValue;
    public Long longValue;
    public Double doubleValue;

    /** A new builder. */
    public static EventParamBuilder newBuilder() {
        return new EventParamBuilder();
    }
}
