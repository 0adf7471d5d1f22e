package app.notes.ui

import android.view.View
import app.annotations.ListItem

/**
 * Click on a row of the notes list: kind 0 is the row itself, 1 its edit button and any other
 * value its delete button; each hands the row's item to the matching action of the adapter.
 */
class NoteClickListener(
    private val adapter: NoteAdapter,
    private val item: ListItem,
    private val kind: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> adapter.onItemClick(item)
            1 -> adapter.onEditClick(item)
            else -> adapter.onDeleteClick(item)
        }
    }
}
