package app.device

import android.content.Context
import app.http.HttpResponse
import app.http.RequestExecutor
import app.payment.PaymentContext
import com.google.android.gms.internal.measurement.s0_2
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import app.common.EntryMap
import app.download.Download
import java.net.HttpURLConnection
import java.net.URL

/**
 * Base of the payment SDK's requests (PaymentRequestStrategy overrides its hooks per kind), and
 * shared static helpers for building requests.
 */
open class RequestFactory {
    /** The protocol version sent with the request. */
    open fun getVersion(): String = "4.9.0"

    /** The request body as sent; the base sends it as given. */
    open fun appendBodyFields(request: PaymentContext?, body: String, logBizContent: JSONObject?): String = body

    /** The request as JSON text: the header and body parameters, and the action and version. */
    @Throws(JSONException::class)
    open fun buildRequestParams(request: PaymentContext?, requestHeaderParams: HashMap<*, *>,
                                requestBodyParams: HashMap<*, *>): String {
        val header = JSONObject(requestHeaderParams as Map<*, *>)
        header.put("v", getVersion())
        val payload = getPayloadJson()
        if (payload != null) header.put("action", payload)
        val data = JSONObject()
        data.put("header", header)
        data.put("params", JSONObject(requestBodyParams as Map<*, *>))
        return JSONObject().put("data", data).toString()
    }

    /** The JSON text of a request with no parameters of its own. */
    @Throws(JSONException::class)
    open fun buildLogQuery(request: PaymentContext?): String = buildRequestParams(request, HashMap<String, String>(), HashMap<String, String>())

    open fun buildHeaders(compressGzip: Boolean, requestBody: String): HashMap<*, *> {
        val headers = HashMap<String, String>()
        headers["msp-gzip"] = compressGzip.toString()
        headers["content-type"] = "application/octet-stream"
        return headers
    }

    /** The action this request asks for, or null for none. */
    @Throws(JSONException::class)
    open fun getPayloadJson(): JSONObject? = null

    /** Posts the request to url. */
    @Throws(IOException::class, JSONException::class)
    open fun sendRequest(request: PaymentContext?, context: Context, url: String): s0_2? =
        postTo(request, context, buildLogQuery(request), url, false)

    /** An action of the given type and method. */
    fun buildAction(type: String, method: String): JSONObject =
        JSONObject().put("action", JSONObject().put("type", type).put("method", method))

    /**
     * Posts body (gzipped when asked) to url with this request's headers; the answer's headers and
     * body come back as an s0_2 (kind 11). Throws when no answer comes.
     */
    fun postTo(request: PaymentContext?, context: Context, body: String, url: String, compressGzip: Boolean): s0_2 {
        val sent = appendBodyFields(request, body, null)
        var bytes = sent.toByteArray(Charsets.UTF_8)
        if (compressGzip) {
            val out = java.io.ByteArrayOutputStream()
            java.util.zip.GZIPOutputStream(out).use { it.write(bytes) }
            bytes = out.toByteArray()
        }
        val response = RequestExecutor.post(context, url, bytes, buildHeaders(compressGzip, sent))
            ?: throw IOException("No response from $url")
        val gzipped = isGzipped(response)
        var data = response.data as ByteArray
        if (gzipped) data = java.util.zip.GZIPInputStream(data.inputStream()).use { it.readBytes() }
        return s0_2(11, response.headers.toString(), String(data, Charsets.UTF_8), gzipped)
    }

    companion object {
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

        /** The int as four bytes, high byte first. */
        @JvmStatic
        fun intToBytes(value: Int): ByteArray = byteArrayOf(
            (value shr 24).toByte(), (value shr 16).toByte(), (value shr 8).toByte(), value.toByte()
        )

        /** Keeps the value under the order's sku in the app's preferences. */
        @JvmStatic
        fun persist(context: Context, ssku: String, value: String?) {
            context.getSharedPreferences("pay_ssku", Context.MODE_PRIVATE).edit().putString(ssku, value).apply()
        }

        /** The records kept by persist, by order sku. */
        @JvmStatic
        fun load(context: Context): EntryMap {
            val records = EntryMap()
            for ((key, value) in context.getSharedPreferences("pay_ssku", Context.MODE_PRIVATE).all) {
                if (value is String) records.entries[key] = value
            }
            return records
        }

        /** Notes when the statistics subscription of the url last succeeded. */
        @JvmStatic
        fun onSubscribed(context: Context, url: String) {
            context.getSharedPreferences("pay_subscriptions", Context.MODE_PRIVATE).edit()
                .putLong(url, System.currentTimeMillis()).apply()
        }

        /** The folder for downloaded documents (group message attachments), made if missing. */
        @JvmStatic
        fun getDocumentDir(context: Context): java.io.File {
            val dir = java.io.File(context.getExternalFilesDir(null) ?: context.filesDir, "documents")
            if (!dir.exists()) dir.mkdirs()
            return dir
        }

        /** Whether the answer says its body is gzipped (msp-gzip header "true"). */
        @JvmStatic
        fun isGzipped(response: HttpResponse): Boolean =
            response.headers.entries.any { it.key.equals("msp-gzip", ignoreCase = true) && it.value == "true" }
    }
}
