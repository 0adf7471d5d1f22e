/*
 * Bookmark create item; page_num and content may be null, and device_type defaults to "app".
 */
package app.ebook.sync

data class CreateBookmarkRequest(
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
