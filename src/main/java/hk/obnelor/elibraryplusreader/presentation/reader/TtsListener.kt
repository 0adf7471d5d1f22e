package hk.obnelor.elibraryplusreader.presentation.reader

/**
 * Shows the speaking state on [fragment]'s page audio buttons while text-to-speech reads a page.
 * Speech can only be stopped, so a speaking page shows the stop icon.
 */
class TtsListener(
    val fragment: ReaderFragment
) {
    fun onSpeechStarted(isFirstPage: Boolean?) {
        fragment.reloadAudioControls(true, false, isFirstPage)
    }

    fun onSpeechFinished(isFirstPage: Boolean?) {
        fragment.reloadAudioControls(false, false, isFirstPage)
    }
}
