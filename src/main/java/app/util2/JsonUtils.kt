package app.util2

import app.logging.Level
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Builds the text of the API log: a title line, plain lines, and a JSON body shown in full
 * (indented) only at [Level.FULL].
 */
object JsonUtils {

    @JvmStatic
    fun appendTitle(title: String, sb: StringBuilder) {
        sb.append("=== ").append(title).append(" ===\n")
    }

    @JvmStatic
    fun appendLine(line: String, sb: StringBuilder) {
        sb.append(line).append('\n')
    }

    @JvmStatic
    fun appendJsonBody(sb: StringBuilder, json: String, level: Level) {
        if (level != Level.FULL) {
            appendLine("Body: [JSON Body, ${json.length} chars]", sb)
            return
        }
        val text = json.trim()
        val pretty = try {
            when {
                text.startsWith("{") -> JSONObject(text).toString(2)
                text.startsWith("[") -> JSONArray(text).toString(2)
                else -> text
            }
        } catch (e: JSONException) {
            text
        }
        appendLine("Body:", sb)
        appendLine(pretty, sb)
    }
}
