package app.annotations

/**
 * One row of the annotations list: a highlight or a note. text holds the annotation's id, which
 * is also what tells two rows apart (id).
 */
sealed class ListItem {
    abstract val text: String
    abstract val chapter: String
    abstract val pageNumber: Int?
    abstract val location: String
    abstract val timestamp: Long

    val id: String
        get() = text
}
