// Stand-in for fetch2's Fetch (com.tonyodev.fetch2; fetch2 is not served): the download manager.
// Downloads run for real over HttpURLConnection on background threads (FetchImpl); listeners and
// callbacks are told on the main thread. One instance per namespace, as fetch2 shares them.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Func;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface Fetch {

    boolean isClosed();

    /** Adds the requests and starts them; func (may be null) gets the requests added. */
    Fetch enqueue(List<Request> requests, Func<List<Request>> func);

    Fetch pause(int id);

    Fetch resume(int id);

    Fetch retry(int id);

    /** Drops the download from the records; its file stays. */
    Fetch remove(int id);

    /** Removes every download and deletes its file. */
    Fetch deleteAll();

    Fetch getDownloadsInGroup(int groupId, Func<List<Download>> func);

    Fetch addListener(FetchListener listener);

    Fetch removeListener(FetchListener listener);

    void close();

    final class Impl {
        private static final Map<String, FetchImpl> INSTANCES = new HashMap<>();

        private Impl() {}

        public static Fetch getInstance(FetchConfiguration configuration) {
            synchronized (INSTANCES) {
                FetchImpl fetch = INSTANCES.get(configuration.namespace);
                if (fetch == null || fetch.isClosed()) {
                    fetch = new FetchImpl(configuration);
                    INSTANCES.put(configuration.namespace, fetch);
                }
                return fetch;
            }
        }

        static void remove(FetchImpl fetch) {
            synchronized (INSTANCES) {
                INSTANCES.remove(fetch.configuration.namespace);
            }
        }
    }
}
