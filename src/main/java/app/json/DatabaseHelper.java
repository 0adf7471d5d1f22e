package app.json;

/**
 * Opens and closes one database file and hands out its writable handle.
 */
public interface DatabaseHelper {

    void close();

    DatabaseHandle getWritableDatabase();

    void setWriteAheadLoggingEnabled(boolean enabled);
}
