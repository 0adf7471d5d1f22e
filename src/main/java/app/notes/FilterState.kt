package app.notes

import app.notes2.EpubNote
import reader.highlight.EpubHighlight
import reader.toc.Chapter

/**
 * Everything the notes list is filtered by: the book's highlights and notes, the chosen chapter
 * (or page, for page books) and the three type flags. NoteListFilter turns it into the visible
 * list.
 */
data class FilterState(
    val highlights: List<EpubHighlight> = emptyList(),
    val notes: List<EpubNote> = emptyList(),
    val chapter: Chapter? = null,
    val page: Int? = null,
    val underlineFilter: Boolean = false,
    val noteFilter: Boolean = false,
    val highlightFilter: Boolean = false,
)
