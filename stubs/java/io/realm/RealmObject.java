// Stand-in for Realm's model base class (io.realm:realm-android-library), whose native library
// cannot load on a desktop JVM. Model classes extend it; the stand-in Realm keeps their fields
// (see RealmRows). An object read from or written to a Realm remembers it, so that
// deleteFromRealm can remove its row.
package io.realm;

public abstract class RealmObject {
    /** The Realm this object was read from or written to; null for a plain object. */
    transient Realm realm;
    /** The key of this object's row. */
    transient String primaryKeyValue;

    /** Removes this object's row from its Realm. */
    public final void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        realm.deleteRow(this);
    }

    /** Whether this object belongs to a Realm. */
    public final boolean isManaged() {
        return realm != null;
    }

    /** Whether this object can still be read: plain objects always can, stored ones while their row exists. */
    public final boolean isValid() {
        return realm == null || primaryKeyValue != null;
    }
}
