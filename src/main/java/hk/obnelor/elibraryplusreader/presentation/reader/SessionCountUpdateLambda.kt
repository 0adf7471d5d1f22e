package hk.obnelor.elibraryplusreader.presentation.reader

import app.reader.ReaderUiState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Counts the first state that holds the book as the first load of a new reading session, so that
 * the saved progress is restored (ReaderFlowCollector kind 9) once per session.
 */
class SessionCountUpdateLambda(private val fragment: ReaderFragment) : FlowCollector<ReaderUiState> {
    override suspend fun emit(value: ReaderUiState) {
        if (value.book == null || !fragment.isNewSession) return
        fragment.isNewSession = false
        fragment.firstLoad = true
    }
}
