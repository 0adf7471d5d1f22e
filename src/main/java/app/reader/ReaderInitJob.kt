package app.reader

/**
 * Job to sync pending records and refresh from server
 */
class ReaderInitJob(private val viewModel: ReaderViewModel) {
    suspend operator fun invoke() {
        // Pending records are synced before the forced server refresh.
        viewModel.syncAll()
        viewModel.recordRepository.refreshFromServer(true)
    }
}
