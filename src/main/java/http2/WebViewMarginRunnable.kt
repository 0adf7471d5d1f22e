package http2

import java.io.IOException

/** One stream of an HTTP/2 connection: its send window and how it was closed. */
class WebViewMarginRunnable(val id: Int, val connection: AddHighlightsContinuation, var sendWindowSize: Long) {
    var errorCode: UploadCallback? = null
        private set
    var errorException: IOException? = null
        private set

    /** Closes the stream with the code, once, and tells the peer with RST_STREAM. */
    @Throws(IOException::class)
    fun close(code: UploadCallback, cause: IOException?) {
        synchronized(this) {
            if (errorCode != null) return
            errorCode = code
            errorException = cause
            (this as Object).notifyAll()
        }
        synchronized(connection) {
            connection.streams.remove(id)
        }
        connection.writer.rstStream(id, code)
    }
}
