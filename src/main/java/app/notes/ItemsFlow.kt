package app.notes

import app.annotations.ListItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** The visible notes list: each filter state passed through NoteListFilter. */
class ItemsFlow(
    private val upstream: Flow<FilterState>,
    private val viewModel: NoteListViewModel,
) : Flow<List<ListItem>> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<List<ListItem>>) {
        upstream.collect(NoteListFilter(collector as FlowCollector<Any?>, viewModel))
    }
}
