/*
 * Handles a MediaPlayer error by stopping playback through the shared AudioPlayerHelper, logging
 * the what and extra codes, and passing the same message to the reader callback while it can still
 * be reached.
 */
package app.bookinfo;

import android.media.MediaPlayer;

import hk.obnelor.elibraryplusreader.presentation.reader.ReaderAudioCallback;

import java.lang.ref.WeakReference;

public final class AudioErrorListener implements MediaPlayer.OnErrorListener {
    public final AudioPlayerHelper playerHelper;

    public AudioErrorListener(AudioPlayerHelper playerHelper) {
        this.playerHelper = playerHelper;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        AudioPlayerHelper helper = playerHelper;
        helper.stopPlayback();

        // Example: what=1, extra=0 gives "MediaPlayer error: what=1, extra=0", and that text goes
        // to both the log and the callback.
        String errorMsg = "MediaPlayer error: what=" + what + ", extra=" + extra;
        timber.log.Timber.e("[AudioPlayerHelper] " + errorMsg);

        // Notify callback
        WeakReference<ReaderAudioCallback> ref = helper.callbackRef;
        if (ref != null) {
            ReaderAudioCallback callback = ref.get();
            if (callback != null) {
                callback.onAudioError(errorMsg);
            }
        }

        // Returning true tells MediaPlayer the error is consumed, so it does not go on to call the
        // completion listener.
        return true; // Indicate error was handled
    }
}
