package app.epub

import android.app.Application
import androidx.fragment.app.FragmentActivity
import app.elibrary.UserRole
import java.io.File
import org.koin.core.Koin

/**
 * Process-wide state of the built-in e-book reader, set up by MyApplication at start.
 */
object ReaderConstants {
    /** Book id of entries that belong to no one book (the "all" chapter filter, parsed books, review totals). */
    const val DEFAULT_BOOK_ID: Int = 0

    /** Whether the page limit of sample books (see [isSample], [pageLimit]) is enforced. */
    const val SAMPLE_LIMIT_ENABLED: Boolean = true

    /** The application the reader runs in (its context). */
    @JvmField
    var application: Application? = null

    /** Path of the book being read; "" when none is open. */
    @JvmField
    var currentPath: String = ""

    /** Reader language code ("chi", "eng", or a locale tag); null or empty keeps the system one. */
    @JvmField
    var language: String? = null

    /** Callback of the reader activity while it is open; cleared in its onDestroy. */
    @JvmField
    var callback: Any? = null

    /** Id of the book being read. */
    @JvmField
    var bookId: Int = 0

    /** Id of the user reading. */
    @JvmField
    var userId: Int = 0

    /** Same as [bookId], under the name some callers use. */
    var currentBookId: Int
        get() = bookId
        set(value) { bookId = value }

    /** Same as [userId], under the name some callers use. */
    var currentUserId: Int
        get() = userId
        set(value) { userId = value }

    /** Whether the open book is a sample (page limit applies). */
    @JvmField
    var isSample: Boolean = false

    /** Whether counts and values are hidden in the activity list. */
    @JvmField
    var hideValues: Boolean = false

    /** Client (school) code of the user; picks the e-book server (see EbookLauncher.getApiBaseUrl). */
    @JvmField
    var clientCode: String? = null

    /** Type of the user's school. */
    @JvmField
    var schoolType: String? = null

    /** The user's id on the school's eClass server. */
    @JvmField
    var eClassUserId: Int = 0

    @JvmField
    var englishName: String? = null

    @JvmField
    var chineseName: String? = null

    /** Page limit of a sample book ("12" pages or "10%"); null when the whole book may be read. */
    @JvmField
    var pageLimit: String? = null

    /** Role of the user reading. */
    @JvmField
    var role: UserRole = UserRole.STUDENT

    @JvmField
    var eclassServerBaseUrl: String? = null

    @JvmField
    var ebookServerBaseUrl: String? = null

    /** Key the reader signs its e-book server calls with. */
    @JvmField
    var secretKey: String? = null

    /** Called after the base URLs changed, so holders of the old clients can rebuild them. */
    @JvmField
    var baseUrlUpdateCallback: (() -> Unit)? = null

    /** Decrypts and imports the downloaded book, then opens it in the reader activity. */
    suspend fun openReader(koin: Koin, activity: FragmentActivity?, bookId: Int, epubFile: File) {
        if (activity == null) return
        openDecryptedEpubTask(koin, activity, bookId, epubFile)
    }
}
