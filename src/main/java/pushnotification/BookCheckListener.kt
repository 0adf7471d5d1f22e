package pushnotification

import app.ebook.BookAvailabilityCallback
import com.android.volley.Response
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads the e-book server's answer to a book check: the book may be opened when "success" is
 * true and, where the answer lists books ("data"), the entry of [bookId] is not marked unavailable.
 */
class BookCheckListener(
    private val bookId: Int,
    private val callback: BookAvailabilityCallback
) : Response.Listener<JSONObject> {
    override fun onResponse(response: JSONObject) {
        if (!response.optBoolean("success", false)) {
            callback.onResult(false)
            return
        }
        val data: JSONArray? = response.optJSONArray("data")
        if (data != null) {
            for (i in 0 until data.length()) {
                val entry = data.optJSONObject(i) ?: continue
                if (entry.optString("book_id") == bookId.toString()) {
                    callback.onResult(entry.optBoolean("available", true))
                    return
                }
            }
        }
        callback.onResult(true)
    }
}
