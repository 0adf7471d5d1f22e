/*
 * Sets the title view's text on each bookTitle emission, skipping it while binding or titleView is
 * null.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

class ReaderTitleCollector(private val host: ReaderFragment) {
    suspend fun run() {
        host.viewModel.bookTitle.collect { headerTitle ->
            host.binding?.titleView?.text = headerTitle
        }
    }
}
