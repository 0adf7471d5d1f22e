package app.bookinfo

import app.book2.Book
import reader.toc.Chapter

/**
 * Bundles everything one parse produces; pages, glossaries and the publication are untyped.
 */
data class ParseResult(
    val book: Book,
    val chapters: List<Chapter>,
    val pages: List<Any?>,
    val glossaries: List<Any?>,
    val readiumPublication: Any?,
    val parseMetadata: ParseMetadata
)
