package hk.obnelor.elibraryplusreader.presentation.reader

import app.book2.BookSummary
import reader.epub.BookType

/**
 * Data class for interactive book update.
 */
data class InteractiveBookUpdateData(
    val interactiveBookPages: List<BookSummary>,
    val currentInteractiveBookPageIndex: Int,
    val bookType: BookType?,
    val isLoading: Boolean
)
