package http2

import java.io.IOException

/** Writes the frames of one HTTP/2 connection. */
interface FrameWriter {
    @Throws(IOException::class)
    fun applySettings(settings: ConnectionSettings)

    /** A WINDOW_UPDATE frame for the stream (0: the connection). */
    @Throws(IOException::class)
    fun sendFrame(streamId: Int, increment: Int, flush: Boolean)

    @Throws(IOException::class)
    fun rstStream(streamId: Int, errorCode: UploadCallback)
}
