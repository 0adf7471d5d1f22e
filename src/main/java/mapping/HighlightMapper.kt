package mapping

import app.ebook.sync.CreateHighlightRequest
import app.ebook.sync.UpdateHighlightRequest
import reader.highlight.EpubHighlight

/**
 * Builds the e-book server's highlight requests: the style goes by its value ("highlight",
 * "underline"), the colour by hex code and by name, as ReaderHelpers.parseHighlights reads them
 * back.
 */
object HighlightMapper {
    @JvmStatic
    fun toCreateRequest(highlight: EpubHighlight): CreateHighlightRequest = CreateHighlightRequest(
        user_id = highlight.userId,
        book_id = highlight.bookId,
        href = highlight.href,
        cfi_range = highlight.cfiRange,
        content = highlight.content.highlight,
        content_before = highlight.content.leftContext,
        content_after = highlight.content.rightContext,
        type = highlight.type.value,
        name = highlight.color.name,
        color = highlight.color.hex,
        note = highlight.note,
        date = highlight.date,
    )

    @JvmStatic
    fun toUpdateRequest(highlight: EpubHighlight): UpdateHighlightRequest = UpdateHighlightRequest(
        id = highlight.highlightId,
        user_id = highlight.userId,
        book_id = highlight.bookId,
        href = highlight.href,
        cfi_range = highlight.cfiRange,
        content = highlight.content.highlight,
        type = highlight.type.value,
        name = highlight.color.name,
        color = highlight.color.hex,
        note = highlight.note,
        date = highlight.date,
    )
}
