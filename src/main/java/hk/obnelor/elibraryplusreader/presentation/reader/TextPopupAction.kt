/*
 * Each run builds a fresh label and a PopupWindow and shows it below the anchor view.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.view.Gravity
import android.widget.PopupWindow
import android.widget.TextView

/** Shows [text] in a small popup over [anchor], closed by a tap outside it. */
class TextPopupAction(
    private val text: String,
    private val fragment: ReaderFragment,
    private val anchor: android.view.View
) : Runnable {
    override fun run() {
        // If the fragment is no longer added, requireContext would throw, so the run returns
        // first.
        if (!fragment.isAdded) return
        val label = TextView(fragment.requireContext()).apply {
            this.text = this@TextPopupAction.text
            setPadding(24, 16, 24, 16)
            setBackgroundColor(0xFFFFFFFF.toInt())
            setTextColor(0xFF212121.toInt())
        }
        // Wrap-content sizing makes the popup the size of the padded label. Start gravity lines
        // its start edge up with the anchor's start edge.
        PopupWindow(label, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            isOutsideTouchable = true
            elevation = 8f
            showAsDropDown(anchor, 0, 0, Gravity.START)
        }
    }
}
