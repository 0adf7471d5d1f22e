package app.glossary

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * [upstream] with each value mapped by [TransformingCollector] case [caseIndex] (0: the glossary
 * screen's loading flag from its GlossaryUiState).
 */
class GlossaryStateFlow(
    private val upstream: Flow<Any?>,
    private val caseIndex: Int
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(TransformingCollector(collector, caseIndex))
    }
}
