/*
 * Loads a book, its chapters, pages and glossary terms for chapterIndex through the view model and
 * publishes them as one new ReaderUiState. Any exception stops the sequence and only sets the
 * error on the previous state.
 */
package app.reader

import logging.AppLogger
import reader.epub.BookType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import app.books.GlossaryLoader
import vocabulary.GlossaryTerm

/**
 * Job to load book content and metadata
 */
class LoadBookJob(private val viewModel: ReaderViewModel, val chapterIndex: Int) {
    suspend operator fun invoke() {
        try {
            AppLogger.logger.info("[LOADING STATE] Book loading started")
            // Clears a previous error so that a retry starts without the old message.
            viewModel._uiState.update { it.withError(null) }

            val book = viewModel.loadBook(chapterIndex)
            val chapters = viewModel.loadChapters(chapterIndex)
            val pages = viewModel.loadPages(chapterIndex)

            if (book.bookType == BookType.INTERACTIVE) {
                viewModel._chapters.value = pages
            }

            val glossaries = withContext(Dispatchers.IO) {
                GlossaryLoader(chapterIndex).load().filterIsInstance<GlossaryTerm>()
            }

            // Clamp the stored position to the available pages
            val initialPageIndex = book.lastReadPosition.coerceIn(0, maxOf(pages.lastIndex, 0))
            // Example: a stored position of 12 with 5 pages clamps to 4; with no pages the range
            // is 0..0, and getOrNull yields null instead of throwing.
            val initialPage = pages.getOrNull(initialPageIndex)
            // Picks the first chapter whose href matches the page's href; it is null when none
            // match or there is no page.
            val initialChapter = initialPage?.let { page ->
                chapters.find { it.href == page.href }
            }

            viewModel._uiState.update {
                ReaderUiState(
                    book = book,
                    currentChapter = initialChapter,
                    currentPage = initialPage,
                    chapters = chapters,
                    pages = pages,
                    currentPageIndex = initialPageIndex,
                    totalPages = pages.size,
                    glossaries = glossaries,
                    error = null
                )
            }

            AppLogger.logger.info("[LOADING STATE] Book loading completed successfully")
        } catch (e: Exception) {
            AppLogger.logger.error(e, "Failed to load book")
            AppLogger.logger.info("[LOADING STATE] Error occurred during book loading: Failed to load book")
            // The rest of the previous state is kept, so earlier content stays in place alongside
            // the message.
            viewModel._uiState.update { it.withError("Failed to load book: ${e.message}") }
        }
    }
}
