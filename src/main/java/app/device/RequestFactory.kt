package app.device

import android.content.Context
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

    /** Notes when the statistics subscription of the url last succeeded. */
    @JvmStatic
    fun onSubscribed(context: Context, url: String) {
        context.getSharedPreferences("pay_subscriptions", Context.MODE_PRIVATE).edit()
            .putLong(url, System.currentTimeMillis()).apply()
    }
}
