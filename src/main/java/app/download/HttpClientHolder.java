/*
 * Passes download-manager events on to the owner's list adapter when kind is 1; with any other
 * kind each callback here does nothing. Added and queued events both go to addDownload. A progress
 * event hands updateDownload the measured speed. The five status changes (completed, error,
 * paused, resumed, deleted) call updateDownload with a speed of zero.
 */
package app.download;

import com.ralravik.eclass.digitalchannels.BatchDownloadActivity;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.FetchListener;

/**
 * Download-manager listener, chosen by kind. Kind 1: BatchDownloadActivity's (owner) list follows
 * each download: new ones are added as rows, progress brings the speed, and every other change
 * (done, failed, paused, resumed, deleted) refreshes or drops the row.
 */
public final class HttpClientHolder implements FetchListener {
    public final Object owner;
    public final int kind;

    public HttpClientHolder(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    /**
     * Casts on each call, so a kind-1 holder whose owner is not a BatchDownloadActivity throws
     * ClassCastException at its first event; other kinds never reach this cast.
     */
    private BatchDownloadActivity activity() {
        return (BatchDownloadActivity) owner;
    }

    @Override
    public void onAdded(Download download) {
        if (kind == 1) {
            activity().adapter.addDownload(download);
        }
    }

    @Override
    public void onQueued(Download download, boolean waitingOnNetwork) {
        // The same download can reach addDownload twice, once when added and once when queued; the
        // adapter decides how a repeat is handled.
        if (kind == 1) {
            activity().adapter.addDownload(download);
        }
    }

    @Override
    public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
        if (kind == 1) {
            // Only progress passes a real speed, in bytes per second, for example 512000. The eta
            // is dropped.
            activity().adapter.updateDownload(download, downloadedBytesPerSecond);
        }
    }

    @Override
    public void onCompleted(Download download) {
        if (kind == 1) {
            // Every non-progress change passes speed 0; the adapter reads the new status from the
            // Download itself.
            activity().adapter.updateDownload(download, 0L);
        }
    }

    @Override
    public void onError(Download download, Throwable throwable) {
        if (kind == 1) {
            activity().adapter.updateDownload(download, 0L);
        }
    }

    @Override
    public void onPaused(Download download) {
        if (kind == 1) {
            activity().adapter.updateDownload(download, 0L);
        }
    }

    @Override
    public void onResumed(Download download) {
        if (kind == 1) {
            activity().adapter.updateDownload(download, 0L);
        }
    }

    @Override
    public void onDeleted(Download download) {
        if (kind == 1) {
            activity().adapter.updateDownload(download, 0L);
        }
    }
}
