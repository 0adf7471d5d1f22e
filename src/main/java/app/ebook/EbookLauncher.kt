/*
 * Routes a request to open an e-book to either the reader or a download dialog.
 * checkBookAvailability tries a server check first: it posts a request to the e-book service when
 * a context and network exist, and otherwise goes straight to openBook. openBook looks up the
 * local download record for the book, user and school code. When the file is on disk, it stamps
 * the access time, fills the ReaderConstants singleton, publishes the base URLs as Koin
 * properties, reloads the reader modules and opens the reader on the main thread. When the file is
 * not there, it shows the download dialog, or the replace dialog once 20 books are downloaded,
 * each with an EbookDialogListener that carries the same arguments.
 */
package app.ebook

import timber.log.Timber
import app.core.EClassDatabaseHelper
import app.core.EClassDatabase
import app.core.TaskHolder
import app.di.ApiModule
import app.di.DatabaseModule
import app.di.NetworkModule
import app.di.RepositoryModule
import app.download.DownloadCallback
import app.epub.ReaderConstants
import app.elibrary.UserRole
import app.model.AccountInfo
import app.model.Announcement
import app.model.LocalizedOption
import app.model2.AppUtils
import app.audio.AudioPlayer
import download.EbookDownloadStore
import com.android.volley.DefaultRetryPolicy
import androidx.fragment.app.Fragment
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import com.ralravik.eclass.R
import com.ralravik.eclass.includes.MyApplication
import com.ralravik.eclass.paymentByTng.CallbackDispatcher
import com.google.android.gms.internal.measurement.OutlinedHelpers
import pushnotification.BookCheckListener
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.zetetic.database.sqlcipher.SQLiteDatabase
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.context.GlobalContext

/**
 * Centralized launcher for ebook operations with shared download dialog logic
 */
object EbookLauncher {

    val defaultKeyBytes: ByteArray = "PLACEHOLDER_KEY_0000000000000000".toByteArray(Charsets.UTF_8)

    /**
     * Show download dialog and handle download completion.
     *
     * @param fragment The fragment calling this method
     * @param bookId The book ID
     * @param bookTitle The book title
     * @param accountInfo The account of the current user
     * @param announcement The user the book is downloaded for
     * @param downloadCallback Passed on to the dialog listener
     */
    fun showDownloadDialog(
        fragment: Fragment,
        bookId: Int,
        bookTitle: String,
        accountInfo: AccountInfo,
        announcement: LocalizedOption,
        downloadCallback: DownloadCallback? = null
    ) {
        // The dialog's account and parent ids come from sortOrder and order of the option.
        // openBook keys its records on announcement.id instead.
        val userId = announcement.sortOrder
        val parentId = announcement.order

        // The listener gets every argument of this call plus the optional downloadCallback.
        val callback = EbookDialogListener(downloadCallback, fragment, bookId, bookTitle, accountInfo, announcement)

        // Ids and title travel as Bundle arguments. The listener is a plain field, so unlike the
        // arguments it is not restored if the system recreates the dialog.
        val dialog = EbookDownloadFragment()
        val bundle = Bundle()
        bundle.putInt("book_id", bookId)
        bundle.putString("book_title", bookTitle)
        bundle.putInt("app_account_id", userId)
        bundle.putInt("app_parent_id", parentId)
        dialog.arguments = bundle
        dialog.listener = callback
        // Shown through the child fragment manager, so the dialog belongs to the calling fragment
        // and uses the tag download_dialog.
        dialog.show(fragment.childFragmentManager, "download_dialog")
    }

    /**
     * Get API Base URL based on client code
     */
    @JvmStatic
    fun getApiBaseUrl(clientCode: String): String {
        // The system property eclass.ebookUrl, when set, points every client code at another
        // e-book service (as eclass.centralUrl does for the school list).
        System.getProperty("eclass.ebookUrl")?.let { return it }
        // The client code picks the host. For example, bl2760 maps to the testing host, and any
        // code not listed maps to the production host.
        return when (clientCode) {
            "bl2445" -> "https://ebooks-dev.eclasscloud.hk/api/v1"
            "bl2761", "bl2760" -> "https://ebooks-testing.eclasscloud.hk/api/v1"
            else -> "https://ebooks.eclasscloud.com/api/v1"
        }
    }

