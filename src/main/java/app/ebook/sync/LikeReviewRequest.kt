/*
 * One entry of a review-like call, identified by id, with a Boolean action.
 */
package app.ebook.sync

data class LikeReviewRequest(
    val id: String,
    val user_id: Int,
    val book_id: Int,
    val action: Boolean,
    val device_type: String = "app"
)
