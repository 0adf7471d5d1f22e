/*
 * Records query body; user and book ids default to ReaderConstants values read at each
 * construction.
 */
package app.ebook.sync

import app.epub.ReaderConstants

data class GetRecordsRequest(
    val user_id: Int = ReaderConstants.userId,
    val book_id: Int = ReaderConstants.bookId,
    val device_type: String = "app",
    val record_type: String? = null
)
