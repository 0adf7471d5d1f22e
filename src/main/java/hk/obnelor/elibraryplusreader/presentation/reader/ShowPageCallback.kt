/*
 * Runs after the main injection script. It passes that script's result to BookInfoHtml, makes the
 * page body visible, and 100 ms later applies a theme-dependent logo script through
 * JsEvalRunnable.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.webkit.ValueCallback
import android.webkit.WebView
import app.bookinfo.BookInfoHtml
import reader.epub.ReaderTheme

class ShowPageCallback(
  private val webView: WebView,
  private val fragment: ReaderFragment,
  private val variant: Int
) : ValueCallback<String> {
  override fun onReceiveValue(value: String?) {
    BookInfoHtml.handleInjectionResult(value)

    // Make the page body visible
    val showBodyScript = """(function() {
    if (document.body) {
        document.body.style.visibility = 'visible';
        document.body.style.opacity = '1';
    }
})();"""
    webView.evaluateJavascript(showBodyScript, null)

    // Update logo colors based on theme
    val theme = fragment.buildReaderSettings().theme
    // Only DARK counts as dark; every other theme is treated as not dark.
    val isDarkTheme = theme == ReaderTheme.DARK
    val logoUpdateScript = BookInfoHtml.createLogoUpdateScript(fragment.requireContext(), isDarkTheme)
    // An empty script means there is nothing to update, so nothing is scheduled.
    if (logoUpdateScript.isNotEmpty()) {
      // variant 0 maps to 1 and any other variant to 2, which becomes the argument given to
      // JsEvalRunnable.
      val view = if (variant == 0) 1 else 2
      // postDelayed runs the runnable on the WebView's UI thread once the 100 ms have passed.
      webView.postDelayed(JsEvalRunnable(webView, logoUpdateScript, view), 100)
    }
  }

}
