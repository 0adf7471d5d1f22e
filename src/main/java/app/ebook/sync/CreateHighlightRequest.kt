/*
 * Highlight create item holding the selected text, optional text before and after it, type, color
 * and optional note; device_type defaults to "app".
 */
package app.ebook.sync

data class CreateHighlightRequest(
    val user_id: Int,
    val book_id: Int,
    val href: String,
    val cfi_range: String,
    val content: String,
    val content_before: String?,
    val content_after: String?,
    val type: String,
    val name: String,
    val color: String,
    val note: String?,
    val date: Long,
    val device_type: String = "app"
)
