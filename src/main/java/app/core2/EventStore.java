/*
 * Keeps an in-memory map of AppInfo by app id and opens the engine's SQLite database, whose one
 * table holds default event parameters per app id. doInitialize only builds the open helper; the
 * file is created on the first getDatabase call, and reset clears the map and deletes the file.
 */
package app.core2;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/** The engine's store: the apps it knows, and its database (default event parameters ...). */
public final class EventStore extends InitializableComponent {
    public final AppContext appContext;
    public final Map<String, AppInfo> apps = new HashMap<>();
    private final ProtoUtils protoUtils = new ProtoUtils();
    private final EventNameFormatter formatter = new EventNameFormatter();
    private SQLiteOpenHelper helper;

    public EventStore(AppContext context) {
        super(context);
        this.appContext = context;
    }

    @Override
    public boolean doInitialize() {
        helper = new SQLiteOpenHelper(appContext.context, "google_app_measurement.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // app_id is the primary key, so each app has at most one row of parameters.
                db.execSQL("CREATE TABLE IF NOT EXISTS default_event_params (app_id TEXT NOT NULL, parameters BLOB NOT NULL, PRIMARY KEY (app_id))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return false;
    }

    /** Forgets every app's stored info and deletes the database, as after an app id change. */
    public synchronized void reset() {
        apps.clear();
        // helper is null before doInitialize; closing first releases the open connection before
        // the file is deleted.
        if (helper != null) {
            helper.close();
        }
        appContext.context.deleteDatabase("google_app_measurement.db");
    }

    /** Throws unless the store has been initialized. */
    public void assertReady() {
        checkInitialized();
    }

    public synchronized AppInfo getAppInfo(String appId) {
        return apps.get(appId);
    }

    public synchronized void putAppInfo(AppInfo info) {
        apps.put(info.appId, info);
    }

    public ProtoUtils getProtoUtils() {
        return protoUtils;
    }

    public EventNameFormatter getFormatter() {
        return formatter;
    }

    /**
     * Throws a NullPointerException if called before doInitialize, since helper is only set there.
     */
    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }
}
