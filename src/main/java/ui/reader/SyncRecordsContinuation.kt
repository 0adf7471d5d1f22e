package ui.reader

/**
 * Refreshes from the server, leaving the stored reading progress as it is.
 */
suspend fun ReaderViewModel.syncRecords() {
    recordRepository.refreshFromServer(includeProgress = false)
}
