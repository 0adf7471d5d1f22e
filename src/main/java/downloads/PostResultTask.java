package downloads;

import com.tonyodev.fetch2core.Func;

import java.util.List;

/** Hands a result list to the caller's callback (none: nothing to do) on the thread it runs on. */
public final class PostResultTask implements Runnable {
    private final Func<List<?>> callback;
    private final List<?> result;

    @SuppressWarnings("unchecked")
    public PostResultTask(Func<?> callback, List<?> result) {
        this.callback = (Func<List<?>>) callback;
        this.result = result;
    }

    @Override
    public void run() {
        if (callback != null) {
            callback.call(result);
        }
    }
}
