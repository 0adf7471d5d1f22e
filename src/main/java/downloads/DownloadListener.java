package downloads;

import com.tonyodev.fetch2.Download;

/** Told of downloads deleted by the download manager. */
public interface DownloadListener {
    void onDeleted(Download download);
}
