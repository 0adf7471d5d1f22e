package app.readium

import app.book2.Book
import app.bookinfo.ParseMetadata

/**
 * Result of enhanced EPUB parsing
 */
data class EpubParseResult(
    val book: Book,
    val chapters: List<Chapter>,
    val pages: List<BookPage>,
    val glossaries: List<Glossary>,
    val parseMetadata: ParseMetadata,
) {
    /**
     * Replaces the generated toString; the label reads "EPubParseResult", so searching logs must
     * use that spelling.
     */
    override fun toString(): String =
        "EPubParseResult(book=$book, chapters=$chapters, pages=$pages, glossaries=$glossaries, " +
            "parseMetadata=$parseMetadata)"
}
