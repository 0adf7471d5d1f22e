package ui.reader

/**
 * Refreshes from the server with merging into local records turned off.
 */
suspend fun ReaderViewModel.syncRecords() {
    recordRepository.refreshFromServer(mergeWithLocal = false)
}
