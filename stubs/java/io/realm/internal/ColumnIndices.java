// Stand-in for Realm's ColumnIndices (io.realm:realm-android-library), whose native librealm-jni
// cannot load on a desktop JVM: the cache of each model class's ColumnInfo, filled by Realm's schema
// code (merged into app/holder/StudentSyncBase.getColumnInfo), which reads these fields.
package io.realm.internal;

import java.util.concurrent.ConcurrentHashMap;

public final class ColumnIndices {
    public final ConcurrentHashMap<Class<?>, ColumnInfo> columnInfoCache = new ConcurrentHashMap<>();
    public final RealmProxyMediator mediator;
    public final OsSchemaInfo schemaInfo;

    public ColumnIndices(RealmProxyMediator mediator, OsSchemaInfo schemaInfo) {
        this.mediator = mediator;
        this.schemaInfo = schemaInfo;
    }
}
