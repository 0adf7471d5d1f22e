// Stand-in for fetch2's FetchListener (com.tonyodev.fetch2; fetch2 is not served): told on the
// main thread of each change of a download.
package com.tonyodev.fetch2;

public interface FetchListener {
    void onAdded(Download download);

    void onQueued(Download download, boolean waitingOnNetwork);

    void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond);

    void onCompleted(Download download);

    void onError(Download download, Throwable throwable);

    void onPaused(Download download);

    void onResumed(Download download);

    void onDeleted(Download download);
}
