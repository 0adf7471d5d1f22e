/*
 * Suspends for 100 ms, then runs a probe that returns JSON saying whether document.body exists,
 * plus the page URL. The result goes to EvaluateThenInjectCallback with the stored script and
 * reader, and any exception from the call is swallowed.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.webkit.WebView
import kotlinx.coroutines.delay

class JsBodyProbe(private val webView: WebView, private val script: String, private val reader: ReaderFragment) {
    suspend fun execute() { 
        delay(100)
        try { 
            webView.evaluateJavascript("(function() {\n    return JSON.stringify({ test: true, bodyExists: document.body !== null, href: document.location.href });\n})();", EvaluateThenInjectCallback(webView, script, reader)) 
        } catch (e: Exception) {}
    }
}
