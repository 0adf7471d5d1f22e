package app.data;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;

import app.db.SqliteDatabaseHandle;

/**
 * What a database helper is told when its file is created, migrated or opened; the version is the
 * schema version the file is brought to.
 */
public abstract class DatabaseManager
{
    public final int version;

    public DatabaseManager(
            final int version)
    {
        this.version = version;
    }

    public abstract void onCreateDatabase(SqliteDatabaseHandle db);

    public abstract void onMigrate(SqliteDatabaseHandle db, int oldVersion, int newVersion);

    public void onOpenDatabase(SqliteDatabaseHandle db)
    {
    }

    /**
     * Deletes a database file with its journal files. In-memory and empty paths are skipped.
     */
    public static void deleteDatabaseFile(
            final String fileName)
    {
        if (fileName == null
                || fileName.equalsIgnoreCase(":memory:")
                || fileName.trim().length() == 0)
        {
            return;
        }
        Log.w("DatabaseManager", "deleting the database file: " + fileName);
        try
        {
            SQLiteDatabase.deleteDatabase(new File(fileName));
        }
        catch (Exception e)
        {
            Log.w("DatabaseManager", "delete failed: ", e);
        }
    }
}
