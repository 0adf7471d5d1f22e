/*
 * Suspends while the repository refreshes reviews from the server.
 */
package app.review.ui

class ReviewLoader(private val viewModel: ReviewViewModel) {
    suspend operator fun invoke() {
        viewModel.repository.refreshReviewsFromServer()
    }
}
