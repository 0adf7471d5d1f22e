/*
 * Records a like or unlike of one review. The short constructor fills in the open book and the
 * current user.
 */
package app.review2

import app.epub.ReaderConstants

data class ReviewLike(
    val id: String,
    val bookId: Int,
    val userId: Int,
    val action: Boolean
) {
    constructor(id: String, action: Boolean) : this(
        id = id,
        bookId = ReaderConstants.bookId,
        userId = ReaderConstants.userId,
        action = action
    )
}
