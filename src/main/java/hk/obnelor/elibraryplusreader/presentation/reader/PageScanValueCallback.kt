package hk.obnelor.elibraryplusreader.presentation.reader

import android.webkit.ValueCallback
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Reads the result of a WebViewPageScanner script and hands it to [callback]. Kind 2 gives the
 * visible text of the first and second page as a Pair of strings; kind 0 gives the names of the
 * visible images of each page as a Pair of lists. Outside two-page mode the second page is empty.
 * A missing or unreadable result gives empty values.
 */
class PageScanValueCallback(
    private val twoPageMode: Boolean,
    private val callback: (Any?) -> Any,
    private val kind: Int
) : ValueCallback<String?> {

    override fun onReceiveValue(value: String?) {
        val json = parse(value)
        when (kind) {
            2 -> {
                val first = json?.optString("textFirstPage", "") ?: ""
                val second = if (twoPageMode) json?.optString("textSecondPage", "") ?: "" else ""
                callback(Pair(first, second))
            }
            else -> {
                val first = names(json?.optJSONArray("imagesFirstPage"))
                val second = if (twoPageMode) names(json?.optJSONArray("imagesSecondPage")) else emptyList()
                callback(Pair(first, second))
            }
        }
    }

    /** The script's result is either a JSON object or a JSON string that holds one. */
    private fun parse(value: String?): JSONObject? {
        if (value.isNullOrEmpty() || value == "null") return null
        return try {
            when (val parsed = JSONTokener(value).nextValue()) {
                is JSONObject -> parsed
                is String -> JSONObject(parsed)
                else -> null
            }
        } catch (e: Exception) {
            null
        }
    }

    private fun names(array: JSONArray?): List<String> {
        if (array == null) return emptyList()
        return (0 until array.length()).map { array.optString(it) }
    }
}
