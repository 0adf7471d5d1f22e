// Stand-in for fetch2's FileDownloader (com.tonyodev.fetch2core; fetch2 is not served): the state
// the app reads, set true once the download has run to its end.
package downloader;

public class FileDownloader {
    public volatile boolean onFinished;
}
