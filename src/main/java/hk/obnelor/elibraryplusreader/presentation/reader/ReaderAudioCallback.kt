/*
 * Relays audio events to ReaderFragment: ready and playback-start both reload the audio controls
 * as playing and refresh the time labels, ready also resets the progress slider to run from 0 to
 * the track duration, and an error only calls toggleControlsVisibility(true).
 */
package hk.obnelor.elibraryplusreader.presentation.reader

/**
 * Handles audio ready and error events for [ReaderFragment].
 */
class ReaderAudioCallback(
    val fragment: ReaderFragment
) {

    fun onAudioReady(isVisible: Boolean) {
        fragment.reloadAudioControls(isPlaying = true, resumeAfterUpdate = true, existingFirst = isVisible)
        fragment.binding!!.progressSlider.valueFrom = 0f
        fragment.binding!!.progressSlider.valueTo = fragment.audioHelper.getDuration()
        fragment.updateAudioTimeLabels()
    }

    fun onPlaybackStarted(isFirstPage: Boolean) {
        fragment.reloadAudioControls(true, true, isFirstPage)
        fragment.updateAudioTimeLabels()
    }

    fun onAudioError(error: String) {
        fragment.toggleControlsVisibility(true)
    }
}
