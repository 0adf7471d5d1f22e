/*
 * Sends every uiState emission to ReaderFlowCollector kind 7.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

internal suspend fun ReaderFragment.collectUiState() {
    viewModel.uiState.collect(ReaderFlowCollector(this, 7))
}
