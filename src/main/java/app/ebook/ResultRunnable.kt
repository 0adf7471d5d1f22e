package app.ebook

import app.dispatch3.SwitchDispatcher

/**
 * Tells the download fragment (the target of [callback]) that the download failed: [hasFailed]
 * when some parts failed, [allowRetry] false when a retry cannot help (no free space).
 */
class ResultRunnable(
    private val callback: SwitchDispatcher,
    private val hasFailed: Boolean,
    private val allowRetry: Boolean
) : Runnable {
    override fun run() {
        (callback.target as EbookDownloadFragment).onDownloadFailed(hasFailed, allowRetry)
    }
}
