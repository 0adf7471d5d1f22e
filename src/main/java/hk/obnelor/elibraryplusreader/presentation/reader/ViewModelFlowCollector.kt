package hk.obnelor.elibraryplusreader.presentation.reader

import kotlinx.coroutines.CoroutineScope

// Collects the view model's event flow into the fragment
class ViewModelFlowCollector(val fragment: ReaderFragment) : suspend (CoroutineScope) -> Unit {
    /**
     * Suspends while the flow is collected; cancelling the calling coroutine stops collection.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.viewModel.events.collect(ReaderFlowCollector(fragment, 0))
    }
}
