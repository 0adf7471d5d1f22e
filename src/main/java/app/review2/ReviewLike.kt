package app.review2

import app.epub.ReaderConstants

data class ReviewLike(
    val id: String,
    val bookId: Int,
    val userId: Int,
    val action: Boolean
) {
    /**
     * Fills bookId and userId from ReaderConstants for the current reader.
     */
    constructor(id: String, action: Boolean) : this(
        id = id,
        bookId = ReaderConstants.BOOK_ID,
        userId = ReaderConstants.USER_ID,
        action = action
    )
}
