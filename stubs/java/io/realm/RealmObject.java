// Stand-in for Realm's model base class (io.realm:realm-android-library), whose native library
// cannot load on a desktop JVM. Model classes extend it; the stand-in Realm keeps their fields.
package io.realm;

public abstract class RealmObject {
}
