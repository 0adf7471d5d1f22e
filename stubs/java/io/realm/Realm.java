// Stand-in for Realm (io.realm:realm-android-library), whose native librealm-jni cannot load on a
// desktop JVM. Each configuration's file is an Android SQLite database of the same name (which
// runs under Robolectric); a schema version change with deleteRealmIfMigrationNeeded starts the
// file afresh, as Realm does.
package io.realm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Realm {
    /** The module of all model classes of the app (Realm generates one; the stand-in needs none). */
    private static final Object DEFAULT_MODULE = new Object();
    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    final RealmConfiguration configuration;
    final SQLiteOpenHelper helper;
    private boolean closed;

    Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        final boolean wipe = configuration.deleteRealmIfMigrationNeeded;
        this.helper = new SQLiteOpenHelper(applicationContext, configuration.name, null,
                (int) configuration.schemaVersion + 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (!wipe) {
                    throw new IllegalStateException("Migration is required due to schema version "
                            + (oldVersion - 1) + " -> " + (newVersion - 1));
                }
                dropAll(db);
            }

            @Override
            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                onUpgrade(db, oldVersion, newVersion);
            }
        };
    }

    private static void dropAll(SQLiteDatabase db) {
        android.database.Cursor cursor = db.rawQuery(
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null);
        java.util.List<String> tables = new java.util.ArrayList<>();
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        for (String table : tables) {
            db.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
        }
    }

    public static synchronized void init(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static Object getDefaultModule() {
        return DEFAULT_MODULE;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm(defaultConfiguration);
    }

    /** The database that holds this Realm's objects. */
    SQLiteDatabase database() {
        return helper.getWritableDatabase();
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
        helper.close();
    }
}
