/*
 * Loudness listener that changes nothing: each update returns the very bundle it was given, and
 * one shared instance serves every caller.
 */
package codec;

import android.media.LoudnessCodecController;
import android.media.MediaCodec;
import android.os.Bundle;

/** Hands the loudness parameters to the codec unchanged. */
public final class DefaultParameterUpdater implements LoudnessCodecController.OnLoudnessCodecUpdateListener {
    public static final DefaultParameterUpdater instance = new DefaultParameterUpdater();

    @Override
    public Bundle onLoudnessCodecUpdate(MediaCodec codec, Bundle parameters) {
        return parameters;
    }
}
