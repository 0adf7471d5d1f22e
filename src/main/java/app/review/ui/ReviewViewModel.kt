package app.review.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

class ReviewViewModel(internal val repository: ReviewSyncRepository) : ViewModel() {
    /**
     * Starts on the first collector and then runs until viewModelScope ends; it holds an empty
     * list until the first emission.
     */
    internal val reviews: StateFlow<List<Review>> = ReviewChangesFlow().stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    /**
     * Holds null until the first emission.
     */
    internal val summary: StateFlow<Any?> = BookChangesFlow().stateIn(viewModelScope, SharingStarted.Lazily, null)
}
