/*
 * Supplies a migration-list producer that returns an empty list for any context.
 */
package app.prefs

import android.content.Context

object EmptyMigrationsProducer : (Context) -> List<*> {
    override fun invoke(context: Context): List<*> = emptyList<Any?>()
}
