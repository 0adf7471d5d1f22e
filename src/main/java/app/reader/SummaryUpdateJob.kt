/*
 * Writes the held ReaderTheme into the settings data store through updateThemeSetting, looking the
 * store up from the settings repository context on each call.
 */
package app.reader

import app.books.getSettingsDataStore2
import app.books.updateThemeSetting
import reader.epub.ReaderTheme

class SummaryUpdateJob(
    private val viewModel: ReaderViewModel,
    private val summary: ReaderTheme,
) {
    suspend fun execute() {
        getSettingsDataStore2(viewModel.settingsRepository.context)
            .updateData(updateThemeSetting(summary))
    }
}
