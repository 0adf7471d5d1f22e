package audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * Keeps the system AudioManager once looked up, for the screens and the reader that use it.
 */
public final class AudioManagerHolder {

    public static AudioManager audioManager;

    private AudioManagerHolder() {}

    /** Looks the AudioManager up the first time; later calls keep the one held. */
    public static void init(Context context) {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    /** The bytes as lower-case hex, two digits each. */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
