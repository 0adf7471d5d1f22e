/*
 * Pairs the view model's progress with its loading flag through ThemeLoadingCombiner. Each pair
 * goes to a kind-4 ReaderFlowCollector once both flows have emitted, and again on every change.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import kotlinx.coroutines.flow.combine

class ReaderStateCollector4(private val fragment: ReaderFragment) {
    suspend fun collectState() {

        combine(
            fragment.viewModel.progress,
            fragment.viewModel.isLoading,
            @Suppress("UNCHECKED_CAST")
            (ThemeLoadingCombiner(3, null) as suspend (Int, Boolean) -> Pair<Int, Boolean>)
        ).collect(ReaderFlowCollector(fragment, 4))
    }
}
