// Stand-in for an R8-minified component runtime (Z4.h_2; Firebase components' ComponentRuntime,
// not served): the instances registered for each key, read under its lock.
package Z4;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import V4.b_2;

public class h_2 {
    public final Map<b_2, Set<Object>> a = new HashMap<>();

    /** Registers an instance under key. */
    public synchronized void add(b_2 key, Object instance) {
        Set<Object> set = a.get(key);
        if (set == null) {
            set = new LinkedHashSet<>();
            a.put(key, set);
        }
        set.add(instance);
    }

    /** Runs query under the runtime's lock and returns its answer. */
    public synchronized Object f(z3.a_2 query) {
        return query.call();
    }
}
