/*
 * Runs a JavaScript-related step for the reader fragment, with kind choosing the step. Kind 1
 * parses the payload as a glossary tap event and opens the glossary popup at the tapped rectangle.
 * Kind 2 evaluates the payload as script with a ValueCallbackDispatcher. Kind 0 and any other kind
 * evaluate it with a DoubleTapHtmlCallback. Every branch but kind 1 needs the fragment's binding
 * to be non-null when run.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.graphics.Rect
import com.ralravik.eclass.eenrolment.ValueCallbackDispatcher
import com.ralravik.eclass.incentiveScheme2.DoubleTapHtmlCallback
import logging.AppLogger
import org.json.JSONObject

class JsRunnable(private val fragment: ReaderFragment, private val payload: String, private val kind: Int) : Runnable {

    /**
     * The two-argument form takes the payload first and always selects kind 1, the glossary tap.
     */
    constructor(payload: String, fragment: ReaderFragment) : this(fragment, payload, 1)

    override fun run() {
        when (kind) {
            0 -> {

                fragment.binding!!.webView.evaluateJavascript(payload, DoubleTapHtmlCallback(1))
            }
            1 -> {
                // Glossary tap event sent from the page as JSON
                try {
                    val json = JSONObject(payload)
                    // optString gives an empty string for a missing key, so value and text are
                    // never null here.
                    val value = json.optString("value")
                    val text = json.optString("text").trim()
                    val rectJson = json.optJSONObject("rect")
                    if (rectJson != null) {
                        // Each side goes Double to Float to Int, truncating toward zero, so 12.7
                        // becomes 12 and -3.6 becomes -3; a missing side counts as 0.
                        val rect = Rect(
                            rectJson.optDouble("left", 0.0).toFloat().toInt(),
                            rectJson.optDouble("top", 0.0).toFloat().toInt(),
                            rectJson.optDouble("right", 0.0).toFloat().toInt(),
                            rectJson.optDouble("bottom", 0.0).toFloat().toInt()
                        )
                        fragment.showGlossaryPopup(rect, value, text)
                    } else {
                        // With no rect there is no position for the popup, so the tap is only
                        // logged.
                        AppLogger.log("[Detect Tap] Rect data not found in glossary tap event.")
                    }
                } catch (e: Exception) {
                    // A malformed payload makes the JSONObject constructor throw; it is logged
                    // with the raw payload and no popup appears.
                    AppLogger.error(e, "[Detect Tap] Failed to parse glossary tap JSON: $payload")
                }

            }
            2 -> {
                fragment.binding!!.webView.evaluateJavascript(payload, ValueCallbackDispatcher(fragment, 1))
            }
            else -> {
                fragment.binding!!.webView.evaluateJavascript(payload, DoubleTapHtmlCallback(1))
            }
        }
    }
}
