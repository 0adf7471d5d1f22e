/*
 * Sends the new review to the repository's addReviews as a single-element list.
 */
package app.review.ui

import app.review2.Review

class ReviewSubmitter(private val viewModel: ReviewViewModel, private val action: Review) {
    suspend operator fun invoke() {
        viewModel.repository.addReviews(listOf(action))
    }
}
