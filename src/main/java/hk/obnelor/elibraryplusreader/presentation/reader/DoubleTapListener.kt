/*
 * Detects a double tap as two ACTION_DOWN events less than 300 ms apart, timed through a LongRef
 * that the caller shares. In reading modes with ordinal 0 or 1 it applies DispatchFunction(18) to
 * every WebView. In mode 2 it sends the host WebView's full HTML to DoubleTapHtmlCallback.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.view.MotionEvent
import android.view.View
import app.format.DispatchFunction
import com.ralravik.eclass.incentiveScheme2.DoubleTapHtmlCallback
import kotlin.jvm.internal.Ref
import ui.ReaderBinding

class DoubleTapListener(
    private val lastTapTime: Ref.LongRef,
    private val reader: ReaderFragment,
    private val host: ReaderBinding
) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val now = System.currentTimeMillis()
            // The time is stored on every down event, so taps at 0, 200 and 400 ms count as two
            // double taps.
            if (now - lastTapTime.element < 300L) {
                // double tapped!
                when (reader.getReadingMode().ordinal) {
                    0, 1 -> {
                        reader.forEachWebView { DispatchFunction(18)(it) }
                    }
                    2 -> {
                        host.webView.evaluateJavascript(
                            "document.documentElement.outerHTML",
                            DoubleTapHtmlCallback(2)
                        )
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            lastTapTime.element = now
        }

        // Returning false leaves the event unconsumed, so the view still handles it as usual.
        return false
    }


}