    /**
     * Checks with the server whether the book can be opened.
     * Without a context or a network connection it falls back to openBook.
     */
    @JvmStatic
    fun checkBookAvailability(
        fragment: Fragment,
        bookId: Int,
        bookTitle: String,
        accountInfo: AccountInfo,
        announcement: LocalizedOption,
        downloadCallback: DownloadCallback? = null
    ) {
        // The context is null when the fragment is not attached. In that case no server check is
        // made and the local path in openBook decides.
        val context = fragment.context ?: run {
            openBook(fragment, bookId, bookTitle, accountInfo, announcement, downloadCallback)
            return
        }

        // Any exception during the connectivity lookup counts as offline. A non-null activeNetwork
        // only means a default network exists, not that the server is reachable.
        val isNetworkAvailable = try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            cm != null && cm.activeNetwork != null
        } catch (e: Exception) {
            false
        }

        // When offline, openBook still opens a downloaded copy or offers the download dialog.
        if (!isNetworkAvailable) {
            openBook(fragment, bookId, bookTitle, accountInfo, announcement, downloadCallback)
            return
        }

        // The same callback is handed to BookCheckListener and CallbackDispatcher below, and it
        // receives false on the local failure paths.
        val callback = BookAvailabilityCallback(fragment, bookId, bookTitle, accountInfo, announcement, downloadCallback)

        if (announcement == null || accountInfo == null) {
            callback.onResult(false)
            return
        }

        // The school code picks the host, so code bl2445 posts to the dev host's
        // /api/v1/books/check.
        val baseUrl = getApiBaseUrl(accountInfo.schoolCode)
        val endpoint = "$baseUrl/books/check"
        
