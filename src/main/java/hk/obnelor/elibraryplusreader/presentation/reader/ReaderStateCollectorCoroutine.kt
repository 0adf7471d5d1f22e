package hk.obnelor.elibraryplusreader.presentation.reader

import app.book2.BookSummary
import app.reader.ReaderUiState
import kotlinx.coroutines.flow.combine

suspend fun ReaderFragment.collectPageState() {
    viewModel.apply {
        // Once each flow has emitted, any new value from the four rebuilds the state; the book's
        // pages are its chapters, and pageIndex is 1-based.
        combine(
            chapters,
            pageIndex,
            uiState,
            isLoading,
            @Suppress("UNCHECKED_CAST")
            (ChapterStateCombiner(5, null, 0) as suspend (List<BookSummary>, Int, ReaderUiState, Boolean) -> InteractiveBookUpdateData)
        ).collect(ReaderFlowCollector(this@collectPageState, 6))
    }
}
