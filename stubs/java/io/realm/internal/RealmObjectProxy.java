// Stand-in for Realm's generated-proxy interface (io.realm:realm-android-library). Realm's bytecode
// transformer makes proxy subclasses of the model classes; the stand-in makes none, so no object is
// ever a RealmObjectProxy and model constructors skip the injection.
package io.realm.internal;

public interface RealmObjectProxy {

    /** Gives a proxy its Realm object context before any field is touched. */
    void realm$injectObjectContext();
}
