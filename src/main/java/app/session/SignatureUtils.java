package app.session;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Signs chat messages with a key of this device (HMAC-SHA256, Base64 without line breaks). */
public final class SignatureUtils {
    private SignatureUtils() {
    }

    /** The device's Android id, or "" when there is none. */
    public static String getDeviceKey(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The signature of the message together with the token and public key (null parts count as ""). */
    public static String sign(String key, String message, String token, String publicKey) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            byte[] keyBytes = (key == null || key.isEmpty() ? "-" : key).getBytes(StandardCharsets.UTF_8);
            mac.init(new SecretKeySpec(keyBytes, "HmacSHA256"));
            String text = nz(message) + "\n" + nz(token) + "\n" + nz(publicKey);
            return Base64.encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
