package utils

import android.view.View

/** Turns a control on or off; its look (alpha) is set by the caller. */
fun View.setEnabledState(enabled: Boolean) {
    isEnabled = enabled
}
