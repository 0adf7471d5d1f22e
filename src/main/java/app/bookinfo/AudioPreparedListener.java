/*
 * Runs when MediaPlayer has prepared a track: it records the track as the helper's current file,
 * marks the helper prepared, starts playback, tells the reader callback the audio is ready, then
 * has the helper refresh its state.
 */
package app.bookinfo;

import android.media.MediaPlayer;

import hk.obnelor.elibraryplusreader.presentation.reader.ReaderAudioCallback;

import java.lang.ref.WeakReference;

public final class AudioPreparedListener implements MediaPlayer.OnPreparedListener {
    public final AudioPlayerHelper playerHelper;
    public final String trackName;
    /**
     * Passed unchanged to onAudioReady.
     */
    public final boolean notifyReady;

    public AudioPreparedListener(AudioPlayerHelper playerHelper, String trackName, boolean notifyReady) {
        this.playerHelper = playerHelper;
        this.trackName = trackName;
        this.notifyReady = notifyReady;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        AudioPlayerHelper helper = playerHelper;

        // Helper fields are written before playback starts and before the callback and updateState
        // run, so those later steps find the new track in place.
        helper.currentFilePath = trackName;
        helper.prepared = true;
        mp.start();

        // Notify callback
        WeakReference<ReaderAudioCallback> ref = helper.callbackRef;
        if (ref != null) {
            ReaderAudioCallback callback = ref.get();
            if (callback != null) {
                callback.onAudioReady(notifyReady);
            }
        }

        helper.updateState();
        timber.log.Timber.d("[AudioPlayerHelper] Loaded and started playing: " + trackName);
    }
}
