package dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

/**
 * Asks the reader to confirm a deletion: [titleText] and [contentText], a positive button labelled
 * [positiveButtonText] that runs [positiveCallback], and a cancel button when [showCancelButton].
 */
class ConfirmDialogFragment : DialogFragment() {
    var titleText: String? = null
    var contentText: String? = null
    var positiveButtonText: String? = null
    var positiveCallback: (() -> Any?)? = null
    var showCancelButton: Boolean = true

    /** Whether Back or a tap outside closes the dialog without confirming. */
    var cancelable: Boolean
        @JvmName("getCancelableOption") get() = isCancelable
        @JvmName("setCancelableOption") set(value) {
            isCancelable = value
        }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(titleText)
            .setMessage(contentText)
            .setPositiveButton(positiveButtonText ?: getString(android.R.string.ok)) { _, _ ->
                positiveCallback?.invoke()
            }
        if (showCancelButton) {
            builder.setNegativeButton(android.R.string.cancel, null)
        }
        return builder.create()
    }

    fun showInFragment(fragment: Fragment) {
        show(fragment.childFragmentManager, null)
    }

    fun show(fragment: Fragment) {
        showInFragment(fragment)
    }
}
