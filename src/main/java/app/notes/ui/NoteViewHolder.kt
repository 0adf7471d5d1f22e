/*
 * Holds a row's note binding and the adapter it reads book type and formatter from.
 */
package app.notes.ui

import androidx.recyclerview.widget.RecyclerView
import ui.ElprItemNoteBinding

class NoteViewHolder(
    val adapter: NoteAdapter,
    val binding: ElprItemNoteBinding
) : RecyclerView.ViewHolder(binding.root)
