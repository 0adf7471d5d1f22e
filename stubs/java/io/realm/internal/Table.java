// Stand-in for Realm's Table (io.realm:realm-android-library), whose native librealm-jni cannot
// load on a desktop JVM: one model class's table in the stand-in's SQLite database.
package io.realm.internal;

import android.database.sqlite.SQLiteDatabase;

public class Table {
    private static final String TABLE_PREFIX = "class_";

    final SQLiteDatabase db;
    final String name;

    Table(SQLiteDatabase db, String name) {
        this.db = db;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The table name of a model class's internal name (see RealmProxyMediator.getSimpleClassName). */
    public static String getTableNameForClass(String clazzName) {
        if (clazzName == null) {
            return null;
        }
        return TABLE_PREFIX + clazzName;
    }
}
