package app.crypto;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds a Mac keyed with the given key text, for signing request parameters (HMAC-SHA256; type 2
 * is the only type the callers use).
 */
public final class MacHolder {

    public final int type;

    public Object mac;

    public MacHolder(String key, int type) {
        this.type = type;
        try {
            Mac hmac = Mac.getInstance("HmacSHA256");
            hmac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            this.mac = hmac;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
