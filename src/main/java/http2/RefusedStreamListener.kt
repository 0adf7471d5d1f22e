/*
 * Refuses each incoming stream by closing it with REFUSED_STREAM and no cause.
 */
package http2

class RefusedStreamListener : TngTaskHost() {
    override fun refuseStream(stream: WebViewMarginRunnable) {
        stream.close(UploadCallback.REFUSED_STREAM, null)
    }
}
