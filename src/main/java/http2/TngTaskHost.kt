package http2

import java.io.IOException

/** Told of new streams of an HTTP/2 connection and of the peer's settings. */
abstract class TngTaskHost {
    @Throws(IOException::class)
    abstract fun refuseStream(stream: WebViewMarginRunnable)

    open fun onSettings(connection: AddHighlightsContinuation, settings: ConnectionSettings) {}
}
