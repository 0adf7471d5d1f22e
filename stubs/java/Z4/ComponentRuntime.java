// Stand-in for Firebase components' ComponentRuntime (R8-minified as Z4.h_2 in the app; not
// served): the instances registered for each key, read under its lock.
package Z4;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import V4.Qualified;

public class ComponentRuntime {
    public final Map<Qualified, Set<Object>> lazySetMap = new HashMap<>();

    /** Registers an instance under key. */
    public synchronized void add(Qualified key, Object instance) {
        Set<Object> set = lazySetMap.get(key);
        if (set == null) {
            set = new LinkedHashSet<>();
            lazySetMap.put(key, set);
        }
        set.add(instance);
    }

    /** Runs query under the runtime's lock and returns its answer. */
    public synchronized Object callLocked(z3.a_2 query) {
        return query.call();
    }
}
