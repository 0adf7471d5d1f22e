package hk.obnelor.elibraryplusreader.presentation.reader

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine

suspend fun ReaderFragment.collectPageState() {
    viewModel.apply {
        // Once each flow has emitted, any new value from the four rebuilds the state.
        combine(
            pages,
            pageIndex,
            uiState,
            isLoading
        ) { pages, pageIndex, uiState, isLoading ->
            val chapter = if (pages.size >= pageIndex && pageIndex > 0) {
                pages[pageIndex - 1]
            } else {
                null
            }
            ReaderState(
                chapter = chapter,
                book = uiState.book,
                totalPage = pages.size,
                isLoading = isLoading,
            )
        }.collect { state ->
            onReaderStateChanged(state)
        }
    }
}
