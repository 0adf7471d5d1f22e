/*
 * Forwards a drag of the given handle to the page script. It converts a start point given in the
 * root view's pixel coordinates into CSS pixels relative to the WebView.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.webkit.WebView
import ui.ReaderBinding

class WebViewDragHandler(
  private val fragment: ReaderFragment,
  private val startX: Float,
  private val startY: Float,
  private val handle: DragHandle
) : (WebView) -> Unit {
  override fun invoke(webView: WebView) {
    val wvLoc = IntArray(2)
    val rootLoc = IntArray(2)
    webView.getLocationOnScreen(wvLoc)
    val rfb = fragment.binding as ReaderBinding
    rfb.root.getLocationOnScreen(rootLoc)
    val localX = (wvLoc[0] - rootLoc[0]).toFloat()
    val localY = (wvLoc[1] - rootLoc[1]).toFloat()
    val density = fragment.requireContext().resources.displayMetrics.density
    // Example: startX 500, with the WebView 100 px right of the root and density 2.5, gives (500 −
    // 100) / 2.5 = 160 CSS px.
    val cssX = (startX - localX) / density
    val cssY = (startY - localY) / density
    // The call is guarded, so nothing happens if the page has not defined window.__onHandleDrag.
    webView.evaluateJavascript(
      "window.__onHandleDrag && window.__onHandleDrag('${handle.name}',$cssX,$cssY);",
      null
    )
  }

}
