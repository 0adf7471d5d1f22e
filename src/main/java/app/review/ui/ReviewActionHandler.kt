package app.review.ui

import androidx.lifecycle.viewModelScope
import app.review2.Review
import app.epub.ReaderConstants
import kotlinx.coroutines.launch

class ReviewActionHandler(
    private val owner: ReviewFragment,
    private val kind: Int,
) : Function2<Any?, Any?, Unit> {

    /**
     * The kind is fixed at construction and chooses how both arguments are cast. A wrong argument
     * type throws ClassCastException.
     */
    override fun invoke(p1: Any?, p2: Any?) {
        val kind1 = kind
        val owner1 = owner
        when (kind1) {
            0 -> {
                // (review: Review, isHelpful: Boolean)
                val review = p1 as Review
                val isHelpful = p2 as Boolean
                val vm = owner1.viewModel
                // The id is read before launch, so the coroutine holds only the id, not the
                // Review.
                val reviewId = review.id
                vm.viewModelScope.launch { vm.setReviewLiked(reviewId, isHelpful) }
            }
            else -> {
                // (score: Int, comment: String)
                val stars = p1 as Int
                val comment = p2 as String
                val vm = owner1.viewModel
                // The new review is stamped with the reader's user and the current epoch
                // milliseconds. It starts with no likes and not liked by its author.
                val review = Review(
                    nameZh = ReaderConstants.chineseName ?: "",
                    nameEn = ReaderConstants.englishName ?: "",
                    content = comment,
                    stars = stars,
                    likes = 0,
                    isLiked = false,
                    date = System.currentTimeMillis(),
                )
                // The coroutine runs in the view model's scope, so the add is not tied to the
                // fragment's lifetime.
                vm.viewModelScope.launch { vm.addReview(review) }
            }
        }
    }
}
