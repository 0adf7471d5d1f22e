package app.prefs

import X7.j_2
import android.content.Context
import app.datastore.C_2
import app.datastore.b_2
import java.io.File
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope

/**
 * Lazy Delegate to get a singleton instance of [C_2] for [Settings]
 * tied to the [Context] it is being called from. This also allows us to set up associated File.
 */
class SettingsDataStoreDelegate(
    private val produceMigrations: (Context) -> List<*>,
    private val scope: CoroutineScope
) : ReadOnlyProperty<Context, C_2<Settings>> {

    private val lock = Any()

    @Volatile
    private var cachedDataStore: C_2<Settings>? = null

    override fun getValue(thisRef: Context, property: KProperty<*>): C_2<Settings> {
        // Double-checked locking: the volatile read skips the lock once a store exists.
        return cachedDataStore ?: synchronized(lock) {
            // Re-checked under the lock so threads that waited do not build a second store over
            // the same file.
            if (cachedDataStore == null) {
                // Only the first caller's context is used; later calls ignore thisRef.
                val applicationContext = thisRef.applicationContext
                val migrations = produceMigrations(applicationContext)

                cachedDataStore = C_2(
                    {
                        File(
                            applicationContext.filesDir,
                            "datastore/reader_settings.json"
                        )
                    },
                    listOf(b_2(migrations, null)),
                    j_2(18),
                    scope
                )
            }
            cachedDataStore!!
        }
    }
}
