/*
 * Reads the current book's strings through CssFileReader on the IO dispatcher and passes
 * forceRefresh along. The result is an empty list when no book is loaded or the reader returns
 * null.
 */
package app.reader

import app.books.CssFileReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Job to load the current book's highlights/annotations
 */
class LoadHighlightsJob(
    private val viewModel: ReaderViewModel,
    private val forceRefresh: Boolean
) {
    suspend operator fun invoke(): List<String> {
        val book = viewModel.uiState.value.book ?: return emptyList()
        return withContext(Dispatchers.IO) {
            CssFileReader(viewModel.bookRepository, book.id, forceRefresh).invoke()
        } ?: emptyList()
    }
}
