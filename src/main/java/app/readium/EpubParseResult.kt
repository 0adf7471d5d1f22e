/*
 * Bundles everything one enhanced EPUB parse yields: the book, its chapters, page summaries,
 * glossary terms and parse metadata.
 */
package app.readium

import app.book2.Book
import app.book2.BookSummary
import app.bookinfo.ParseMetadata
import reader.toc.Chapter
import vocabulary.GlossaryTerm

/**
 * Result of enhanced EPUB parsing
 */
data class EpubParseResult(
    val book: Book,
    val chapters: List<Chapter>,
    val pages: List<BookSummary>,
    val glossaries: List<GlossaryTerm>,
    val parseMetadata: ParseMetadata,
) {
    /**
     * Lists all five properties, in the same form as the generated data-class text.
     */
    override fun toString(): String =
        "EPubParseResult(book=$book, chapters=$chapters, pages=$pages, glossaries=$glossaries, " +
            "parseMetadata=$parseMetadata)"
}
