package app.core2;

import com.google.android.gms.internal.measurement.EventParamBuilder;

/** Writes values into the engine's protocol messages. */
public final class ProtoUtils {
    /** Sets the parameter's value by its type; other types leave it unset. */
    public void setParamValue(EventParamBuilder param, Object value) {
        if (value instanceof String) {
            param.setString((String) value);
        } else if (value instanceof Long || value instanceof Integer) {
            param.setLong(((Number) value).longValue());
        } else if (value instanceof Double || value instanceof Float) {
            param.setDouble(((Number) value).doubleValue());
        }
    }
}
