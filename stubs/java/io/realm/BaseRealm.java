// Stand-in for Realm's BaseRealm (io.realm:realm-android-library), the common base of Realm and
// DynamicRealm, whose native librealm-jni cannot load on a desktop JVM. It holds what Realm's own
// schema code (merged into app/holder/StudentSyncBase) reads: the configuration, and the shared
// realm that opens the tables of the stand-in's SQLite database. Realm's are package-level; the
// stand-in's are public, because that schema code now stands outside package io.realm.
package io.realm;

import android.database.sqlite.SQLiteOpenHelper;

import io.realm.internal.OsSharedRealm;

import java.io.Closeable;

public abstract class BaseRealm implements Closeable {
    public final RealmConfiguration configuration;
    public final OsSharedRealm sharedRealm;

    BaseRealm(RealmConfiguration configuration, SQLiteOpenHelper helper) {
        this.configuration = configuration;
        this.sharedRealm = new OsSharedRealm(helper);
    }
}
