// Stand-in for SQLCipher for Android's hook (net.zetetic:sqlcipher-android): called around the
// keying of each connection that SQLiteOpenHelper opens.
package net.zetetic.database.sqlcipher;

public interface SQLiteDatabaseHook {
    void preKey(SQLiteConnection connection);

    void postKey(SQLiteConnection connection);
}
