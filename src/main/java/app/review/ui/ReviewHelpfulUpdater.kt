/*
 * Reads the stored review by id from the default Realm and converts it before closing the
 * instance, because managed objects are invalid after close. It then sends a copy with the like
 * flag set and the count moved by one, floored at zero, so unliking at 0 likes stays at 0. An
 * unknown id sends nothing.
 */
package app.review.ui

import app.convert.ReviewConverter
import app.review2.ReviewEntity
import io.realm.Realm

class ReviewHelpfulUpdater(private val viewModel: ReviewViewModel, private val reviewId: String, private val helpful: Boolean) {
    suspend operator fun invoke() {
        val repository = viewModel.repository

        val realm = Realm.getDefaultInstance()
        val entity = realm.where(ReviewEntity::class.java).equalTo("id", reviewId).findFirst()
        val current = entity?.let(ReviewConverter::toReview)
        realm.close()

        if (current != null) {
            val updated = current.copy(
                likes = if (helpful) current.likes + 1 else (current.likes - 1).coerceAtLeast(0),
                isLiked = helpful,
            )
            repository.likeOrUnlikeReviews(listOf(updated))
        }
    }
}
