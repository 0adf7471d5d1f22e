package app.ebook.sync

/** A changed bookmark, sent with its id. */
data class UpdateBookmarkRequest(
    val id: String,
    val user_id: Int,
    val book_id: Int,
    val href: String,
    val cfi_range: String,
    val page_num: Int?,
    val content: String?,
    val name: String,
    val color: String,
    val date: Long,
    val device_type: String = "app"
)
