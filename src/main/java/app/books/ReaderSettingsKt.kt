package app.books

import android.content.Context
import androidx.datastore.dataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The top-level delegate gives one DataStore per file. SupervisorJob keeps one failed child from
 * cancelling the scope.
 */
val Context.settingsDataStore by dataStore(
    fileName = "reader_settings.json",
    serializer = SettingsSerializer,
    scope = CoroutineScope(Dispatchers.IO + SupervisorJob ())
)
