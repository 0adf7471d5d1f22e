// Stand-in for the measurement proto message of an event's parameter list (R8-minified as
// gms.internal.measurement.V_2; not served): a timestamp and the parameters; b() gives its bytes
// (timestamp, count, then each parameter as name, kind and value).
package com.google.android.gms.internal.measurement;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class V_2 {
    public long timestamp;
    public final List<Y_2> params = new ArrayList<>();

    /** A new builder. */
    public static U_2 F() {
        return new U_2();
    }

    /** Sets the timestamp of message. */
    public static void x(long timestamp, V_2 message) {
        message.timestamp = timestamp;
    }

    /** The message's bytes. */
    public byte[] b() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeLong(timestamp);
            out.writeInt(params.size());
            for (Y_2 param : params) {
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
