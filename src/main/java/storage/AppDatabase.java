package storage;

import com.tonyodev.fetch2.Download;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The downloads a download manager knows, by id, and who is told when one is removed. */
public final class AppDatabase {
    /** Told of each download removed from the database. */
    public interface Delegate {
        void onRemoved(Download download);
    }

    public final Map<Integer, Download> downloads = new LinkedHashMap<>();
    public Delegate delegate;

    public synchronized List<Download> findByGroup(int group) {
        List<Download> list = new ArrayList<>();
        for (Download download : downloads.values()) {
            if (download.group == group) list.add(download);
        }
        return list;
    }

    public synchronized List<Download> findByIds(List<Integer> ids) {
        List<Download> list = new ArrayList<>();
        for (Integer id : ids) {
            Download download = downloads.get(id);
            if (download != null) list.add(download);
        }
        return list;
    }

    public synchronized void deleteAll(List<Download> list) {
        for (Download download : list) {
            downloads.remove(download.id);
        }
    }

    public Delegate delegate() {
        return delegate;
    }
}
