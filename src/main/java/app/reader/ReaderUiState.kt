/*
 * Holds everything the reader screen shows as one immutable snapshot; LoadBookJob builds it whole
 * and replaces it, while withError changes only the message.
 */
package app.reader

import app.book2.Book
import app.book2.BookSummary
import reader.toc.Chapter
import vocabulary.GlossaryTerm

/**
 * Consolidated UI state for the reader
 */
data class ReaderUiState(
    val book: Book?,
    val currentChapter: Chapter?,
    val currentPage: BookSummary?,
    val chapters: List<Chapter>,
    val pages: List<BookSummary>,
    val currentPageIndex: Int,
    val totalPages: Int,
    val glossaries: List<GlossaryTerm>,
    val error: String?
) {
    fun withError(error: String?) = copy(error = error)
}
