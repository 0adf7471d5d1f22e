package callbacks

import android.graphics.Rect
import android.webkit.WebView
import hk.obnelor.elibraryplusreader.presentation.reader.ReaderFragment

/**
 * Run for each web view of the current page once the reader has selected text: shows the
 * highlight palette over [rect], the selection's bounds, on the UI thread.
 */
class SelectionRectCallback(
    private val fragment: ReaderFragment,
    private val rect: Rect
) : (WebView) -> Unit {
    override fun invoke(webView: WebView) {
        fragment.requireActivity().runOnUiThread { fragment.showHighlightPopup(rect, null) }
    }
}
