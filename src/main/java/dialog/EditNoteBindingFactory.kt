/*
 * Inflates the note dialog layout and checks that each required child view is present before
 * wrapping them in a FormBinding. Lookups run in a fixed order, each nested inside the previous
 * one's success. missingId is advanced before each lookup, so a failure names the first view not
 * found. The binding is returned only when all five views exist; otherwise it throws.
 */
package dialog

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.ralravik.eclass.R
import ui.FormBinding

internal object EditNoteBindingFactory : BindingInflater<FormBinding> {
    override fun invoke(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean): FormBinding {
        // Inflates detached, and attaching is done by hand below, so when attachToParent is true
        // the container must not be null.
        val root = inflater.inflate(R.layout.elpr_dialog_edit_note, container, false)
        if (attachToParent) container!!.addView(root)
        // Id of the required view that was looked up last, reported when it is missing
        var missingId = R.id.cancelButton
        val cancelButton = ViewBindings.findChildViewById<android.view.View>(root, R.id.cancelButton) as AppCompatButton?
        if (cancelButton != null) {
            missingId = R.id.contentText
            val contentText = ViewBindings.findChildViewById<android.view.View>(root, R.id.contentText) as TextView?
            if (contentText != null) {
                missingId = R.id.noteEditText
                val noteEditText = ViewBindings.findChildViewById<android.view.View>(root, R.id.noteEditText) as EditText?
                if (noteEditText != null) {
                    missingId = R.id.saveButton
                    val saveButton = ViewBindings.findChildViewById<android.view.View>(root, R.id.saveButton) as AppCompatButton?
                    if (saveButton != null) {
                        missingId = R.id.titleText
                        val titleText = ViewBindings.findChildViewById<android.view.View>(root, R.id.titleText) as TextView?
                        if (titleText != null) {
                            return FormBinding(root as ConstraintLayout, cancelButton, contentText, noteEditText, saveButton, titleText)
                        }
                    }
                }
            }
        }
        // If contentText is missing, for example, missingId still holds R.id.contentText here, so
        // the message names that resource.
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
}
