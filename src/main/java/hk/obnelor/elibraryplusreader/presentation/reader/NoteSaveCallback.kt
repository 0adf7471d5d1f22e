/*
 * Runs when note text is submitted. Kind 0 adds a new yellow highlight that carries the note, and
 * any other kind updates the note on the existing highlight whose id arrives as chapterId. Both
 * paths then dismiss popups and refresh.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import reader.highlight.HighlightColor
import reader.highlight.HighlightStyle

class NoteSaveCallback(
    private val host: ReaderFragment,
    private val chapterId: String,
    private val kind: Int
) : Function1<String, Unit> {
    override fun invoke(noteText: String) {
        when(kind) {
            0 -> {
                // Throws NullPointerException if audioSource or bookmarkManager is null when kind
                // is 0.
                val spineHref = host.audioSource!!
                val href = spineHref
                val fragment = host.bookmarkManager!!
                val cfi = fragment
                val style = HighlightStyle.HIGHLIGHT
                val color = HighlightColor.HIGHLIGHT_YELLOW
                host.viewModel.addHighlight(chapterId, href, cfi, style, color, noteText)
                host.dismissPopupsAndRefresh()
            }
            else -> {
                host.viewModel.updateHighlight(highlightId = chapterId, note = noteText)
                host.dismissPopupsAndRefresh()
            }
        }
    }
}
