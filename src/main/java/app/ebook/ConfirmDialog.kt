/*
 * Builds an AlertDialog from the fragment's arguments and reports the user's choice to the
 * listener. The positive button calls onConfirmed. The negative button, back or an outside tap
 * calls onCancelled.
 */
package app.ebook

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * A yes/no dialog. Arguments: title, message, positive_text, negative_text, cancelable,
 * show_negative. The answer goes to [listener].
 */
class ConfirmDialog : DialogFragment() {
    var listener: EbookDialogListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // When false, back and outside taps are ignored, so onCancel never runs and only a button
        // ends the dialog.
        isCancelable = args.getBoolean("cancelable", true)
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(args.getString("title"))
            .setMessage(args.getString("message"))
            .setPositiveButton(args.getString("positive_text")) { _, _ -> listener?.onConfirmed() }
        // A missing show_negative counts as true, so a dialog built without it has a negative
        // button.
        if (args.getBoolean("show_negative", true)) {
            builder.setNegativeButton(args.getString("negative_text")) { _, _ -> listener?.onCancelled() }
        }
        return builder.create()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // With a null listener the answer is dropped.
        listener?.onCancelled()
    }
}
