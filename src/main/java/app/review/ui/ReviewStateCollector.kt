package app.review.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class ReviewStateCollector(private val fragment: ReviewFragment) {
    suspend operator fun invoke() {
        // Collection runs only while the view is STARTED; it is cancelled on stop and restarts on
        // return.
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // The list (with its empty view) and the rating summary, each in its own coroutine.
            ReviewObserveJob(fragment).execute(this)
        }
    }
}
