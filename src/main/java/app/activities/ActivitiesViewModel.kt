/*
 * Exposes activity data as a StateFlow that starts collecting ObservedReviewsFlow on its first
 * subscriber and holds null until then, which the fragment renders as zeros.
 */
package app.activities

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.book.ProgressSyncService
import app.data.realm.ObservedReviewsFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn

class ActivitiesViewModel(val activityRepository: ProgressSyncService) : ViewModel() {
    val state: StateFlow<Any?> = flow<Any?> { ObservedReviewsFlow.collect(this) }.stateIn(viewModelScope, SharingStarted.Lazily, null)
}
