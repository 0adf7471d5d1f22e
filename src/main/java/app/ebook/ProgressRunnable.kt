package app.ebook

import app.dispatch3.SwitchDispatcher

/** Tells the download fragment (the target of [callback]) the fraction of parts done, 0 to 1. */
class ProgressRunnable(private val callback: SwitchDispatcher, private val progress: Float) : Runnable {
    override fun run() {
        (callback.target as EbookDownloadFragment).onProgress(progress)
    }
}
