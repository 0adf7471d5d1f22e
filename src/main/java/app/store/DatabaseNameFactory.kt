package app.store

import app.inject.ResourceProvider

/**
 * Supplies the file name of the event database.
 */
class DatabaseNameFactory : ResourceProvider {
    override fun get(): Any = EventDatabaseHelper.DB_NAME

    companion object {
        @JvmField
        val instance = DatabaseNameFactory()
    }
}
