// Stand-in for Realm's change set of a collection (io.realm:realm-android-library). The stand-in
// does not work out which rows changed; a non-null change set only says that the results changed.
package io.realm;

public interface OrderedCollectionChangeSet {
}
