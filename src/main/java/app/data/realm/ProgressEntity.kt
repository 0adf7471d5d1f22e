package app.data.realm

/**
 * Reading progress of one user in one book: [progress] the share read (0.0 to 1.0), the title of
 * the chapter reached, when it was last read, and a note.
 */
data class ProgressEntity(
    val id: String,
    val bookId: Int,
    val userId: Int,
    val title: String?,
    val progress: Double,
    val chapterTitle: String?,
    val lastRead: Long,
    val note: String?,
)
