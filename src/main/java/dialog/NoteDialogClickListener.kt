/*
 * Handles both note buttons: action 0 only dismisses, while any other action passes the trimmed
 * text to onSave and then dismisses.
 */
package dialog

import android.view.View

internal class NoteDialogClickListener(private val owner: NoteDialogFragment, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> { owner.dismiss() }
            else -> {
                val updatedNote = owner.binding!!.noteEditText.text.toString().trim()
                owner.onSave.invoke(updatedNote)
                owner.dismiss()
            }
        }
    }
}
