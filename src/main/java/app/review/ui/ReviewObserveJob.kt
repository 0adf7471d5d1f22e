/*
 * Launches two independent coroutines in the given scope. One feeds reviews to a kind-0
 * ReviewCollector and the other feeds the summary to a kind-1 collector; execute returns right
 * after launching both.
 */
package app.review.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ReviewObserveJob(
    private val owner: ReviewFragment,
) {
    suspend fun execute(scope: CoroutineScope) {
        scope.launch {
            owner.viewModel.reviews.collect(ReviewCollector(owner, 0))
        }
        scope.launch {
            owner.viewModel.reviewSummary.collect(ReviewCollector(owner, 1))
        }
    }
}
