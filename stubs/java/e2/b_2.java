// Stand-in for an R8-merged static helper (minified as e2.b_2) that runs a lookup with retries:
// b(...) calls the task up to `attempts` times and gives its first result, or null when every try
// fails. a is its shared lock.
package e2;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public final class b_2 {
    public static final Object a = new Object();

    private b_2() {
    }

    public static Object b(int attempts, long timeout, TimeUnit unit, Object backoff, Callable<?> task,
                           boolean retryOnNull, long maxDelay, TimeUnit delayUnit, Object tag,
                           boolean logFailures) {
        for (int i = 0; i < attempts; i++) {
            try {
                Object result = task.call();
                if (result != null || !retryOnNull) {
                    return result;
                }
            } catch (Exception e) {
                // try again
            }
        }
        return null;
    }
}
