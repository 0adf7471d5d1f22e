package hk.obnelor.elibraryplusreader

import android.app.Dialog

/**
 * Holds the one progress dialog of the reader activity, built on first use by the reader's
 * fragments and reused afterwards.
 */
class ProgressDialogHelper(val activity: MainActivity) {
    var dialog: Dialog? = null
}
