package app.bookinfo

/**
 * One navPoint of a book's NCX table of contents: its [title] and the chapter file it points at
 * ([fileName], without the fragment).
 */
data class TocEntry(
    val title: String,
    val fileName: String,
)
