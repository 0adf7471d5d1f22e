package http2

import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * One HTTP/2 connection: its open streams, the peer's settings, the writer of its frames and the
 * listener told of them. Listener calls run one at a time on settingsQueue.
 */
class AddHighlightsContinuation(
    val connectionName: String,
    val listener: TngTaskHost,
    val writer: FrameWriter,
) {
    val streams: MutableMap<Int, WebViewMarginRunnable> = LinkedHashMap()
    var peerSettings = ConnectionSettings().set(7, 65535).set(5, 16384)
    val settingsQueue: ExecutorService = Executors.newSingleThreadExecutor()

    /** Closes every stream with PROTOCOL_ERROR; a failure while closing is dropped. */
    fun failConnection(e: IOException?) {
        val open = synchronized(this) { streams.values.toList() }
        for (stream in open) {
            try {
                stream.close(UploadCallback.PROTOCOL_ERROR, e)
            } catch (ignored: IOException) {
            }
        }
        settingsQueue.shutdown()
    }
}
