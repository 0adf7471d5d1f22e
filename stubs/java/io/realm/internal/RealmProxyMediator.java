// Stand-in for Realm's RealmProxyMediator (io.realm:realm-android-library), which Realm's annotation
// processor generates per module and whose native librealm-jni cannot load on a desktop JVM. The
// stand-in generates nothing: one mediator serves every model class, naming each by its full class
// name as the stand-in Realm names its tables (io.realm.RealmRows.tableName).
package io.realm.internal;

public class RealmProxyMediator {

    public ColumnInfo createColumnInfo(Class<?> clazz, OsSchemaInfo osSchemaInfo) {
        return new ColumnInfo(getSimpleClassName(clazz));
    }

    public String getSimpleClassName(Class<?> clazz) {
        return Util.getOriginalModelClass(clazz).getName().replace('.', '_').replace('$', '_');
    }
}
