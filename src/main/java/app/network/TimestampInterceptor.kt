package app.network

import app.bookinfo.TimestampedValue
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Keeps the server's clock: after each response that carries a `Date` header, the holder gets
 * that header's text and the local time (ms) at which it arrived.
 */
class TimestampInterceptor(private val holder: TimestampedValue) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val date = response.header("Date")
        if (date != null) {
            synchronized(holder) {
                holder.value = date
                holder.timestamp = System.currentTimeMillis()
            }
        }
        return response
    }
}
