/*
 * Handles a tap on a Readium decoration. It looks the decoration id up in the view model's current
 * highlight list. When the highlight is found and the event has a rect, it opens the fragment's
 * highlight popup at a normalised integer rect on the UI thread. Returning true tells the
 * navigator the activation was handled; an unknown id returns false.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.graphics.Rect
import android.view.ViewGroup
import logging.AppLogger
import org.readium.r2.navigator.DecorableNavigator

internal class HighlightActivationListener(private val fragment: ReaderFragment) :
    DecorableNavigator.Listener {
    override fun onDecorationActivated(event: DecorableNavigator.OnActivatedEvent): Boolean {
        AppLogger.Logger2.debug("[HIGHLIGHT] Decoration activated: ${event.decoration.id}")
        val highlightId = event.decoration.id
        // Takes the first highlight whose highlightId equals the decoration id, from the list's
        // current snapshot.
        val highlight = fragment.viewModel.highlights.value.find { it.highlightId == highlightId }
        if (highlight != null) {
            AppLogger.Logger2.debug("[HIGHLIGHT] Highlight found: $highlight")
            AppLogger.Logger2.debug("[HIGHLIGHT] event.rect: ${event.rect}")
            // When rect is null, no popup is shown but the event still counts as handled.
            event.rect?.let { rectF ->
                // Fix rect bounds: ensure top <= bottom
                val fixedRect = Rect(
                    rectF.left.toInt(),
                    minOf(rectF.top, rectF.bottom).toInt(),
                    rectF.right.toInt(),
                    maxOf(rectF.top, rectF.bottom).toInt()
                )
                // Example: top 120.7 and bottom 80.2 give Rect top 80 and bottom 120, because
                // toInt truncates.
                AppLogger.Logger2.debug("[HIGHLIGHT] Original RectF: ${rectF}")
                AppLogger.Logger2.debug("[HIGHLIGHT] Fixed Rect: ${fixedRect}")
                
                // Log parent view dimensions
                val parentWidth = (fragment.binding!!.root as ViewGroup).width
                // binding!! throws if the fragment's binding is already cleared. The width and
                // height are only logged.
                val parentHeight = (fragment.binding!!.root as ViewGroup).height
                AppLogger.Logger2.debug("[HIGHLIGHT] Parent view dimensions: ${parentWidth} x ${parentHeight}")
                
                // runOnUiThread runs the block at once on the UI thread, or posts it from any
                // other thread.
                fragment.requireActivity().runOnUiThread {
                    fragment.showHighlightPopup(fixedRect, highlightId)
                }
            }
            return true
        } else {
            AppLogger.Logger2.error("[HIGHLIGHT] Could not find highlight with ID: $highlightId")
        }
        // Returning false for an unmatched id leaves the event unhandled.
        return false
    }
}
