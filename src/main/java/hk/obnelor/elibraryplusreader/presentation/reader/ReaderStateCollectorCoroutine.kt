package hk.obnelor.elibraryplusreader.presentation.reader

import kotlinx.coroutines.flow.combine

suspend fun ReaderFragment.collectPageState() {
    viewModel.apply {
        // Once each flow has emitted, any new value from the four rebuilds the state; the book's
        // pages are its chapters, and pageIndex is 1-based.
        combine(
            chapters,
            pageIndex,
            uiState,
            isLoading
        ) { pages, pageIndex, uiState, isLoading ->
            InteractiveBookUpdateData(
                interactiveBookPages = pages,
                currentInteractiveBookPageIndex = pageIndex,
                bookType = uiState.book?.bookType,
                isLoading = isLoading,
            )
        }.collect(ReaderFlowCollector(this@collectPageState, 6))
    }
}
