package app.ebook.sync

/** A changed highlight, sent with its id. */
data class UpdateHighlightRequest(
    val id: String,
    val user_id: Int,
    val book_id: Int,
    val href: String,
    val cfi_range: String,
    val content: String,
    val type: String,
    val name: String,
    val color: String,
    val note: String?,
    val date: Long,
    val device_type: String = "app"
)
