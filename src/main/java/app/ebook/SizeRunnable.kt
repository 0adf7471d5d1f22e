package app.ebook

import app.dispatch3.SwitchDispatcher

/** Tells the download fragment (the target of [callback]) the total size of the book's files. */
class SizeRunnable(private val callback: SwitchDispatcher, private val totalSize: Long) : Runnable {
    override fun run() {
        (callback.target as EbookDownloadFragment).onTotalSize(totalSize)
    }
}
