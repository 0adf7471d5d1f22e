package app.ebook

import android.widget.Toast
import androidx.fragment.app.Fragment
import app.download.DownloadCallback
import app.model.AccountInfo
import app.model.LocalizedOption
import com.ralravik.eclass.R
import result.ResultCallback

/**
 * The server's answer whether a book may be opened: if so it is opened (or downloaded); if not
 * the user is told and the request ends.
 */
class BookAvailabilityCallback(
    private val fragment: Fragment,
    private val bookId: Int,
    private val bookTitle: String,
    private val accountInfo: AccountInfo?,
    private val announcement: LocalizedOption?,
    private val downloadCallback: DownloadCallback?
) : ResultCallback {
    override fun onResult(available: Boolean) {
        if (available && accountInfo != null && announcement != null && fragment.isAdded) {
            EbookLauncher.openBook(fragment, bookId, bookTitle, accountInfo, announcement, downloadCallback)
            return
        }
        fragment.context?.let { Toast.makeText(it, R.string.ebook_not_available, Toast.LENGTH_SHORT).show() }
        downloadCallback?.run()
    }
}
