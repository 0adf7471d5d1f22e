/*
 * Runs one of two deferred actions, picked by kind: kind 0 flushes and releases an audio track,
 * optionally posts a follow-up task, and gives up one reference on a shared release executor;
 * every other kind reports a download error to a book downloader.
 */
package app.util

import android.media.AudioTrack
import android.os.Handler
import app.callback.ImageSelectCallback
import app.download.DownloadEntry
import app.downloader.BookDownloader
import app.error.NetError
import app.task2.TaskRunnable

class AudioTrackReleaser(
    val kind: Int,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val track = first as AudioTrack?
                val callback = second as ImageSelectCallback?
                val handler = third as Handler?
                val dialog = fourth as ClickListenerDialog?
                try {
                    // A null track throws here, but the finally block still runs.
                    track!!.flush()
                    track.release()
                } finally {
                    if (callback != null) {
                        // A follow-up is posted only if a callback was given and the handler's
                        // looper thread is still alive.
                        if (handler!!.looper.thread.isAlive) {
                            handler.post(TaskRunnable(6, callback, dialog))
                        }
                    }
                    synchronized(DocHrefResult.lock) {
                        --DocHrefResult.refCount
                        // With two pending releases, the count drops 2 to 1 and keeps the
                        // executor, then 1 to 0, which shuts the executor down and clears it.
                        if (DocHrefResult.refCount == 0) {
                            DocHrefResult.releaseExecutor!!.shutdown()
                            DocHrefResult.releaseExecutor = null
                        }
                    }
                }
            }
            else -> {
                val download = second as DownloadEntry
                val error = third as NetError
                (first as BookDownloader).onError(download, error, fourth as Exception?)
            }
        }
    }
}
