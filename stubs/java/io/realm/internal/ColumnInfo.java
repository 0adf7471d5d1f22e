// Stand-in for Realm's ColumnInfo (io.realm:realm-android-library), whose native librealm-jni
// cannot load on a desktop JVM: the columns of one model class. The stand-in keeps each object as
// one row of JSON (see io.realm.RealmRows), so it holds the class's internal name only.
package io.realm.internal;

public class ColumnInfo {
    final String className;

    public ColumnInfo(String className) {
        this.className = className;
    }
}
