/*
 * Reading-progress body with location, page, optional content, start and end timestamps;
 * device_type defaults to "app".
 */
package app.ebook.sync

data class UpdateBookProgressRequest(
    val user_id: Int,
    val book_id: Int,
    val progress: Int,
    val cfi_range: String,
    val page_num: Int,
    val content: String?,
    val start_timestamp: Long,
    val end_timestamp: Long,
    val device_type: String = "app"
)
