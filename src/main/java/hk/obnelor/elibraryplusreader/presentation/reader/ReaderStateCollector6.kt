package hk.obnelor.elibraryplusreader.presentation.reader

import app.background.ViewUtils
import kotlinx.coroutines.flow.combine
import reader.epub.BookType

/**
 * Observes the reader view model state flows and updates the UI
 */

internal suspend fun ReaderFragment.collectReaderState() {
    val vm = viewModel
    var shownHighlights: List<reader.highlight.EpubHighlight>? = null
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
        if (readerData.book?.bookType == BookType.TEXT && annotations != shownHighlights) {
            // Runs for text books each time the highlights change (one made, recoloured or
            // deleted), not on each page turn.
            applyDecorations(annotations)
            shownHighlights = annotations
            annotationsDisplayed = true
        }

        // Show/hide loading
        if (readerData.book == null) {
            // Only shows the wheel while no book is loaded; the isLoading collector hides it.
            ViewUtils.setVisible((binding as ui.ReaderBinding).tocLoadingWheel, true)
        }
    }
}
