/*
 * Exposes the reader settings held in the context's DataStore as a flow.
 */
package app.books

import android.content.Context

class SettingsRepository(
    val context: Context
) {
    val settingsFlow = context.settingsDataStore.data
}
