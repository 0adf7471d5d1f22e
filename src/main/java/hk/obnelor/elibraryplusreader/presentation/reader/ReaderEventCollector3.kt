/*
 * Hands every view model event to a SessionCountUpdateLambda bound to this fragment.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

internal suspend fun ReaderFragment.collectReaderEvents() {
    viewModel.events.collect(SessionCountUpdateLambda(this))
}
