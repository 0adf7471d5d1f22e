/*
 * Sends every isLoading value to ReaderFlowCollector kind 8.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

internal suspend fun ReaderFragment.collectLoading() {
    viewModel.isLoading.collect(ReaderFlowCollector(this, 8))
}
