/*
 * Body for posting one review with its text and star count.
 */
package app.ebook.sync

data class CreateReviewRequest(
    val user_id: Int,
    val book_id: Int,
    val content: String,
    val stars: Int
)
