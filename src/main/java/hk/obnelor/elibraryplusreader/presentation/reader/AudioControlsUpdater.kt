/*
 * Sets the play, stop or pause icons on the reader's audio buttons as a Runnable, so it can be
 * posted to run later, and only logs a warning if the fragment has no view by then. primaryOnly
 * picks the targets: true means only zoomOutButton, false means only the second slot, and null
 * means both. The second slot is shareButton in double-page mode and zoomOutButton otherwise.
 * updateExtraButton swaps the stop icon for pause and also updates prevButton.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import com.ralravik.eclass.R
import logging.AppLogger

class AudioControlsUpdater(
    val reader: ReaderFragment,
    val primaryOnly: Boolean?,
    val playing: Boolean,
    val updateExtraButton: Boolean
) : Runnable {
    override fun run() {
        // The view is read when the runnable runs, not when it is built, so a destroyed view skips
        // the whole update.
        if (reader.view != null) {
            val primaryOnly = this.primaryOnly
            val updateExtraButton = this.updateExtraButton
            // Example: playing, primaryOnly null, updateExtraButton true, single page:
            // zoomOutButton gets pause twice and prevButton gets pause.
            if (playing) {
                val stopIcon = R.drawable.elpr_ic_stop
                if (primaryOnly == null || primaryOnly) {
                    (reader.binding as ui.ReaderBinding).zoomOutButton.setImageResource(if (updateExtraButton) R.drawable.elpr_ic_pause else stopIcon)
                }
                // In single-page mode this also targets zoomOutButton, so with null both branches
                // write the same button.
                if (primaryOnly == null || !primaryOnly) {
                    if (reader.isDoublePageMode()) {
                        (reader.binding as ui.ReaderBinding).shareButton.setImageResource(if (updateExtraButton) R.drawable.elpr_ic_pause else stopIcon)
                    } else {
                        (reader.binding as ui.ReaderBinding).zoomOutButton.setImageResource(if (updateExtraButton) R.drawable.elpr_ic_pause else stopIcon)
                    }
                }
                if (updateExtraButton) {
                    (reader.binding as ui.ReaderBinding).prevButton.setImageResource(R.drawable.elpr_ic_pause)
                }
            } else {
                // Not playing shows play on the same buttons the playing branch would pick.
                if (primaryOnly == null || primaryOnly) {
                    (reader.binding as ui.ReaderBinding).zoomOutButton.setImageResource(R.drawable.elpr_ic_play)
                }
                if (primaryOnly == null || !primaryOnly) {
                    if (reader.isDoublePageMode()) {
                        (reader.binding as ui.ReaderBinding).shareButton.setImageResource(R.drawable.elpr_ic_play)
                    } else {
                        (reader.binding as ui.ReaderBinding).zoomOutButton.setImageResource(R.drawable.elpr_ic_play)
                    }
                }
                if (updateExtraButton) {
                    (reader.binding as ui.ReaderBinding).prevButton.setImageResource(R.drawable.elpr_ic_play)
                }
            }
        } else {
            AppLogger.Logger2.warn("[TTS] reloadAudioControls: view is null in post lambda, skipping update")
        }
    }
}
