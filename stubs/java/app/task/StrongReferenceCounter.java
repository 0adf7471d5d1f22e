// Stand-in for realm-android's StrongReferenceCounter (RealmObservableFactory internals): counts
// the observers each live result set has on one thread; onLoaded releases one.
package app.task;

import java.util.IdentityHashMap;
import java.util.Map;

public final class StrongReferenceCounter {
    private final Map<Object, Integer> references = new IdentityHashMap<>();

    public void acquire(Object results) {
        Integer count = references.get(results);
        references.put(results, count == null ? 1 : count + 1);
    }

    /** Releases one reference to results, forgetting it at zero. */
    public void onLoaded(Object results) {
        Integer count = references.get(results);
        if (count == null) {
            throw new IllegalStateException("Object does not have any references: " + results);
        }
        if (count > 1) {
            references.put(results, count - 1);
        } else {
            references.remove(results);
        }
    }
}
