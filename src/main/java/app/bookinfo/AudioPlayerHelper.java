/*
 * Playback depends on prepared and mediaPlayer together. play, isPlaying and duration check
 * isPrepared first, and stopPlayback and release clear prepared, so a stopped track has to be
 * loaded again. play starts the player and the polling task, which is posted only when a handler
 * is set. Each start replaces the posted TaskDispatcher and each stop removes it. The reader
 * callback is held weakly and is told when playback starts and when it stops.
 */
package app.bookinfo;

import android.media.MediaPlayer;
import android.os.Handler;

import app.background.TaskDispatcher;
import hk.obnelor.elibraryplusreader.presentation.reader.ReaderAudioCallback;

import java.lang.ref.WeakReference;

/**
 * Plays a page's MP3 for the reader through one {@link MediaPlayer} and polls its progress
 * (TaskDispatcher task 22) while playing.
 */
public final class AudioPlayerHelper {
    public final int startPosition;
    public MediaPlayer mediaPlayer;
    public String currentFilePath;
    public boolean prepared;
    public boolean isFirstPage;
    public boolean isInitialized;
    public boolean isActive;
    public Handler handler;
    public WeakReference<ReaderAudioCallback> callbackRef;
    private TaskDispatcher progressTask;

    public AudioPlayerHelper(int startPosition) {
        this.startPosition = startPosition;
    }

    public WeakReference<ReaderAudioCallback> getListener() {
        return callbackRef;
    }

    public void setListener(WeakReference<ReaderAudioCallback> listener) {
        callbackRef = listener;
    }

    public boolean isPrepared() {
        return prepared && mediaPlayer != null;
    }

    public boolean isPlaying() {
        try {
            // isPlaying throws IllegalStateException in some player states, and those states count
            // as not playing.
            return isPrepared() && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** Duration of the loaded track in ms, 0 while nothing is prepared. */
    public long duration() {
        // In milliseconds, so a 90-second track gives 90000.
        return isPrepared() ? mediaPlayer.getDuration() : 0L;
    }

    public float getDuration() {
        return (float) duration();
    }

    public void play() {
        if (!isPrepared()) return;
        mediaPlayer.start();
        startProgressUpdates();
        ReaderAudioCallback callback = callbackRef != null ? callbackRef.get() : null;
        if (callback != null) {
            callback.onPlaybackStarted(isFirstPage);
        }
    }

    /** Follows the player: polls progress while it plays, stops polling otherwise. */
    public void updateState() {
        if (isPlaying()) {
            startProgressUpdates();
        } else {
            stopProgressUpdates();
        }
    }

    public void startProgressUpdates() {
        isActive = true;
        // Without a handler the flag is set but nothing is posted, so no progress is polled.
        if (handler == null) return;
        // The previous task is removed first, so a repeated start replaces the posted task instead
        // of adding a second one.
        if (progressTask != null) handler.removeCallbacks(progressTask);
        progressTask = new TaskDispatcher(this, 22);
        handler.post(progressTask);
    }

    public void stopProgressUpdates() {
        isActive = false;
        if (handler != null && progressTask != null) {
            handler.removeCallbacks(progressTask);
        }
        progressTask = null;
    }

    /**
     * Stops the track; a stopped player must be prepared again, so the loaded track is dropped.
     * The reader's audio buttons then show Play.
     */
    public void stopPlayback() {
        stopProgressUpdates();
        if (mediaPlayer != null) {
            try {
                // stop is called only on a prepared player. The catch keeps an invalid state from
                // skipping the reset of the fields below.
                if (prepared) mediaPlayer.stop();
            } catch (IllegalStateException e) {
                timber.log.Timber.w(e, "[AudioPlayerHelper] stop failed");
            }
        }
        prepared = false;
        currentFilePath = null;
        ReaderAudioCallback callback = callbackRef != null ? callbackRef.get() : null;
        if (callback != null) {
            callback.getFragment().reloadAudioControls(false, true, null);
        }
    }

    public void release() {
        stopProgressUpdates();
        if (mediaPlayer != null) {
            // Unlike stopPlayback, release frees the player and tells no callback.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        currentFilePath = null;
    }
}
