/*
 * Sends every page number value to a kind-5 ReaderFlowCollector until collection stops.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

class ReaderNavigationCollector(private val fragment: ReaderFragment) {
    suspend fun collectNavigation() {
        fragment.viewModel.pageNumber.collect(ReaderFlowCollector(fragment, 5))
    }
}
