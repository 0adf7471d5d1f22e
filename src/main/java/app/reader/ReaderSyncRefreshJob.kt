/*
 * Pushes pending records, refreshes from the server, then reloads the book with currentBookId as
 * the index.
 */
package app.reader

import androidx.lifecycle.viewModelScope
import logging.AppLogger
import kotlinx.coroutines.launch

/**
 * Job to refresh data from server and reload book content
 */
class ReaderSyncRefreshJob(private val viewModel: ReaderViewModel) {
    suspend operator fun invoke() {
        AppLogger.logger.info("[SYNC] Syncing pending records before refreshing from server")
        viewModel.syncAll()
        viewModel.recordRepository.refreshFromServer(true)
        // The reload is launched in viewModelScope and not awaited, so invoke returns before the
        // reload finishes.
        viewModel.viewModelScope.launch {
            LoadBookJob(viewModel, viewModel.currentBookId).invoke()
        }
    }
}
