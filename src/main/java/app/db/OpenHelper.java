/*
 * Extends SQLiteOpenHelper so that the app's DatabaseManager receives create, migrate and open
 * events with a wrapped connection. Each lifecycle hook passes the raw SQLiteDatabase through
 * wrapDatabase, which keeps one SqliteDatabaseHandle in holders[0] and rebuilds it only when the
 * connection object changes. The upgrading flag links the hooks to openWritable: a migration
 * suppresses onOpenDatabase, and openWritable then closes and reopens so the callback sees a fresh
 * open.
 */
package app.db;

import app.data.DatabaseManager;
import app.json.DatabaseHandle;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class OpenHelper
        extends SQLiteOpenHelper
{
    public final DatabaseManager     callback;
    public final SqliteDatabaseHandle[] holders;
    public boolean              upgrading;

    public OpenHelper(
            final Context            context,
            final String             name,
            final SqliteDatabaseHandle[] holders,
            final DatabaseManager     callback)
    {
        super(
                context, name, null, callback.version,
                new CorruptionHandler(callback, holders));

        this.callback = callback;
        this.holders = holders;
    }

    /**
     * Returns the cached handle when it wraps this exact connection object; on an empty slot or a
     * different connection, it stores and returns a new one.
     */
    public static SqliteDatabaseHandle wrapDatabase(
            final SqliteDatabaseHandle[] holders,
            final SQLiteDatabase     dbObj)
    {
        if (holders[0] == null
                || holders[0].database != dbObj)
        {
            holders[0] = new SqliteDatabaseHandle(dbObj);
        }

        return holders[0];
    }

    @Override
    public final synchronized void close()
    {
        super.close();
        // Clearing the slot after closing keeps no handle around the closed connection cached for
        // the next open.
        holders[0] = null;
    }

    /**
     * Open database for writing.
     */
    public final synchronized DatabaseHandle openWritable()
    {
        // Reset before each open so that only a migration during this very call sets it.
        upgrading = false;
        final SQLiteDatabase dbObj = getWritableDatabase();

        /*
         * If a migration ran while opening, close and reopen the database.
         * Recursive.
         */
        if (upgrading)
        {
            close();
            return openWritable();
        }

        return wrapDatabase(holders, dbObj);
    }

    @Override
    public final void onConfigure(
            final SQLiteDatabase db)
    {
        wrapDatabase(holders, db);
    }

    @Override
    public final void onCreate(
            final SQLiteDatabase db)
    {
        final SqliteDatabaseHandle handle = wrapDatabase(holders, db);
        callback.onCreateDatabase(handle);
    }

    @Override
    public final void onDowngrade(
            final SQLiteDatabase db,
            final int        oldVersion,
            final int        newVersion)
    {
        upgrading = true;
        final SqliteDatabaseHandle handle = wrapDatabase(holders, db);
        callback.onMigrate(handle, oldVersion, newVersion);
    }

    @Override
    public final void onOpen(
            final SQLiteDatabase db)
    {
        // During a migration onOpenDatabase is skipped here, and the reopen in openWritable
        // delivers it instead.
        if (!upgrading)
        {
            final SqliteDatabaseHandle handle = wrapDatabase(holders, db);
            callback.onOpenDatabase(handle);
        }
    }

    @Override
    public final void onUpgrade(
            final SQLiteDatabase db,
            final int        oldVersion,
            final int        newVersion)
    {
        upgrading = true;
        final SqliteDatabaseHandle handle = wrapDatabase(holders, db);
        callback.onMigrate(handle, oldVersion, newVersion);
    }
}
