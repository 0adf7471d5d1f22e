// Stand-in for fetch2's FileDownloader (com.tonyodev.fetch2core; fetch2 is not served): one
// download, fetched as byte-range slices. Each slice job (app.task2.TaskRunnable kind 19) writes
// into output and reports progress to the delegate; onFinished is set once the download has run to
// its end.
package downloader;

import com.tonyodev.fetch2.Download;

import java.io.File;

import download.DownloadClient;
import transfer.FileSlice;

public class FileDownloader implements Runnable {
    public volatile boolean onFinished;
    public final Object lock = new Object();
    public volatile boolean interrupted;
    public volatile boolean terminated;
    public volatile boolean totalUnknown;
    public volatile long downloadedBytes;
    public volatile Throwable throwable;
    public final String tempDirectory;
    public final DownloadClient client;
    public final Object interruptMonitor = new Object();
    public OutputResource output;
    public FileDownloaderDelegate delegate;
    /** Bytes per second of the last progress report, or null before the first one. */
    public Object speedTracker;
    public final DownloadLogger logger = new DownloadLogger("FileDownloader");
    private final Download download;
    private int slicesDone;

    public FileDownloader(Download download, DownloadClient client, String tempDirectory) {
        this.download = download;
        this.client = client;
        this.tempDirectory = tempDirectory;
    }

    public Download currentDownload() {
        return download;
    }

    public void setDelegate(FileDownloaderDelegate delegate) {
        this.delegate = delegate;
    }

    public void onSliceDone() {
        synchronized (lock) {
            slicesDone++;
        }
    }

    /** Fetches the whole file as one slice into download.file. */
    @Override
    public void run() {
        totalUnknown = download.total < 1L;
        try {
            output = new OutputResource(new File(download.file));
        } catch (Exception e) {
            throwable = e;
            return;
        }
        FileSlice slice = new FileSlice(download.id, 0, 0L, totalUnknown ? 0L : download.total);
        new app.task2.TaskRunnable(19, this, slice).run();
        output.close();
        download.downloaded = downloadedBytes;
        onFinished = !interrupted && !terminated && throwable == null;
    }
}
