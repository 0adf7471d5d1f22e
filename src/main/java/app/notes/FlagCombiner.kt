package app.notes

/**
 * Adds one type flag to the filter state: kind 0 the underline flag (the view model's
 * bookmarkFilter), 1 the note flag and any other value the highlight flag.
 */
class FlagCombiner(private val kind: Int) : suspend (FilterState, Boolean) -> FilterState {
    override suspend fun invoke(state: FilterState, flag: Boolean): FilterState = when (kind) {
        0 -> state.copy(underlineFilter = flag)
        1 -> state.copy(noteFilter = flag)
        else -> state.copy(highlightFilter = flag)
    }
}
