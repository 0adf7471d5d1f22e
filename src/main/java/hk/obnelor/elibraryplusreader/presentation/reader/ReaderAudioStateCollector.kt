/*
 * Keeps the audio button icons in step with the view model's isSpeaking and isPaused flows.
 * combine re-emits the latest pair whenever either flow changes. The call suspends for as long as
 * collection runs, so it has to be launched from a coroutine.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import com.ralravik.eclass.R
import kotlinx.coroutines.flow.combine

/**
 * ReaderAudioStateCollector - Observes TTS/Audio state changes
 * Updates audio control buttons based on playback state
 */

internal suspend fun ReaderFragment.collectReaderAudioState() {
    val vm = viewModel
    combine(
        vm.isSpeaking,
        vm.isPaused
    ) { isSpeaking, isPaused -> isSpeaking to isPaused }
    .collect { (isSpeaking, isPaused) ->
        if (isSpeaking) {
            // While speaking, paused shows play so the user can resume, and not paused shows stop.
            val iconResId = if (isPaused) R.drawable.elpr_ic_play else R.drawable.elpr_ic_stop
            (binding as ui.ReaderBinding).zoomOutButton.setImageResource(iconResId)
            // shareButton is only touched in double-page mode, where it acts as the second audio
            // button.
            if (isDoublePageMode()) {
                (binding as ui.ReaderBinding).shareButton.setImageResource(iconResId)
            }
        } else {
            // Audio ended - reset to play state
            (binding as ui.ReaderBinding).zoomOutButton.setImageResource(R.drawable.elpr_ic_play)
            if (isDoublePageMode()) {
                (binding as ui.ReaderBinding).shareButton.setImageResource(R.drawable.elpr_ic_play)
            }
        }
    }
}
