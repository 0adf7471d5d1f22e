// Stand-in for Realm's sort order (io.realm:realm-android-library), used by the stand-in RealmQuery.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
