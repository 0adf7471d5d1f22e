package bookdata

/** A stored e-book of one user: which book, whose, its title, author, publisher and file. */
data class BookRecord(
    val bookId: Int,
    val userId: Int,
    val title: String?,
    val author: String?,
    val publisher: String?,
    val filePath: String?,
)