        try {
            // The payload sends the id as a one-item string array. For example, bookId 42 gives
            // {"book_id":["42"],"user_id":<announcement.id>}.
            val payload = JSONObject()
            val bookIdsArray = JSONArray()
            bookIdsArray.put(bookId.toString())
            payload.put("book_id", bookIdsArray)
            payload.put("user_id", announcement.id)

            val request = BookCheckRequest(
                endpoint,
                payload,
                BookCheckListener(bookId, callback),
                CallbackDispatcher(callback, 1),
                accountInfo,
                announcement,
                bookId
            )
            
            // The policy is a 30000 ms timeout with zero retries, so there is exactly one attempt
            // and the 1.0 backoff multiplier has no effect.
            request.retryPolicy = DefaultRetryPolicy(30000, 0, 1.0f)

            // The request is only queued here, so this method returns before any server answer
            // arrives through the listeners.
            AudioPlayer.getInstance(fragment.context).addToRequestQueue(request)

        } catch (e: JSONException) {
            // A JSON error while building the payload ends in the same false result as a missing
            // account.
            callback.onResult(false)
        }
    }

    /**
     * Opens a locally downloaded book in the reader. If the book is not downloaded yet,
     * shows the download dialog, or the replace dialog once 20 books are downloaded.
     */
    fun openBook(
        fragment: Fragment,
        bookId: Int,
        bookTitle: String,
        accountInfo: AccountInfo,
        announcement: LocalizedOption,
        downloadCallback: DownloadCallback? = null
    ) {
        // --- Step 0: Try to open local book FIRST (online OR offline) ---
        val dbHelper = EbookDownloadStore(fragment.context)
        // The store must be open before its database is read. It is closed only after the cursor
        // is closed.
        dbHelper.open()
        val db = dbHelper.database as SQLiteDatabase
        // The arguments follow the order of the three ? placeholders: book id, user id
        // (announcement.id), school code.
        val selectionArgs = arrayOf(bookId.toString(), announcement.id.toString(), announcement.schoolCode)

        val cursor = db.query(
            "ebook_download_record",
            null,
            "BookId = ? AND UserID = ? AND SchoolCode = ?",
            selectionArgs,
            null, null, null, null
        )

        // Only the first matching row is read, so any duplicate rows for the same key are ignored.
        val existingBook: Announcement? = if (cursor.moveToFirst()) {
            EbookDownloadStore.readRecord(cursor)
        } else {
            null
        }
        cursor.close()
        dbHelper.close()
        // This user id is announcement.id, and it also keys the download count below.
        val userId = announcement.id
        
        // The record's title holds the local file path. The reader opens only when a record
        // exists, the path is non-empty and the file is on disk. A record whose file was deleted
        // falls to the dialog branch.
        if (existingBook != null && existingBook.title.isNotEmpty() && File(existingBook.title).exists()) {

            // Record the book access
            val context = fragment.context
            TaskHolder.initializeInstance2(EClassDatabaseHelper(context))
            TaskHolder.initializeInstance2(EClassDatabaseHelper(context))
            // The update's selection arguments come from the stored record's noticeId, state and
            // imageBase, in the order BookId, UserID, SchoolCode.
            val updateValues = arrayOf(existingBook.noticeId.toString(), existingBook.state.toString(), existingBook.imageBase)
            // The database is opened and closed through TaskHolder around this single update.
            val database = TaskHolder.getInstance().openDatabase()
            // HH gives hours 00–23, so a time just after midnight is written as 00:05:00.
            // Default locale and time zone apply.
            val dateFormat = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            // The zero-padded fields run from year down to second, so these strings sort in time
            // order when written in the same time zone.
            val values = android.content.ContentValues()
            values.put("LastAccessDate", dateFormat.format(java.util.Date()))
            database.update("ebook_download_record", values, "BookId = ? AND UserID = ? AND SchoolCode = ?", updateValues)
            TaskHolder.getInstance().closeDatabase()

            val clientCode = accountInfo.schoolCode
            // The school row for the client code supplies the school type and the intranet URL
            // used as the eClass server base URL.
            val school = EClassDatabase(MyApplication.instance).getSchoolByCode(clientCode)

            val groupEn = existingBook.groupEn
            val groupZh = existingBook.groupZh

            // A non-empty stored groupEn overrides the app language. A non-empty groupZh becomes
            // the page limit, otherwise the limit is null.
            val appLanguage = if (!groupEn.isNullOrEmpty()) groupEn else AppUtils.getAppLanguage()
            val pageLimit = if (!groupZh.isNullOrEmpty()) groupZh else null

            // Client code bl2246 marks a sample book
            val isSampleBook = clientCode == "bl2246"

            val activity = fragment.activity
            val schoolType = school.schoolType
            val accountUserId = accountInfo.appAccountId
            val eClassUserId = announcement.id
            val readerBookId = existingBook.noticeId
            val epubFile = File(existingBook.title)
            val ebookServerBaseUrl = getApiBaseUrl(clientCode)
            val englishName = announcement.nameEn
            val chineseName = announcement.nameZh
            val eclassServerBaseUrl = school.intranetUrl
            // remark2 of the option serves as the reader's secret key. The log line below masks
            // it.
            val secretKey = announcement.remark2

            Timber.d(
                "[ELibraryReader] Starting ELibraryReader with clientCode: $clientCode, schoolType: $schoolType" +
                    ", userId: $accountUserId, eClassUserId: $eClassUserId, bookId: $readerBookId" +
                    ", englishName: $englishName, chineseName: $chineseName, language: $appLanguage" +
                    ", pageLimit: $pageLimit, isSample: $isSampleBook, role: parent" +
                    ", eclassServerBaseUrl: $eclassServerBaseUrl, ebookServerBaseUrl: $ebookServerBaseUrl" +
                    ", secretKey: ***, epubFile: ${epubFile.absolutePath}"
            )

            // All reader fields are set before the Koin properties are written, because the
            // property writes below read the URLs back from ReaderConstants.
            ReaderConstants.clientCode = clientCode
            ReaderConstants.schoolType = schoolType
            ReaderConstants.userId = accountUserId
            ReaderConstants.eClassUserId = eClassUserId
            ReaderConstants.bookId = readerBookId
            ReaderConstants.englishName = englishName
            ReaderConstants.chineseName = chineseName
            ReaderConstants.language = appLanguage
            ReaderConstants.pageLimit = pageLimit
            ReaderConstants.isSample = isSampleBook
            // The role is always "parent" here
            ReaderConstants.role = when ("parent".uppercase(Locale.ROOT)) {
                "TEACHER" -> UserRole.TEACHER
                "STUDENT" -> UserRole.STUDENT
                "PARENT" -> UserRole.PARENT
                else -> UserRole.STUDENT
            }
            ReaderConstants.eclassServerBaseUrl = eclassServerBaseUrl
            ReaderConstants.ebookServerBaseUrl = ebookServerBaseUrl
            ReaderConstants.secretKey = secretKey

            // Publish the base URLs as Koin properties and reload the reader modules
            val koin = GlobalContext.getOrNull() ?: throw IllegalStateException("KoinApplication has not been started")
            val eclassUrl = ReaderConstants.eclassServerBaseUrl
            // A null URL is published as an empty string. The properties are set before the reload
            // so the rebuilt modules see the new values.
            koin.setProperty("eclassServerBaseUrl", eclassUrl.orEmpty())
            val ebookUrl = ReaderConstants.ebookServerBaseUrl
            koin.setProperty("ebookServerBaseUrl", ebookUrl.orEmpty())

            // Unloading drops the instances the modules already made, so the reload builds them
            // again with the new URLs.
            val readerModules = listOf(ApiModule.module, DatabaseModule.module, NetworkModule.module, RepositoryModule.module)
            // The same four modules are unloaded and then loaded again. Passing true to
            // loadModules allows their definitions to override existing ones.
            koin.unloadModules(readerModules)
            koin.loadModules(listOf(ApiModule.module, DatabaseModule.module, NetworkModule.module, RepositoryModule.module), true)

            try {
                // The update callback is optional. A failure inside it is logged and does not stop
                // the reader from opening.
                ReaderConstants.baseUrlUpdateCallback?.invoke()
            } catch (e: Exception) {
                Timber.e(e, "[BaseUrl] Error invoking baseUrl update callback")
            }

            // Each call makes a new scope on the main dispatcher. When this runs on the main
            // thread, openReader starts after this method returns, so downloadCallback below runs
            // first.
            CoroutineScope(Dispatchers.Main).launch {
                ReaderConstants.openReader(koin, activity, readerBookId, epubFile)
            }

            // The caller's callback runs once the reader launch is scheduled, and then the method
            // ends.
            downloadCallback?.run()
            return
        } else {
            // --- Step 0.5: Show Dialog only if book NOT found locally ---
            // Step 1: Check Download Limits
            val currentLibraryBooks = dbHelper.getDownloadedBooks(userId, announcement.schoolCode)
            // Step 2: Decide whether to show download dialog or replacement dialog
            if (currentLibraryBooks.size < 20) {
                // The count is taken again with a new store instance. Only when this second count
                // reaches 20 is the replace dialog chosen.
                val libraryBooks = EbookDownloadStore(fragment.context)
                    .getDownloadedBooks(userId, announcement.schoolCode)

                if (libraryBooks.size >= 20) {
                    // The result of fromEnd is cast to Announcement, and the cast throws if it is
                    // anything else.
                    val booksToReplace = OutlinedHelpers.fromEnd(libraryBooks, 1)
                    showExceedLimitDialog(
                        fragment,
                        bookId,
                        bookTitle,
                        accountInfo,
                        announcement,
                        booksToReplace as Announcement,
                        downloadCallback
                    )
                } else {
                    // Limit not reached, show download confirmation dialog
                    showDownloadDialog(
                        fragment,
                        bookId,
                        bookTitle,
                        accountInfo,
                        announcement,
                        downloadCallback
                    )
                }
            } else {
                // Count is >= 20
                showExceedLimitDialog(
                    fragment,
                    bookId,
                    bookTitle,
                    accountInfo,
                    announcement,
                    OutlinedHelpers.fromEnd(currentLibraryBooks, 1) as Announcement,
                    downloadCallback
                )
            }
        }
    }

    /**
     * Builds a confirm dialog whose message names the English title of booksToReplace. The
     * listener it attaches gets the same arguments as this call, but not booksToReplace.
     */
    fun showExceedLimitDialog(
        fragment: Fragment,
        bookId: Int,
        bookTitle: String,
        accountInfo: AccountInfo,
        announcement: LocalizedOption,
        booksToReplace: Announcement,
        downloadCallback: DownloadCallback? = null
    ) {
        val fragmentManager = fragment.childFragmentManager

        // getString needs the fragment attached to a context, otherwise it throws
        // IllegalStateException.
        val title = fragment.getString(R.string.ebook_exceed_limit_title)
        val message = fragment.getString(R.string.ebook_exceed_limit_message, booksToReplace.titleEn)
        val positiveText = fragment.getString(R.string.confirm)
        val negativeText = fragment.getString(R.string.cancel)

        // This listener is created with a different argument order than in showDownloadDialog,
        // with downloadCallback last.
        val listener = EbookDialogListener(fragment, bookId, bookTitle, accountInfo, announcement, downloadCallback)
        
        val dialog = ConfirmDialog()
        val bundle = Bundle()
        bundle.putString("title", title)
        bundle.putString("message", message)
        bundle.putString("positive_text", positiveText)
        bundle.putString("negative_text", negativeText)
        bundle.putBoolean("cancelable", true)
        bundle.putBoolean("show_negative", true)
        dialog.arguments = bundle
        dialog.listener = listener
        // Shown on the child fragment manager under the tag confirm_dialog.
        dialog.show(fragmentManager, "confirm_dialog")
    }
}
