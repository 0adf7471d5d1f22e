/*
 * Adapts OpenHelper to the app's DatabaseHelper interface by forwarding close, write-access and
 * write-ahead-logging calls to one helper instance.
 */
package app.db;

import app.data.DatabaseManager;
import app.json.DatabaseHandle;
import app.json.DatabaseHelper;

import android.content.Context;

public final class HelperWrapper
        implements DatabaseHelper
{
    public final OpenHelper helper;

    public HelperWrapper(
            final Context         context,
            final String          dbName,
            final DatabaseManager callback)
    {
        // One-slot holder array shared by the helper and the CorruptionHandler it creates, so both
        // see the same wrapped connection.
        final SqliteDatabaseHandle[] holders = new SqliteDatabaseHandle[1];
        helper = new OpenHelper(context, dbName, holders, callback);
    }

    @Override
    public final void close()
    {
        helper.close();
    }

    @Override
    public final DatabaseHandle getWritableDatabase()
    {
        return helper.openWritable();
    }

    @Override
    public final void setWriteAheadLoggingEnabled(
            final boolean enabled)
    {
        helper.setWriteAheadLoggingEnabled(enabled);
    }
}
