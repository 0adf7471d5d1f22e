package download

import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

/** Runs the requests of a download over HttpURLConnection. */
open class DownloadClient {

    /** The answer to a request: status code, headers and the body stream. */
    class Response(
        val code: Int,
        val isSuccessful: Boolean,
        val headers: Map<String, List<String>>,
        val byteStream: InputStream?,
        internal val connection: HttpURLConnection
    )

    /** Sends the request; interruptMonitor is accepted for the callers and not consulted. */
    open fun execute(request: DownloadRequest, interruptMonitor: Any?): Response? {
        val connection = URL(request.url).openConnection() as HttpURLConnection
        connection.requestMethod = request.method
        for ((key, value) in request.headers) connection.addRequestProperty(key, value)
        val code = connection.responseCode
        val headers = connection.headerFields.filterKeys { it != null }
        val success = code in 200..299
        return Response(code, success, headers, if (success) connection.inputStream else null, connection)
    }

    /** Called before the body of a response to request is read; HttpURLConnection needs nothing. */
    open fun prepareRead(request: DownloadRequest) {
    }

    open fun disconnect(response: Response) {
        runCatching { response.byteStream?.close() }
        response.connection.disconnect()
    }
}
