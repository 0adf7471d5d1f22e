package app.ebook

/** One part file of an e-book download, as listed by the server. */
class DownloadFile {
    @JvmField
    var fileName: String? = null

    @JvmField
    var downloadUrl: String? = null
}
