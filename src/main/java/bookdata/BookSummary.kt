package bookdata

/** What a book list shows of a stored e-book (see ReaderUtils.toBookSummary). */
data class BookSummary(
    val bookId: Int,
    val userId: Int,
    val title: String?,
    val author: String?,
    val publisher: String?,
    val filePath: String?,
)
