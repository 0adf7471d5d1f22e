// Stand-in for SQLCipher for Android's connection (net.zetetic:sqlcipher-android), as handed to a
// SQLiteDatabaseHook: runs the statements on Android's own SQLite database being opened.
package net.zetetic.database.sqlcipher;

import android.database.Cursor;
import android.os.CancellationSignal;

public final class SQLiteConnection {
    final android.database.sqlite.SQLiteDatabase db;

    SQLiteConnection(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Runs one statement and steps through any rows it returns. SQLCipher's PRAGMAs (key,
     * cipher_migrate, cipher_default_kdf_iter) are unknown to plain SQLite, which ignores them.
     */
    public void executeRaw(String sql, Object[] bindArgs, CancellationSignal cancellationSignal) {
        String[] args = null;
        if (bindArgs != null) {
            args = new String[bindArgs.length];
            for (int i = 0; i < bindArgs.length; i++) {
                args[i] = bindArgs[i] == null ? null : String.valueOf(bindArgs[i]);
            }
        }
        Cursor cursor = db.rawQuery(sql, args, cancellationSignal);
        try {
            while (cursor.moveToNext()) {
            }
        } finally {
            cursor.close();
        }
    }
}
