package app.download

import app.dispatch3.SwitchDispatcher
import app.ebook.EbookDownloadFragment

/**
 * Posted to the UI thread by the e-book download task; [kind] selects what the download
 * fragment (the target of [callback]) is told. Kind 6: the book is downloaded and recorded.
 */
class DownloadRunnable(private val callback: SwitchDispatcher, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            6 -> (callback.target as EbookDownloadFragment).onDownloadCompleted()
        }
    }
}
