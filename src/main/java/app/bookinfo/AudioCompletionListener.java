/*
 * Reacts to the end of a MediaPlayer track: it stops playback through the shared
 * AudioPlayerHelper, asks the reader fragment behind the helper's callback to show its controls
 * again, then logs the finished track name.
 */
package app.bookinfo;

import android.media.MediaPlayer;

import hk.obnelor.elibraryplusreader.presentation.reader.ReaderAudioCallback;
import hk.obnelor.elibraryplusreader.presentation.reader.ReaderFragment;

import java.lang.ref.WeakReference;

public final class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
    public final AudioPlayerHelper playerHelper;
    public final String trackName;

    public AudioCompletionListener(AudioPlayerHelper playerHelper, String trackName) {
        this.playerHelper = playerHelper;
        this.trackName = trackName;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        AudioPlayerHelper helper = playerHelper;
        // Playback is stopped before any callback checks, so it happens even when no reader
        // callback can be reached.
        helper.stopPlayback();
        // The callback is held weakly, so the reference or its target may be null once the reader
        // is gone; either case skips the UI step.
        WeakReference<ReaderAudioCallback> ref = helper.callbackRef;
        if (ref != null) {
            ReaderAudioCallback callback = ref.get();
            if (callback != null) {
                callback.getFragment().toggleControlsVisibility(true);
            }
        }
        timber.log.Timber.d("[AudioPlayerHelper] Playback completed: ".concat(trackName));
    }
}
