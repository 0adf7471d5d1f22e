/*
 * Pairs the latest locatorPair and isLoading values, re-emitting whenever either changes, and
 * passes each pair to ReaderFlowCollector.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import kotlinx.coroutines.flow.combine

class CombinedStateCollector(private val host: ReaderFragment) {
    suspend fun run() {
        combine(
            host.viewModel.locatorPair,
            host.viewModel.isLoading,
            ::Pair
        ).collect(ReaderFlowCollector(host, 1))
    }
}
