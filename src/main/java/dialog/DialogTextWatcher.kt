package dialog

import android.text.Editable
import android.text.TextWatcher

/**
 * Re-checks a dialog's button after each edit; [kind] 0: the note dialog's save button, 1: the
 * review dialog's submit button, 2: the change-email dialog's confirm button (enabled once an
 * address is typed).
 */
internal class DialogTextWatcher(private val owner: Any, private val kind: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        when (kind) {
            0 -> (owner as NoteDialogFragment).updateSaveEnabled()
            1 -> (owner as ReviewDialogFragment).updateSubmitEnabled()
            2 -> (owner as com.ralravik.eclass.settings.ChangeEmailPreference).confirmButton.isEnabled = !s.isNullOrBlank()
        }
    }
}
