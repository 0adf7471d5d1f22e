/*
 * Merges four view model flows through ProgressStateCombiner and hands each combined value to
 * ReaderFlowCollector kind 9.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import kotlinx.coroutines.flow.combine

internal suspend fun ReaderFragment.collectCombinedState() {
    combine(
        viewModel.progressLogs,
        viewModel.searchQuery,
        viewModel.chapters,
        viewModel.uiState,
        ProgressStateCombiner(5, null, 1)
    ).collect(ReaderFlowCollector(this, 9))
}
