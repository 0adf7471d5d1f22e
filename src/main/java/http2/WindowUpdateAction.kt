/*
 * Sends one stream's unacknowledged read byte count as a window update through the connection
 * writer, and fails the whole connection if that write throws.
 */
package http2

import java.io.IOException

class WindowUpdateAction(val connection: AddHighlightsContinuation,
                         val streamId: Int,
                         val unacknowledgedBytesRead: Int) : () -> Unit {
    override fun invoke() {
        try {
            connection.writer.sendFrame(this.streamId, this.unacknowledgedBytesRead, true)
        } catch (e: IOException) {
            connection.failConnection(e)
        }
    }
}
