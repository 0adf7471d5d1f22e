package app.epub

import android.app.Application

/**
 * Process-wide state of the built-in e-book reader, set up by MyApplication at start.
 */
object ReaderConstants {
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
}
