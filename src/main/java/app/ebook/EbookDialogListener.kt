package app.ebook

import androidx.fragment.app.Fragment
import app.download.DownloadCallback
import app.model.AccountInfo
import app.model.LocalizedOption

/**
 * Answers of the e-book launcher's dialogs (download, replace) for one book request of [fragment].
 */
class EbookDialogListener(
    private val downloadCallback: DownloadCallback?,
    private val fragment: Fragment,
    private val bookId: Int,
    private val bookTitle: String,
    private val accountInfo: AccountInfo,
    private val announcement: LocalizedOption
) {
    constructor(
        fragment: Fragment,
        bookId: Int,
        bookTitle: String,
        accountInfo: AccountInfo,
        announcement: LocalizedOption,
        downloadCallback: DownloadCallback?
    ) : this(downloadCallback, fragment, bookId, bookTitle, accountInfo, announcement)

    /** The book is downloaded and recorded: it opens from its record. */
    fun onDownloaded() {
        EbookLauncher.openBook(fragment, bookId, bookTitle, accountInfo, announcement, downloadCallback)
    }

    /** Replacing an old book was confirmed: the download starts (the oldest file goes once the new one is recorded). */
    fun onConfirmed() {
        EbookLauncher.showDownloadDialog(fragment, bookId, bookTitle, accountInfo, announcement, downloadCallback)
    }

    /** The dialog was closed without a book to open. */
    fun onCancelled() {
        downloadCallback?.run()
    }
}
