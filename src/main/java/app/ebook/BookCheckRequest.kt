package app.ebook

import app.model.AccountInfo
import app.model.LocalizedOption
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

/**
 * POSTs the book check ({"book_id": ["<id>"], "user_id": ...}) to the e-book server, signed
 * with the parent's e-book secret key.
 */
class BookCheckRequest(
    url: String,
    payload: JSONObject,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener,
    private val accountInfo: AccountInfo,
    private val announcement: LocalizedOption,
    private val bookId: Int
) : JsonObjectRequest(Request.Method.POST, url, payload, listener, errorListener) {

    override fun getHeaders(): MutableMap<String, String> {
        val headers = HashMap<String, String>()
        headers["Accept"] = "application/json"
        headers["Authorization"] = "Bearer " + announcement.remark2
        return headers
    }
}
