/*
 * Combines the view model's locator pair, selected text, page number and href into one
 * LastRequestLocatorUpdateData per change and hands each result to a LocatorCollector for the
 * fragment.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import kotlinx.coroutines.flow.combine

class CombinedStateCollector2(private val fragment: ReaderFragment) {
    suspend fun collectState() {
        // The combined flow emits only after all four flows have emitted once, then again with the
        // latest of each whenever any one changes.
        combine(
            fragment.viewModel.locatorPair,
            fragment.viewModel.selectedText,
            fragment.viewModel.pageNumber,
            fragment.viewModel.href,
            @Suppress("UNCHECKED_CAST")
            (LoadResultBuilder(5, null, 0) as suspend (Pair<String?, String?>?, Pair<List<String>?, List<String>?>?, Int?, String?) -> LastRequestLocatorUpdateData)
        ).collect(LocatorCollector(fragment))
    }
}
