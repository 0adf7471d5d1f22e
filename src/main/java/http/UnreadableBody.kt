package http

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.BufferedSource

/**
 * A response body that keeps its content type and length but whose content can't be read: it
 * stands for a body that was already consumed (a cached or prior response).
 */
class UnreadableBody(private val mediaType: MediaType?, private val length: Long) : ResponseBody() {
    override fun contentType(): MediaType? = mediaType

    override fun contentLength(): Long = length

    override fun source(): BufferedSource {
        throw IllegalStateException("Unreadable ResponseBody! These Response objects have bodies that are stripped:\n" +
            " * Response.cacheResponse\n * Response.networkResponse\n * Response.priorResponse\n" +
            " * EventSourceListener\n * WebSocketListener\n(It is safe to call contentType() and contentLength() on these response bodies.)")
    }
}
