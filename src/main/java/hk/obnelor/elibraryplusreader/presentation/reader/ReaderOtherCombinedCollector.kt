/*
 * Combines the start and end CFIs, progress and loading flag into nested pairs, using an unchecked
 * function cast, and forwards each result to ReaderFlowCollector kind 10.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import kotlinx.coroutines.flow.combine

internal suspend fun ReaderFragment.collectOtherCombined() {
    combine(
        viewModel.pageStartCfi,
        viewModel.pageEndCfi,
        viewModel.progress,
        viewModel.isLoading,
        @Suppress("UNCHECKED_CAST")
        (ChapterStateCombiner(5, null, 1) as suspend (String?, String?, Int, Boolean) -> Pair<Pair<String?, String?>, Pair<Int, Boolean>>)
    ).collect(ReaderFlowCollector(this, 10))
}
