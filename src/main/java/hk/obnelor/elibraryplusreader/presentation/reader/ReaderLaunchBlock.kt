package hk.obnelor.elibraryplusreader.presentation.reader

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ReaderLaunchBlock(
    private val fragment: ReaderFragment
) : suspend (CoroutineScope) -> Unit {
    /**
     * Each collector gets its own child coroutine, so a collect that never returns cannot block
     * the others. Launch order does not fix the order of their emissions. Cancelling the scope
     * cancels them all.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        scope.launch(block = ViewModelFlowCollector(fragment))
        scope.launch(block = ReaderStateCollector5(fragment))
        scope.launch(block = ReaderNotifyCollector(fragment))
        scope.launch(block = ReaderCombinedStateCollector(fragment))
        scope.launch(block = ReaderOtherCombinedCollector(fragment))
        scope.launch(block = ReaderStateCollector6(fragment))
        scope.launch(block = ReaderAudioStateCollector(fragment))
        scope.launch(block = ReaderEventCollector3(fragment))
        scope.launch(block = ReaderStateCollector2(fragment))
        scope.launch(block = ReaderStateCollector3(fragment))
        scope.launch(block = CombinedStateCollector(fragment))
        scope.launch(block = ReaderEventCollector(fragment))
        scope.launch(block = CombinedStateCollector2(fragment))
        scope.launch(block = ReaderEventCollector2(fragment))
        scope.launch(block = ReaderStateCollector4(fragment))
        scope.launch(block = ReaderNavigationCollector(fragment))
        scope.launch(block = ReaderStateCollectorCoroutine(fragment))
    }
}
