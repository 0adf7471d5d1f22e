package app.reader

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Job to sync pending logs and then run the callback on the main thread
 */
class RunOnMainJob(
    private val viewModel: ReaderViewModel,
    private val callback: (() -> Unit)?
) {
    suspend operator fun invoke() {
        // If log syncing throws, lastProgressLog is not reset and the callback never runs.
        try {
            // Sync activity logs first
            viewModel.activityRepository.syncPendingLogs()

            // Reset the last progress log
            viewModel.lastProgressLog = null

            // Run callback on main thread
            callback?.let {
                // The callback runs on Main; a null callback skips this step.
                withContext(Dispatchers.Main) {
                    it()
                }
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            // Silently fail
        }
    }
}
