package app.notes

/** Adds the selected page (page books) to the filter state; null keeps every page. */
class SelectedIdCombiner : suspend (FilterState, Int?) -> FilterState {
    override suspend fun invoke(state: FilterState, selectedId: Int?): FilterState =
        state.copy(page = selectedId)
}
