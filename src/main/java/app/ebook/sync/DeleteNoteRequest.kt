/*
 * Note delete item; date defaults to current epoch milliseconds at construction.
 */
package app.ebook.sync

data class DeleteNoteRequest(
    val id: String,
    val user_id: Int,
    val book_id: Int,
    val device_type: String = "app",
    val date: Long = System.currentTimeMillis()
)
