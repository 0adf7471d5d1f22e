/*
 * Routes a click on a reader text action by the action code fixed at construction: 0 speaks the
 * text through TTS, 1 passes it with the book's display settings to DateFormatter.handleSelection,
 * 3 to 9 go to dispatchViewEvent, and every other code goes to onTextActionClicked.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.view.View
import reader.epub.EpubDisplaySettings
import state.DateFormatter
import logging.AppLogger
import app.bookinfo.TtsSpeakAction

class ReaderClickListener(
    private val fragment: ReaderFragment,
    private val text: String?,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                // Speak the selected text if TTS is available
                val ttsHelper = fragment.ttsHelper
                // The action is built before the availability check but invoked only when TTS is
                // available; either way the popup is dismissed.
                val handler = TtsSpeakAction(ttsHelper, text, null, 0)
                if (!ttsHelper.isAvailable) {
                    AppLogger.log("TTS not available")
                } else {
                    handler.invoke()
                }
                fragment.dismissToolbarPopup()
            }
            1 -> {
                if (fragment.viewModel.uiState.value.book != null) {
                    // Returns from onClick without dismissing the popup when the publication state
                    // or its publication is null.
                    val publication = fragment.publicationState?.let { ps -> ps.publication } ?: return
                    // Falls back to default EpubDisplaySettings when the book has none.
                    val baseSettings = fragment.viewModel.uiState.value.book?.displaySettings ?: EpubDisplaySettings()
                    DateFormatter.handleSelection(fragment, publication, baseSettings, text.orEmpty())
                }
                fragment.dismissToolbarPopup()
            }
            2 -> { fragment.onTextActionClicked(view!!, text); }
            3 -> { fragment.dispatchViewEvent(view!!, text); }
            4 -> { fragment.dispatchViewEvent(view!!, text); }
            5 -> { fragment.dispatchViewEvent(view!!, text); }
            6 -> { fragment.dispatchViewEvent(view!!, text); }
            7 -> { fragment.dispatchViewEvent(view!!, text); }
            8 -> { fragment.dispatchViewEvent(view!!, text); }
            9 -> { fragment.dispatchViewEvent(view!!, text); }
            10 -> { fragment.onTextActionClicked(view!!, text); }
            else -> { fragment.onTextActionClicked(view!!, text); }
        }
    }
}
