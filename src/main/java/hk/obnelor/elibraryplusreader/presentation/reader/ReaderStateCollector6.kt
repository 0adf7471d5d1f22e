package hk.obnelor.elibraryplusreader.presentation.reader

import app.background.ViewUtils
import kotlinx.coroutines.flow.combine
import reader.epub.BookType

/**
 * Observes the reader view model state flows and updates the UI
 */

internal suspend fun ReaderFragment.collectReaderState() {
    val vm = viewModel
    // The shown page (its href) and pageIndex only trigger re-runs; their values
    // are ignored. The table of contents is the chapters of the reader state.
    combine(
        vm.uiState,
        vm.href,
        vm.pageIndex,
        vm.highlights
    ) { readerData, _, _, annotations ->
        Triple(readerData, readerData.chapters, annotations)
    }.collect { (readerData, tocChapters, annotations) ->
        // Handle TOC chapters
        if (tocChapters != null) {
            universalTocChapters = tocChapters
        }

        // Handle annotations (Reading Bar highlights)
        if (readerData.book?.bookType == BookType.TEXT && !annotations.isNullOrEmpty() && !annotationsDisplayed) {
            // Runs only for text books with annotations, and only while annotationsDisplayed is
            // false.
            applyDecorations(annotations)
            annotationsDisplayed = true
        }

        // Show/hide loading
        if (readerData.book == null) {
            // Only shows the wheel while no book is loaded; the isLoading collector hides it.
            ViewUtils.setVisible((binding as ui.ReaderBinding).tocLoadingWheel, true)
        }
    }
}
