package app.device

import app.download.Download
import java.net.HttpURLConnection
import java.net.URL

/**
 * Shared static helpers for building requests.
 */
object RequestFactory {
    /** Opens a connection for the download with the given method; nothing is sent yet. */
    @JvmStatic
    fun buildRequest(download: Download, method: String): HttpURLConnection {
        val connection = URL(download.url).openConnection() as HttpURLConnection
        connection.requestMethod = method
        return connection
    }

    /** Resolves a possibly relative URL against the base URL. */
    @JvmStatic
    fun resolveUrl(url: String, base: String): String = URL(URL(base), url).toString()
}
