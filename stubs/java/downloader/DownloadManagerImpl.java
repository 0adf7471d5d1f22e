// Stand-in for fetch2's DownloadManagerImpl (fetch2 is not served): the downloads running now,
// each with its FileDownloader (started by app.task2.TaskRunnable kind 18).
package downloader;

import android.content.Context;

import com.tonyodev.fetch2.Download;

import java.util.HashMap;
import java.util.LinkedHashMap;

import download.DownloadClient;

/**
 * Holds the running FileDownloaders by download id in activeDownloads, guarded by lock, beside a
 * Coordinator map guarded by its own lock; removeDownload drops an id from both, always taking
 * lock before coordinator.lock.
 */
public class DownloadManagerImpl {
    public final Object lock = new Object();
    public final HashMap<Integer, FileDownloader> activeDownloads = new HashMap<>();
    public final Config config;
    public final Object handlerWrapper;
    public final Coordinator coordinator = new Coordinator();
    public final DownloadLogger logger = new DownloadLogger("DownloadManager");
    public final CompletionListener completionListener;
    public final Context context;
    private final DownloadClient client;
    private final String tempDirectory;

    public DownloadManagerImpl(Context context, DownloadClient client, String tempDirectory,
                            Object handlerWrapper, CompletionListener completionListener) {
        this.context = context;
        this.client = client;
        this.tempDirectory = tempDirectory;
        this.handlerWrapper = handlerWrapper;
        this.completionListener = completionListener;
        this.config = new Config(this);
    }

    public FileDownloader createFileDownloader(Download download) {
        return new FileDownloader(download, client, tempDirectory);
    }

    public void removeDownload(Download download) {
        synchronized (lock) {
            activeDownloads.remove(download.id);
            synchronized (coordinator.lock) {
                coordinator.downloaders.remove(download.id);
            }
        }
    }

    /** The manager's settings; downloadManager is the manager the downloaders report to. */
    public static class Config {
        public final Object downloadManager;

        Config(Object downloadManager) {
            this.downloadManager = downloadManager;
        }
    }

    /** The downloaders by download id, guarded by lock. */
    public static class Coordinator {
        public final Object lock = new Object();
        public final LinkedHashMap<Integer, Object> downloaders = new LinkedHashMap<>();
    }

    public interface CompletionListener {
        void onDownloadEnded();
    }
}
