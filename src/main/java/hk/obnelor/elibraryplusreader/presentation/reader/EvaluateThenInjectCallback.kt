/*
 * Callback for a first script evaluation: a null result passes the script to DelayedJsEvaluator on
 * the main thread, and any other result runs the script at once with ShowPageCallback variant 0.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.webkit.ValueCallback
import android.webkit.WebView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EvaluateThenInjectCallback(
  private val webView: WebView,
  private val script: String,
  private val fragment: ReaderFragment
) : ValueCallback<String> {
  override fun onReceiveValue(value: String?) {
    // evaluateJavascript reports a JS null or undefined result as the string "null", so both forms
    // are checked.
    if (value == null || value == "null") {
      CoroutineScope(Dispatchers.Main).launch {
        DelayedJsEvaluator(webView, script, fragment).execute()
      }
    } else {
      webView.evaluateJavascript(
        script,
        ShowPageCallback(webView, fragment, 0)
      )
    }
  }

}
