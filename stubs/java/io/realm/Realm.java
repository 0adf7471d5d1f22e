// Stand-in for Realm (io.realm:realm-android-library), whose native librealm-jni cannot load on a
// desktop JVM. Each configuration's file is an Android SQLite database of the same name (which
// runs under Robolectric); a schema version change with deleteRealmIfMigrationNeeded starts the
// file afresh, as Realm does. Each model class is a table of rows (primary key, the object's
// fields as JSON); queries read the class's rows and filter them (see RealmQuery). Objects handed
// out during a transaction are written back when it commits, as Realm's managed objects are.
package io.realm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Realm extends BaseRealm implements Closeable {
    /** The module of all model classes of the app (Realm generates one; the stand-in needs none). */
    private static final Object DEFAULT_MODULE = new Object();
    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    /** One open database per Realm file, shared by all instances of it (as Realm shares its file). */
    private static final Map<String, SQLiteOpenHelper> HELPERS = new HashMap<>();
    /** Listeners of each model class, told after a transaction that wrote that class commits. */
    private static final Map<Class<?>, List<Runnable>> LISTENERS = new HashMap<>();

    /** A block of writes run in one transaction (Realm.executeTransaction). */
    public interface Transaction {
        void execute(Realm realm);
    }

    final SQLiteOpenHelper helper;
    private boolean closed;
    private boolean inTransaction;
    /** Objects handed out or written during the open transaction, saved again when it commits. */
    private final List<RealmObject> managed = new ArrayList<>();
    private final Set<Class<?>> touched = new HashSet<>();

    Realm(RealmConfiguration configuration) {
        this(configuration, helperFor(configuration));
    }

    private Realm(RealmConfiguration configuration, SQLiteOpenHelper helper) {
        super(configuration, helper);
        this.helper = helper;
    }

    private static synchronized SQLiteOpenHelper helperFor(RealmConfiguration configuration) {
        SQLiteOpenHelper existing = HELPERS.get(configuration.name);
        if (existing != null) {
            return existing;
        }
        final boolean wipe = configuration.deleteRealmIfMigrationNeeded;
        SQLiteOpenHelper helper = new SQLiteOpenHelper(applicationContext, configuration.name, null,
                (int) configuration.schemaVersion + 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (!wipe) {
                    // Any schema version change without deleteRealmIfMigrationNeeded throws
                    // IllegalStateException here, where Realm throws RealmMigrationNeededException
                    // or runs the configuration's migration.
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
        HELPERS.put(configuration.name, helper);
        return helper;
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
        // Builds a new instance on every call, unlike Realm, which hands back a cached instance
        // per thread and counts its references.
        return new Realm(defaultConfiguration);
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new Realm(configuration);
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

    public boolean isInTransaction() {
        return inTransaction;
    }

    @Override
    public void close() {
        // Only sets the flag, which no other method here reads, so a closed instance keeps
        // working, unlike Realm, which throws IllegalStateException on use after close.
        closed = true;
    }

    // ---- queries ----

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /** Reads every stored object of [clazz]. */
    <E> List<E> readAll(Class<E> clazz) {
        List<E> result = new ArrayList<>();
        SQLiteDatabase db = database();
        String table = RealmRows.ensureTable(db, clazz);
        Cursor cursor = db.rawQuery("SELECT pk, json FROM \"" + table + "\" ORDER BY rowid", null);
        try {
            while (cursor.moveToNext()) {
                E object = RealmRows.fromJson(clazz, cursor.getString(1));
                if (object instanceof RealmObject) {
                    RealmObject ro = (RealmObject) object;
                    ro.realm = this;
                    ro.primaryKeyValue = cursor.getString(0);
                    if (inTransaction) {
                        managed.add(ro);
                    }
                }
                result.add(object);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    // ---- writes ----

    public void beginTransaction() {
        database().beginTransaction();
        inTransaction = true;
        managed.clear();
        touched.clear();
    }

    public void commitTransaction() {
        SQLiteDatabase db = database();
        for (RealmObject object : new ArrayList<>(managed)) {
            if (object.realm == this) {
                write(object);
            }
        }
        managed.clear();
        db.setTransactionSuccessful();
        db.endTransaction();
        inTransaction = false;
        Set<Class<?>> changed = new HashSet<>(touched);
        touched.clear();
        notifyChanged(changed);
    }

    public void cancelTransaction() {
        managed.clear();
        touched.clear();
        database().endTransaction();
        inTransaction = false;
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (inTransaction) {
                cancelTransaction();
            }
            throw e;
        }
    }

    /** Stores [object], replacing the stored object with the same primary key. */
    public void insertOrUpdate(RealmObject object) {
        // Writes even outside a transaction and then notifies listeners at once, where Realm
        // throws IllegalStateException; the object also becomes attached to this Realm, whereas
        // Realm's insertOrUpdate leaves it unmanaged.
        write(object);
        object.realm = this;
        if (inTransaction && !managed.contains(object)) {
            managed.add(object);
        }
    }

    public void insertOrUpdate(java.util.Collection<? extends RealmObject> objects) {
        for (RealmObject object : objects) {
            insertOrUpdate(object);
        }
    }

    /** Stores [object] like insertOrUpdate and returns it, now belonging to this Realm. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        // Returns the same object, not a new managed copy as Realm does.
        insertOrUpdate(object);
        return object;
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        insertOrUpdate(object);
        return object;
    }

    /** A copy of [object] that no longer belongs to any Realm. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E object) {
        // Copies any object, attached or not, where Realm throws IllegalArgumentException for an
        // unmanaged one.
        E copy = (E) RealmRows.fromJson(object.getClass(), RealmRows.toJson(object));
        return copy;
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copyFromRealm(object));
        }
        return copies;
    }

    /** Removes every stored object of [clazz]. */
    public void delete(Class<? extends RealmObject> clazz) {
        // Also runs outside a transaction, and then tells no listener, where Realm requires a
        // transaction.
        SQLiteDatabase db = database();
        String table = RealmRows.ensureTable(db, clazz);
        db.delete("\"" + table + "\"", null, null);
        touched.add(clazz);
    }

    private void write(RealmObject object) {
        SQLiteDatabase db = database();
        Class<?> clazz = object.getClass();
        String table = RealmRows.ensureTable(db, clazz);
        String pk = RealmRows.primaryKey(object);
        if (pk == null) {
            pk = object.primaryKeyValue != null ? object.primaryKeyValue : UUID.randomUUID().toString();
        }
        if (object.primaryKeyValue != null && !object.primaryKeyValue.equals(pk)) {
            db.delete("\"" + table + "\"", "pk = ?", new String[]{object.primaryKeyValue});
        }
        object.primaryKeyValue = pk;
        ContentValues values = new ContentValues();
        values.put("pk", pk);
        values.put("json", RealmRows.toJson(object));
        db.insertWithOnConflict("\"" + table + "\"", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        touched.add(clazz);
        if (!inTransaction) {
            notifyChanged(java.util.Collections.<Class<?>>singleton(clazz));
        }
    }

    void deleteRow(RealmObject object) {
        SQLiteDatabase db = database();
        Class<?> clazz = object.getClass();
        String table = RealmRows.ensureTable(db, clazz);
        String pk = object.primaryKeyValue != null ? object.primaryKeyValue : RealmRows.primaryKey(object);
        if (pk != null) {
            db.delete("\"" + table + "\"", "pk = ?", new String[]{pk});
        }
        managed.remove(object);
        object.realm = null;
        object.primaryKeyValue = null;
        touched.add(clazz);
        if (!inTransaction) {
            notifyChanged(java.util.Collections.<Class<?>>singleton(clazz));
        }
    }

    // ---- change notification ----

    static void addListener(Class<?> clazz, Runnable listener) {
        synchronized (LISTENERS) {
            List<Runnable> list = LISTENERS.get(clazz);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                LISTENERS.put(clazz, list);
            }
            list.add(listener);
        }
    }

    static void removeListener(Class<?> clazz, Runnable listener) {
        synchronized (LISTENERS) {
            List<Runnable> list = LISTENERS.get(clazz);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    private static void notifyChanged(Set<Class<?>> classes) {
        for (Class<?> clazz : classes) {
            List<Runnable> list;
            synchronized (LISTENERS) {
                list = LISTENERS.get(clazz);
            }
            if (list != null) {
                for (Runnable listener : list) {
                    // Listeners run synchronously on the writing thread, where Realm delivers
                    // changes later on each listener's looper thread.
                    listener.run();
                }
            }
        }
    }
}
