// Stand-in for Realm's OsSchemaInfo (io.realm:realm-android-library), whose native librealm-jni
// cannot load on a desktop JVM: the schema of a Realm file. The stand-in's tables carry no column
// schema (see io.realm.RealmRows), so it holds nothing.
package io.realm.internal;

public class OsSchemaInfo {
}
