// Stand-in for an R8-merged static helper (minified as e2.b_2 in the app) that runs a lookup with
// retries: run(...) calls the task up to `attempts` times and gives its first result, or null when
// every try fails. lock is its shared lock.
package e2;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public final class RetryRunner {
    public static final Object lock = new Object();

    private RetryRunner() {
    }

    public static Object run(int attempts, long timeout, TimeUnit unit, Object backoff, Callable<?> task,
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
