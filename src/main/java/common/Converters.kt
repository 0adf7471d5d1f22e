/*
 * Maps between EpubHighlight and its HighlightEntity row field by field. HighlightContent is
 * spread over three columns, and the style, colour and sync status enums are stored by name.
 * toHighlight reverses this by looking each stored name up among the enum entries. A value written
 * by toHighlightEntity reads back unchanged unless its constant has since been renamed or removed,
 * or its note was null.
 */
package common

import reader.epub.SyncStatus
import reader.highlight.EpubHighlight
import reader.highlight.HighlightColor
import reader.highlight.HighlightContent
import reader.highlight.HighlightEntity
import reader.highlight.HighlightStyle

/**
 * Turns highlights into their Realm rows and back. Enums are kept by name; a name the app no
 * longer knows reads back as the first constant (HIGHLIGHT, HIGHLIGHT_YELLOW, NONE).
 */
object Converters {
    @JvmStatic
    fun toHighlightEntity(highlight: EpubHighlight): HighlightEntity = HighlightEntity().also {
        it.id = highlight.highlightId
        it.bookId = highlight.bookId
        it.userId = highlight.userId
        it.href = highlight.href
        it.cfiRange = highlight.cfiRange
        it.highlight = highlight.content.highlight
        it.leftContext = highlight.content.leftContext
        it.rightContext = highlight.content.rightContext
        it.type = highlight.type.name
        it.color = highlight.color.name
        // A null note is stored as null. toHighlight later turns it into an empty string.
        it.note = highlight.note
        it.date = highlight.date
        it.pendingSyncStatus = highlight.pendingSyncStatus.name
    }

    @JvmStatic
    fun toHighlight(entity: HighlightEntity): EpubHighlight = EpubHighlight(
        entity.id,
        entity.bookId,
        entity.userId,
        entity.href,
        entity.cfiRange,
        HighlightContent(entity.highlight, entity.leftContext, entity.rightContext),
        HighlightStyle.entries.firstOrNull { it.name == entity.type } ?: HighlightStyle.HIGHLIGHT,
        HighlightColor.entries.firstOrNull { it.name == entity.color } ?: HighlightColor.HIGHLIGHT_YELLOW,
        entity.note ?: "",
        entity.date,
        SyncStatus.entries.firstOrNull { it.name == entity.pendingSyncStatus } ?: SyncStatus.NONE,
    )
}
