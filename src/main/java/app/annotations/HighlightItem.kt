/*
 * Adapts an EpubHighlight to ListItem: text carries its highlight id, chapter its CFI range, and
 * the page number is always null.
 */
package app.annotations

import reader.highlight.EpubHighlight

data class HighlightItem(
    val highlight: EpubHighlight
) : ListItem() {
    override val text: String = highlight.highlightId
    override val chapter: String = highlight.cfiRange
    override val pageNumber: Int?
        get() = null
    override val location: String = highlight.href
    override val timestamp: Long = highlight.date
}
