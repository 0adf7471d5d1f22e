package app.download

/** Told when the e-book launcher has finished with a book request (opened, dialog closed or refused). */
fun interface DownloadCallback {
    fun run()
}
