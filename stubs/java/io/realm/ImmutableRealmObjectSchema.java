// Stand-in for Realm's ImmutableRealmObjectSchema (io.realm:realm-android-library), whose native
// librealm-jni cannot load on a desktop JVM: the schema of one model class, over its table.
package io.realm;

import io.realm.internal.Table;

public class ImmutableRealmObjectSchema {
    final BaseRealm realm;
    final Table table;

    public ImmutableRealmObjectSchema(BaseRealm realm, Table table) {
        this.realm = realm;
        this.table = table;
    }
}
