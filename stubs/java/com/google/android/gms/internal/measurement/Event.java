// Stand-in for the measurement proto message of an event's parameter list (R8-minified as
// gms.internal.measurement.V_2 in the app; not served): a timestamp and the parameters;
// toByteArray() gives its bytes (timestamp, count, then each parameter as name, kind and value).
package com.google.android.gms.internal.measurement;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Event {
    public long timestamp;
    public final List<EventParam> params = new ArrayList<>();

    /** A new builder. */
    public static EventBuilder newBuilder() {
        return new EventBuilder();
    }

    /** Sets the timestamp of message. */
    public static void setTimestampMillis(long timestamp, Event message) {
        message.timestamp = timestamp;
    }

    /** The message's bytes. */
    public byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeLong(timestamp);
            out.writeInt(params.size());
            for (EventParam param : params) {
                out.writeUTF(param.name == null ? "" : param.name);
                if (param.stringValue != null) {
                    out.writeByte('s');
                    out.writeUTF(param.stringValue);
                } else if (param.longValue != null) {
                    out.writeByte('l');
                    out.writeLong(param.longValue);
                } else if (param.doubleValue != null) {
                    out.writeByte('d');
                    out.writeDouble(param.doubleValue);
                } else {
                    out.writeByte('n');
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
