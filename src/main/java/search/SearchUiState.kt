package search

/**
 * Immutable value representing the UI state of the search screen.
 */
data class SearchUiState(
    val isLoading: Boolean,
    val searchQuery: String,
    val searchResults: List<SearchResult>,
    val errorMessage: String?,
    val isIndexBuilt: Boolean
)
