/*
 * Creates or upgrades the event database by running the SQL steps in migrations, from the stored
 * version up to schemaVersion. A new database runs every step from index 0, while an upgrade runs
 * only the steps past its old version.
 */
package app.store

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Opens the event database and brings its schema to the version asked for, one migration step
 * per version.
 */
class EventDatabaseHelper(context: Context, private val schemaVersion: Int, name: String) :
    SQLiteOpenHelper(context, name, null, schemaVersion) {

    override fun onCreate(db: SQLiteDatabase) {
        // A new file starts at version 0, so every step up to schemaVersion runs in order.
        migrate(db, 0, schemaVersion)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        migrate(db, oldVersion, newVersion)
    }

    private fun migrate(db: SQLiteDatabase, from: Int, to: Int) {
        // Step i takes the schema from version i to i+1. For example, an upgrade from 2 to 4 runs
        // indices 2 and 3, which add payload_encoding and then the two log tables.
        for (version in from until to) {
            migrations[version].forEach { db.execSQL(it) }
        }
    }

    companion object {
        /**
         * DatabaseNameFactory also returns this as the database file name.
         */
        const val DB_NAME = "com.google.android.datatransport.events"

        /** The statements of each step: index 0 builds version 1, index 1 goes from 1 to 2, ... */
        @JvmField
        val migrations: List<List<String>> = listOf(
            listOf(
                "CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL, transport_name TEXT NOT NULL, timestamp_ms INTEGER NOT NULL, uptime_ms INTEGER NOT NULL, payload BLOB NOT NULL, code INTEGER, num_attempts INTEGER NOT NULL)",
                "CREATE TABLE event_metadata (_id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL, name TEXT NOT NULL, value TEXT NOT NULL)",
                "CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL, priority INTEGER NOT NULL, next_request_ms INTEGER NOT NULL)",
            ),
            listOf("ALTER TABLE transport_contexts ADD COLUMN extras BLOB"),
            listOf("ALTER TABLE events ADD COLUMN payload_encoding TEXT"),
            listOf(
                "CREATE TABLE log_event_dropped (log_source VARCHAR(45) NOT NULL, reason INTEGER NOT NULL, events_dropped_count BIGINT NOT NULL, PRIMARY KEY(log_source, reason))",
                "CREATE TABLE global_log_event_state (last_metrics_upload_ms BIGINT PRIMARY KEY)",
            ),
        )
    }
}
