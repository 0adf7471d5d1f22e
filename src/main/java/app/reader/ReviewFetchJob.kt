/*
 * Stores the given review ID in the settings data store, reached through the view model's settings
 * repository context, using saveReviewIdSetting.
 */
package app.reader

import app.books.getSettingsDataStore2
import app.books.saveReviewIdSetting

class ReviewFetchJob(
    private val viewModel: ReaderViewModel,
    private val reviewId: Int,
) {
    suspend fun execute() {
        getSettingsDataStore2(viewModel.settingsRepository.context)
            .updateData(saveReviewIdSetting(reviewId))
    }
}
