package hk.obnelor.elibraryplusreader.presentation.reader

import app.reader.ReaderUiState
import kotlin.coroutines.Continuation
import org.readium.r2.shared.publication.Publication
import app.data.realm.ProgressLog

/**
 * Joins the reading progress, publication, pages and ui state into the ProgressUpdateData that
 * ReaderFlowCollector kind 9 reads; a value of another type is taken as absent.
 */
class ProgressStateCombiner(
    private val arity: Int,
    private val continuation: Continuation<*>?,
    private val kind: Int
) : suspend (Any?, Any?, List<Any?>, ReaderUiState) -> ProgressUpdateData {
    override suspend fun invoke(
        progress: Any?,
        publication: Any?,
        pages: List<Any?>,
        uiState: ReaderUiState
    ): ProgressUpdateData =
        ProgressUpdateData(progress as? ProgressLog, publication as? Publication, pages, uiState)
}
