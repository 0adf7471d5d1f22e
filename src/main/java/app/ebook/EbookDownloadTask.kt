package app.ebook

import app.dispatch3.SwitchDispatcher
import com.ralravik.eclass.includes.MyApplication
import download.EbookDownloadStore
import java.io.File
import org.json.JSONObject

/**
 * The state of one e-book download, run by BackgroundTask kind 15. It is kept between runs, so a
 * retry downloads only the parts in [pendingFiles].
 */
class EbookDownloadTask(
    @JvmField val app: MyApplication,
    @JvmField val bookId: Int,
    @JvmField val title: String,
    @JvmField val schoolCode: String,
    @JvmField val userId: Int,
    @JvmField val accessToken: String,
    @JvmField val callback: SwitchDispatcher?,
    @JvmField val dbHelper: EbookDownloadStore
) {
    /** The server's description of the book ("files": file_name, file_size, download_url). */
    @JvmField
    var bookInfo: JSONObject? = null

    /** The encrypted book, <bookId>.enc; null until the first run has listed the parts. */
    @JvmField
    var downloadTarget: File? = null

    /** Every part of the book, in the server's order. */
    @JvmField
    val fileList: ArrayList<DownloadFile> = ArrayList()

    /** The parts that failed in the last run. */
    @JvmField
    val pendingFiles: ArrayList<DownloadFile> = ArrayList()

    /** False when a retry cannot help. */
    @JvmField
    var allowRetry: Boolean = true

    /** The folder the parts and the encrypted books are kept in. */
    fun getDownloadDir(context: android.content.Context): File {
        val dir = File(context.filesDir, "ebooks")
        dir.mkdirs()
        return dir
    }
}
