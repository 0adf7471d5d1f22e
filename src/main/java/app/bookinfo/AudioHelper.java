/*
 * Creation and readiness are kept apart: the constructor creates the engine, its onInit later sets
 * engineReady, and isAvailable only checks that an engine exists. speak records which page is
 * being read, and the progress listener passes that page to the TtsListener on the main thread.
 * After release drops the engine and the listener, initialize can build a fresh engine.
 */
package app.bookinfo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import hk.obnelor.elibraryplusreader.presentation.reader.TtsListener;

import java.lang.ref.WeakReference;

/**
 * Text-to-speech for the reader and the glossary (the app's TtsHelper): one {@link TextToSpeech}
 * engine, remembering which page is being read and telling a weakly held listener when speech
 * starts and ends.
 */
public final class AudioHelper implements TextToSpeech.OnInitListener {
    public final Context context;
    public TextToSpeech textToSpeech;
    public boolean engineReady;
    public Boolean currentIsFirstPage;
    public WeakReference<TtsListener> listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AudioHelper(Context context) {
        this.context = context.getApplicationContext();
        initialize();
    }

    /** Creates the engine once; true when it could be created. */
    public boolean initialize() {
        if (textToSpeech == null) {
            try {
                // The TextToSpeech constructor can throw; the engine then stays null and
                // isAvailable reports false.
                textToSpeech = new TextToSpeech(context, this);
                textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {
                        notifyListener(true);
                    }

                    @Override
                    public void onDone(String utteranceId) {
                        notifyListener(false);
                    }

                    @Override
                    public void onError(String utteranceId) {
                        notifyListener(false);
                    }
                });
            } catch (RuntimeException e) {
                timber.log.Timber.e(e, "[TTS] Failed to create engine");
                textToSpeech = null;
            }
        }
        // True as soon as an engine exists, even before onInit has reported success.
        return isAvailable();
    }

    @Override
    public void onInit(int status) {
        engineReady = status == TextToSpeech.SUCCESS;
        timber.log.Timber.d("[TTS] onInit status=%d", status);
    }

    public boolean isAvailable() {
        return textToSpeech != null;
    }

    /** Speaks text in place of anything queued; isFirstPage tells which page is read (null: none). */
    public void speak(String text, Boolean isFirstPage) {
        // Only a missing engine or null text stops the call; engineReady is not checked.
        if (!isAvailable() || text == null) return;
        // Stored before speaking, so the start and end callbacks of this utterance report its
        // page.
        currentIsFirstPage = isFirstPage;
        // QUEUE_FLUSH drops current and queued speech, and the current time makes each utterance
        // id unique.
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "tts_" + System.currentTimeMillis());
    }

    private void notifyListener(boolean speaking) {
        // The page is read when the event arrives, not when the posted task runs.
        final Boolean page = currentIsFirstPage;
        // Progress callbacks arrive off the main thread, and posting keeps the listener calls on
        // the UI thread.
        mainHandler.post(() -> {
            TtsListener l = listener != null ? listener.get() : null;
            if (l != null) {
                if (speaking) l.onSpeechStarted(page);
                else l.onSpeechFinished(page);
            }
        });
    }

    public void release() {
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
        listener = null;
        currentIsFirstPage = null;
    }
}
