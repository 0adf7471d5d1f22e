/*
 * Dialog for adding or editing a note. Callers set onSave, mode, initialText and content before it
 * shows, because onViewCreated reads them once. It fills the title, the optional content text and
 * the editor, wires the listeners and sets the save button's first state.
 */
package dialog

import android.os.Bundle
import android.text.Editable
import android.view.View
import com.ralravik.eclass.R
import app.background.ViewUtils
import ui.FormBinding

internal class NoteDialogFragment : BaseBindingDialogFragment<FormBinding>(EditNoteBindingFactory) {

    /**
     * Must be assigned before save is pressed, or the lateinit access throws.
     */
    lateinit var onSave: (String) -> Any?

    var mode = AlertType.ADD
    var initialText: String? = null
    var content: String = ""

    /**
     * In EDIT_HIGHLIGHT mode saving is always allowed; otherwise only text that is not blank after
     * trimming counts, so "  " disables save.
     */
    fun updateSaveEnabled() {
        if (mode == AlertType.EDIT_HIGHLIGHT) {
            binding!!.saveButton.isEnabled = true
            return
        }
        val isTextValid = binding!!.noteEditText.text.toString().trim().length > 0
        binding!!.saveButton.isEnabled = isTextValid
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.titleText.text = if (mode == AlertType.ADD) getString(R.string.elpr_add_note) else getString(R.string.elpr_edit_note)

        binding!!.contentText.text = content
        ViewUtils.setVisible(binding!!.contentText, content.length > 0)


        binding!!.noteEditText.text = if (initialText != null) Editable.Factory.getInstance().newEditable(initialText) else Editable.Factory.getInstance().newEditable("")
        binding!!.noteEditText.addTextChangedListener(DialogTextWatcher(this, 0))

        binding!!.cancelButton.setOnClickListener(NoteDialogClickListener(this, 0))
        binding!!.saveButton.setOnClickListener(NoteDialogClickListener(this, 1))

        updateSaveEnabled()
    }
}
