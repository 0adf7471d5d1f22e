package dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.reader.ui.ClickDispatcher

/**
 * Asks the reader to confirm [message]; the OK button runs [action] and closes the dialog
 * (ClickDispatcher branch 6), Cancel only closes it.
 */
class ReaderActionDialog : DialogFragment() {
    var message: String? = null

    var action: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    override fun onStart() {
        super.onStart()
        (dialog as? AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE)
            ?.setOnClickListener(ClickDispatcher(this, 6))
    }
}
