/*
 * Handles a corrupted SQLite database by closing it and deleting its files. OpenHelper installs it
 * and shares the same one-slot holders array with it, so onCorruption reuses the handle the helper
 * already built for that connection or makes a new one. When the connection is open, the files to
 * delete come from its attached-database list. If that list can't be read, or the connection is
 * already closed, only the main file path is deleted.
 */
package app.db;

import app.data.DatabaseManager;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Pair;

import java.io.IOException;
import java.util.List;

public final class CorruptionHandler
        implements DatabaseErrorHandler
{
    public final DatabaseManager     callback;
    /**
     * Single-slot array shared with OpenHelper; slot 0 holds the wrapped connection currently in
     * use.
     */
    public final SqliteDatabaseHandle[] databases;

    public CorruptionHandler(
            final DatabaseManager     callback,
            final SqliteDatabaseHandle[] databases)
    {
        this.callback = callback;
        this.databases = databases;
    }

    @Override
    public final void onCorruption(
            final SQLiteDatabase db)
    {
        final SqliteDatabaseHandle handle = OpenHelper.wrapDatabase(databases, db);
        final SQLiteDatabase database = handle.database;

        if (!database.isOpen())
        {
            DatabaseManager.deleteDatabaseFile(database.getPath());
        }
        else
        {
            // Stays null when getAttachedDbs fails, which sends the finally block to the branch
            // that deletes only the main path.
            List<Pair<String, String>> attachedDbs = null;
            try
            {
                try
                {
                    attachedDbs = database.getAttachedDbs();
                }
                catch(SQLiteException e)
                {
                    /* Fall back to deleting only the main database file. */
                }

                try
                {
                    handle.close();
                }
                catch(IOException ioe)
                {
                    /* The files are deleted below even if closing failed. */
                }
            }
            finally
            {
                if (attachedDbs != null)
                {
                    for (final Pair<String, String> pair : attachedDbs)
                    {
                        /* Second element is the file path.                */
                        DatabaseManager.deleteDatabaseFile(pair.second);
                    }
                }
                else
                    DatabaseManager.deleteDatabaseFile(database.getPath());
            }
        }
    }
}
