/*
 * Suspend block that launches one child coroutine per reader flow collector in the given scope, so
 * each flow of the fragment and its view model is collected concurrently. invoke returns once all
 * are launched; cancelling the scope stops them together, and launch order sets no order between
 * their emissions.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

class ReaderLaunchBlock(
    private val fragment: ReaderFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        scope.launch(block = ViewModelFlowCollector(fragment))
        scope.launch { fragment.collectUiState() }
        scope.launch { fragment.collectLoading() }
        scope.launch { fragment.collectCombinedState() }
        scope.launch { fragment.collectOtherCombined() }
        scope.launch { fragment.collectReaderState() }
        scope.launch { fragment.collectReaderAudioState() }
        // A fresh Ref.ObjectRef gives the settings collector a holder that persists across
        // emissions for this launch only.
        scope.launch { fragment.viewModel.settings.collect(ReaderStateCollector(fragment, Ref.ObjectRef())) }
        scope.launch { CombinedStateCollector(fragment).run() }
        scope.launch { ReaderEventCollector(fragment).run() }
        scope.launch { CombinedStateCollector2(fragment).collectState() }
        scope.launch { ReaderEventCollector2(fragment).collectEvents() }
        scope.launch { ReaderStateCollector4(fragment).collectState() }
        scope.launch { ReaderNavigationCollector(fragment).collectNavigation() }
        scope.launch { fragment.collectPageState() }
        scope.launch(block = ReaderStateCollector2(fragment))
        scope.launch { fragment.collectReaderEvents() }
        scope.launch { ReaderTitleCollector(fragment).run() }
        scope.launch { fragment.collectPageBookmarks() }
        scope.launch { fragment.collectBookmarkMark() }
    }
}
