/*
 * Cursor factory that, each time the database builds a query cursor, first hands the query to the
 * listener wrapped as a ProgramWrapper, then returns a standard SQLiteCursor over the same driver,
 * table and query.
 */
package app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import app.json.CursorListener;

public final class QueryCursorFactory implements SQLiteDatabase.CursorFactory
{
    public final CursorListener listener;

    public QueryCursorFactory(CursorListener listener)
    {
        this.listener = listener;
    }

    @Override
    public final Cursor newCursor(
            final SQLiteDatabase db,
            final SQLiteCursorDriver driver,
            final String editTable,
            final SQLiteQuery query)
    {
        listener.write(new ProgramWrapper(query));
        return new SQLiteCursor(driver, editTable, query);
    }
}
