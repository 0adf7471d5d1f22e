/*
 * Reads the current book's strings through JsFileReader on the IO dispatcher, and gives an empty
 * list when no book is loaded or the reader returns null.
 */
package app.reader

import app.books.JsFileReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Job to load the current book's glossary data
 */
class LoadGlossaryJob(private val viewModel: ReaderViewModel) {
    suspend operator fun invoke(): List<String> {
        val book = viewModel.uiState.value.book ?: return emptyList()
        return withContext(Dispatchers.IO) {
            JsFileReader(viewModel.bookRepository, book.id).invoke()
        } ?: emptyList()
    }
}
