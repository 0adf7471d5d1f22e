package app.json;

import android.database.Cursor;

import java.io.Closeable;

/**
 * An open database as the app's database helpers see it: plain SQL queries and statements.
 */
public interface DatabaseHandle extends Closeable {

    Cursor query(String sql);

    void execSQL(String sql);
}
