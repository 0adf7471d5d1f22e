package app.ebook.sync

import app.epub.ReaderConstants

/** Asks for the user's reading activity in the open book. */
data class ActivityInfoRequest(
    val user_id: Int = ReaderConstants.userId,
    val book_id: Int = ReaderConstants.bookId,
    val device_type: String = "app"
)
