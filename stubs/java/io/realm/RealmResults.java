// Stand-in for Realm's query results (io.realm:realm-android-library), whose native library cannot
// load on a desktop JVM: the objects a RealmQuery found, as a list. asChangesetObservable emits
// them at once and again, with a change set, after each transaction that writes their class.
package io.realm;

import io.reactivex.Observable;
import io.realm.rx.CollectionChange;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private final List<E> items;

    RealmResults(RealmQuery<E> query, List<E> items) {
        this.query = query;
        this.items = new ArrayList<>(items);
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    public boolean isLoaded() {
        return true;
    }

    public boolean isValid() {
        return !query.realm.isClosed();
    }

    /** Removes every object of these results from the Realm. */
    public boolean deleteAllFromRealm() {
        boolean any = !items.isEmpty();
        for (E item : new ArrayList<>(items)) {
            if (item instanceof RealmObject && ((RealmObject) item).isManaged()) {
                ((RealmObject) item).deleteFromRealm();
            }
        }
        items.clear();
        return any;
    }

    /**
     * The results now (with a null change set), then the query's results again after each commit
     * that wrote its class, until the subscriber is disposed.
     */
    public Observable<CollectionChange<RealmResults<E>>> asChangesetObservable() {
        return Observable.create(emitter -> {
            final Runnable listener = () -> {
                if (!emitter.isDisposed() && !query.realm.isClosed()) {
                    emitter.onNext(new CollectionChange<>(query.findAll(), new OrderedCollectionChangeSet() {
                    }));
                }
            };
            Realm.addListener(query.clazz, listener);
            emitter.setCancellable(() -> Realm.removeListener(query.clazz, listener));
            emitter.onNext(new CollectionChange<>(this, null));
        });
    }
}
