package hk.obnelor.elibraryplusreader.presentation.reader

import app.background.ViewUtils
import kotlinx.coroutines.flow.combine
import reader.epub.BookType

/**
 * Observes the reader view model state flows and updates the UI
 */

internal suspend fun ReaderFragment.collectReaderState() {
    val vm = viewModel
    // contentState and navigationState only trigger re-runs; their values are ignored.
    combine(
        vm.readerData,
        vm.tocChapters,
        vm.contentState,
        vm.navigationState,
        vm.annotations
    ) { readerData, tocChapters, _, _, annotations ->
        Triple(readerData, tocChapters, annotations)
    }.collect { (readerData, tocChapters, annotations) ->
        // Handle TOC chapters
        if (tocChapters != null) {
            universalTocChapters = tocChapters
        }

        // Handle annotations (Reading Bar highlights)
        if (readerData?.bookType == BookType.TEXT && !annotations.isNullOrEmpty() && !viewModel.annotationsDisplayed) {
            // Runs only for text books with annotations, and only while annotationsDisplayed is
            // false.
            viewModel.displayAnnotations()
        }

        // Show/hide loading
        if (readerData?.isLoaded == false) {
            // Only shows the bar; a null readerData leaves it unchanged.
            ViewUtils.setVisible((binding as ui.ReaderBinding).progressBar, true)
        }
    }
}
