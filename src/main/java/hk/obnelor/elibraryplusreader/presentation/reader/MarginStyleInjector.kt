/*
 * Callback that takes the page's cover check (JS result "true") and builds CSS either for the
 * cover image or for the two-page spread, then injects it as a style element. The scale becomes a
 * single fraction no greater than 1 that shrinks only one of the two pages. The offsets become top
 * positions in pixels.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.webkit.ValueCallback
import android.webkit.WebView

/**
 * Injects a style element that positions the page images, scaled according to the received
 * JS result.
 */
class MarginStyleInjector(
  private val scale: Float,
  private val isBookCover: Boolean,
  private val offset : Float,
  private val objectPositionFirst: String,
  private val offsetSecond : Float,
  private val objectPositionSecond: String,
  private val webView: WebView
) : ValueCallback<String> {
  override fun onReceiveValue(value: String?) {
    // Only the exact JSON result true counts as a cover. null, "null", false and any other value
    // do not.
    val hasCover = value != null && value != "null" && value == "true"

    // Example: scale 2.0 gives 0.5, scale 0.8 stays 0.8, and a detected cover forces 1.0.
    val effectiveScale = if (hasCover) 1.0f else {
      if (scale > 1.0) (1.0 / scale).toFloat() else scale
    }

    val stylesStr = if (isBookCover) {
      """
                .cover-container img {
                    position: absolute !important;
                    left: 0px !important;
                    right: 0px !important;
                    top: ${offset}px !important;
                    width: 100% !important;
                    height: auto !important;
                    object-position: center center !important;
                }
            """.trimIndent()
    } else {
      // Exactly one page gets the scaled width; the other stays at 100%
      val page1Width = if (scale == effectiveScale) "${(100 * effectiveScale)}%" else "100%"
      // The second page's top adds both offsets, e.g. offset 10 and offsetSecond 4 give top:
      // 14.0px, since Float prints with a decimal.
      val page2Offset = offsetSecond + offset
      // Worked widths: scale 0.8 gives page1 80.0% and page2 100%. Scale 2.0 gives page1 100% and
      // page2 50.0%. A cover with scale 0.8 gives page1 100% and page2 100.0%.
      val page2Width = if (scale != effectiveScale) "${effectiveScale * 100}%" else "100%"
      """
                #page1 img {
                    position: absolute !important;
                    right: 0px !important;
                    top: ${offset}px !important;
                    width: ${page1Width} !important;
                    height: auto !important;
                    object-position: $objectPositionFirst center !important;
                }
                #page2 img {
                    position: absolute !important;
                    left: 0px !important;
                    top: ${page2Offset}px !important;
                    width: ${page2Width} !important;
                    height: auto !important;
                    object-position: $objectPositionSecond center !important;
                }
            """.trimIndent()
    }

    // Separate ids let the cover and spread overrides exist side by side. The script removes any
    // earlier style with the same id first, so repeated calls replace it rather than stack.
    val styleId = if (isBookCover) "book-cover-margin-override" else "image-margin-override"
    // The CSS is placed inside a JS template literal, so it must contain no backtick or ${
    // sequence.
    val styleToInject = """
                (function() {
                    var existingStyle = document.getElementById('$styleId');
                    if (existingStyle) existingStyle.remove();
                    
                    var style = document.createElement('style');
                    style.id = '$styleId';
                    style.textContent = `$stylesStr`;
                    document.head.appendChild(style);
                })();
            """.trimIndent()

    // No result is needed, so no callback is passed.
    webView.evaluateJavascript(styleToInject, null)
  }

}
