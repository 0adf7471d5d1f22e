package hk.obnelor.elibraryplusreader.presentation.reader

import kotlin.coroutines.Continuation

/**
 * Joins the start and end CFI of the page shown with its number and the loading flag, as
 * ReaderFlowCollector kind 10 reads them.
 */
class ChapterStateCombiner(
    private val arity: Int,
    private val continuation: Continuation<*>?,
    private val kind: Int
) : suspend (String?, String?, Int, Boolean) -> Pair<Pair<String?, String?>, Pair<Int, Boolean>> {
    override suspend fun invoke(
        startCfi: String?,
        endCfi: String?,
        pageNumber: Int,
        isLoading: Boolean
    ): Pair<Pair<String?, String?>, Pair<Int, Boolean>> = Pair(Pair(startCfi, endCfi), Pair(pageNumber, isLoading))
}
