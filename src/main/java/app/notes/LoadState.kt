package app.notes

/** Whether the notes list is loading from the server, and the last load error, if any. */
data class LoadState(
    val isLoading: Boolean = false,
    val error: String? = null,
)
