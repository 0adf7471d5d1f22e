package app.bookinfo

import app.book2.Book
import app.book2.BookSummary
import reader.toc.Chapter
import vocabulary.GlossaryTerm

/**
 * Bundles everything one parse produces; the publication is untyped.
 */
data class ParseResult(
    val book: Book,
    val chapters: List<Chapter>,
    val pages: List<BookSummary>,
    val glossaries: List<GlossaryTerm>,
    val readiumPublication: Any?,
    val parseMetadata: ParseMetadata
)
