package app.books

import android.content.Context
import androidx.datastore.core.CorruptionException
import androidx.datastore.core.DataStore
import androidx.datastore.core.Serializer
import androidx.datastore.dataStore
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import reader.epub.ReaderSettings
import reader.epub.ReaderTheme

/**
 * The top-level delegate gives one DataStore per file. SupervisorJob keeps one failed child from
 * cancelling the scope.
 */
val Context.settingsDataStore by dataStore(
    fileName = "reader_settings.json",
    serializer = SettingsSerializer,
    scope = CoroutineScope(Dispatchers.IO + SupervisorJob ())
)

/** Reads and writes the reader settings file as JSON; a missing file gives the default settings. */
object SettingsSerializer : Serializer<ReaderSettings> {
    override val defaultValue: ReaderSettings
        get() = ReaderSettings()

    override suspend fun readFrom(input: InputStream): ReaderSettings {
        return try {
            Json.decodeFromString(ReaderSettings.serializer(), input.readBytes().decodeToString())
        } catch (e: SerializationException) {
            throw CorruptionException("Cannot read the reader settings", e)
        }
    }

    override suspend fun writeTo(t: ReaderSettings, output: OutputStream) {
        output.write(Json.encodeToString(ReaderSettings.serializer(), t).encodeToByteArray())
    }
}

/** The reader settings store of [context]. */
fun getSettingsDataStore2(context: Context): DataStore<ReaderSettings> = context.settingsDataStore

/** Update that sets the theme. */
fun updateThemeSetting(theme: ReaderTheme): suspend (ReaderSettings) -> ReaderSettings =
    { it.copy(theme = theme) }

/** Update that sets the page mode: 1 single page, 2 double page (the column count). */
fun saveReviewIdSetting(columnCount: Int): suspend (ReaderSettings) -> ReaderSettings =
    { it.copy(columnCount = columnCount) }

/** Update that sets the font size ratio. */
fun updateRatingSetting(fontSizeRatio: Float): suspend (ReaderSettings) -> ReaderSettings =
    { it.copy(fontSizeRatio = fontSizeRatio) }
