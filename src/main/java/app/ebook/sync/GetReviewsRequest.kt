package app.ebook.sync

import app.epub.ReaderConstants

/** Asks for the reviews of the open book. */
data class GetReviewsRequest(
    val user_id: Int = ReaderConstants.userId,
    val book_id: Int = ReaderConstants.bookId,
    val device_type: String = "app"
)
