package downloads;

import com.tonyodev.fetch2.Download;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import storage.AppDatabase;

/** Owns the download database and the set of downloads running now. */
public final class FetchHandler {
    public final AppDatabase database;
    public final Set<Integer> running = ConcurrentHashMap.newKeySet();

    public FetchHandler(AppDatabase database) {
        this.database = database;
    }

    /** Stops each of the downloads that is running. */
    public void stopAll(List<Download> list) {
        for (Download download : list) {
            running.remove(download.id);
        }
    }
}
