// Stand-in for Realm's OsSharedRealm (io.realm:realm-android-library), whose native librealm-jni
// cannot load on a desktop JVM: the open file of a Realm, here the stand-in's SQLite database.
package io.realm.internal;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class OsSharedRealm {
    private final SQLiteOpenHelper helper;

    public OsSharedRealm(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /** The table of that name; the stand-in makes its tables on first use, so a missing one is made. */
    public Table getTable(String name) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS \"" + name + "\" (pk TEXT PRIMARY KEY, json TEXT NOT NULL)");
        return new Table(db, name);
    }
}
