package app.download

import app.model.DialogHelper
import com.ralravik.eclass.elibraryplus.EBookIndexFragment

/**
 * Download callbacks of the e-book screens; [kind] selects the screen [target] is.
 * Kind 2: the e-book index page, whose loading dialog is closed and whose taps are allowed again.
 */
class ChapterTab(private val target: Any, private val kind: Int) : DownloadCallback {
    override fun run() {
        when (kind) {
            2 -> {
                val fragment = target as EBookIndexFragment
                DialogHelper.dismissDialog()
                fragment.dialogShowing = false
            }
        }
    }
}
