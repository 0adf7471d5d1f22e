/*
 * Sends every note text value to a kind-3 ReaderFlowCollector until collection stops.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

class ReaderEventCollector2(private val fragment: ReaderFragment) {
    suspend fun collectEvents() {
        fragment.viewModel.noteText.collect(ReaderFlowCollector(fragment, 3))
    }
}
