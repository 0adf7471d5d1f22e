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
}
