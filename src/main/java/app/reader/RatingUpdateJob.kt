/*
 * Writes the given rating into the settings data store, reached through the view model's settings
 * repository context, using updateRatingSetting.
 */
package app.reader

import app.books.getSettingsDataStore2
import app.books.updateRatingSetting

class RatingUpdateJob(
    private val viewModel: ReaderViewModel,
    private val rating: Float,
) {
    suspend fun execute() {
        getSettingsDataStore2(viewModel.settingsRepository.context)
            .updateData(updateRatingSetting(rating))
    }
}
