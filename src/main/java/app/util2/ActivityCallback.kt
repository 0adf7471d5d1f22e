package app.util2

import android.app.Activity

/**
 * A callback bound to a screen, picked by [kind] (merged from several small callbacks).
 * Kind 4 is the reader activity's callback kept in ReaderConstants.callback while the reader is
 * open: invoking it closes the reader. Other kinds only hold their target (the notes filter state)
 * and do nothing when invoked.
 */
class ActivityCallback(val target: Any?, val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            4 -> (target as Activity).finish()
            else -> Unit
        }
    }
}
