package dialog

import android.webkit.WebView
import hk.obnelor.elibraryplusreader.presentation.reader.DragHandle

/**
 * Run for each web view of the current page when a selection handle is let go. Kind 7 tells the
 * page script that [handle] was released, so it reports the final selection.
 */
class CallbackDispatcher(
    private val handle: DragHandle,
    private val kind: Int
) : (WebView) -> Unit {
    override fun invoke(webView: WebView) {
        when (kind) {
            7 -> webView.evaluateJavascript(
                "window.__onHandleDragEnd && window.__onHandleDragEnd('${handle.name}');",
                null
            )
        }
    }
}
