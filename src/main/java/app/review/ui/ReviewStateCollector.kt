package app.review.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class ReviewStateCollector(private val fragment: ReviewFragment) {
    suspend operator fun invoke() {
        // Collection runs only while the view is STARTED; it is cancelled on stop and restarts on
        // return.
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            fragment.viewModel.reviews.collect { fragment.reviewAdapter.submitList(it) }
        }
    }
}
