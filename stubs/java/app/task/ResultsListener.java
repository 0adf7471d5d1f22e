// Stand-in for Realm's RealmChangeListener (realm-android, whose native core can't load here):
// told when a live result set changes.
package app.task;

public interface ResultsListener {
    void onChange(Object results);
}
