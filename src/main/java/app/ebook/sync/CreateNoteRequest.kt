/*
 * Note create item; note text is required, while page_num and content may be null.
 */
package app.ebook.sync

data class CreateNoteRequest(
    val user_id: Int,
    val book_id: Int,
    val href: String,
    val cfi_range: String,
    val page_num: Int?,
    val content: String?,
    val note: String,
    val date: Long,
    val device_type: String = "app"
)
