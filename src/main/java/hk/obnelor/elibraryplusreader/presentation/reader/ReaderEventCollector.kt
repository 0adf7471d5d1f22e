/*
 * Collects the view model's selectedText flow, suspending the calling coroutine until that flow
 * completes.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

class ReaderEventCollector(private val host: ReaderFragment) {
    suspend fun run() {
        host.viewModel.selectedText.collect { cfi ->
        }
    }
}
