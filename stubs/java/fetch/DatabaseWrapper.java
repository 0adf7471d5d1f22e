// Stand-in for fetch2's FetchDatabaseManagerWrapper (fetch2 is not served): keeps each download
// record it is given, by id, the latest record winning.
package fetch;

import com.tonyodev.fetch2.Download;

import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseWrapper {
    private final Map<Integer, Download> downloads = new LinkedHashMap<>();
    private final Object lock = new Object();

    public void saveDownload(Download download) {
        synchronized (lock) {
            downloads.put(download.id, download);
        }
    }

    public Download get(int id) {
        synchronized (lock) {
            return downloads.get(id);
        }
    }
}
