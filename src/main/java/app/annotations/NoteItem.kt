/*
 * Adapts an EpubNote to ListItem, using the note id as text and passing its page number through
 * unchanged.
 */
package app.annotations

import app.notes2.EpubNote

data class NoteItem(
    val note: EpubNote
) : ListItem() {
    override val text: String = note.id
    /**
     * A note without a CFI range gets an empty chapter string.
     */
    override val chapter: String = note.cfiRange ?: ""
    override val pageNumber: Int? = note.pageNum
    override val location: String = note.href
    override val timestamp: Long = note.date
}
