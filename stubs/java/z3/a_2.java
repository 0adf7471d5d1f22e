// Stand-in for an R8-minified lambda group (z3.a_2; Firebase components internals, not served);
// kind 18 answers the instances a runtime (Z4.ComponentRuntime) holds for a key (V4.Qualified).
package z3;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Callable;

public class a_2 implements Callable<Object> {
    private final int kind;
    private final Object first;
    private final Object second;

    public a_2(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public Object call() {
        Set<Object> set = ((Z4.ComponentRuntime) first).lazySetMap.get((V4.Qualified) second);
        return set == null ? Collections.emptySet() : Collections.unmodifiableSet(new LinkedHashSet<>(set));
    }
}
