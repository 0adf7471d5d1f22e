// Stand-in for fetch2's FileDownloaderDelegate (fetch2 is not served): takes a download's progress
// and keeps it on the download.
package downloader;

import com.tonyodev.fetch2.Download;

import transfer.SliceInfo;

public class FileDownloaderDelegate {
    public final Object handlerWrapper;
    public final Object downloadManager;

    public FileDownloaderDelegate(Object handlerWrapper, Object downloadManager) {
        this.handlerWrapper = handlerWrapper;
        this.downloadManager = downloadManager;
    }

    public void onProgress(Download download, SliceInfo slice, Object speed) {
        download.downloaded = slice.downloaded;
    }
}
