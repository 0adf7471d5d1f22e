/*
 * Passes queries, statements and close straight through to one Android SQLiteDatabase.
 */
package app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.json.DatabaseHandle;

/**
 * Wraps an Android SQLite database as a DatabaseHandle.
 */
public final class SqliteDatabaseHandle
        implements DatabaseHandle
{
    public final SQLiteDatabase database;

    public SqliteDatabaseHandle(
            final SQLiteDatabase database)
    {
        this.database = database;
    }

    @Override
    public final Cursor query(
            final String sql)
    {
        // Passes null as the bind arguments, so sql must be complete text with no placeholders.
        return database.rawQuery(sql, null);
    }

    @Override
    public final void execSQL(
            final String sql)
    {
        database.execSQL(sql);
    }

    @Override
    public final void close()
    {
        // Closes the wrapped database itself, so any other holder of it can no longer use it.
        database.close();
    }
}
