/*
 * Exposes the review list and the review summary as StateFlows built from shared change flows,
 * along with suspend entry points that delegate to ReviewHelpfulUpdater and ReviewSubmitter.
 */
package app.review.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import app.book.ReviewSyncRepository
import app.review2.Review
import app.review2.ReviewMeta
import app.review2.bookChangesFlow
import app.review2.reviewChangesFlow

class ReviewViewModel(internal val repository: ReviewSyncRepository) : ViewModel() {
    /**
     * Because sharing is Lazily, the upstream starts only with the first collector and then runs
     * until viewModelScope ends; collectors see an empty list until data arrives.
     */
    internal val reviews: StateFlow<List<Review>> = reviewChangesFlow().stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    /**
     * Stays null until the first summary arrives.
     */
    internal val reviewSummary: StateFlow<ReviewMeta?> = bookChangesFlow().stateIn(viewModelScope, SharingStarted.Lazily, null)

    /** Likes or unlikes the stored review [reviewId] and sends the change (ReviewHelpfulUpdater). */
    suspend fun setReviewLiked(reviewId: String, isLiked: Boolean) = ReviewHelpfulUpdater(this, reviewId, isLiked).invoke()

    /** Sends a new review (ReviewSubmitter). */
    suspend fun addReview(review: Review) = ReviewSubmitter(this, review).invoke()
}
