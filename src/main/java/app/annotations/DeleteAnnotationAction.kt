/*
 * Deletes one annotation when invoked: action type 0 treats the item as a highlight, any other
 * value as a note, and hands it to the fragment's view model for removal in a coroutine on that
 * model's scope.
 */
package app.annotations

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class DeleteAnnotationAction(
    private val fragment: NotesFragment,
    private val item: ListItem,
    private val actionType: Int,
) : () -> Unit {

    override fun invoke() {
        // The item must be of the type the action type implies, or the cast throws.
        when (actionType) {
            0 -> {
                val viewModel = fragment.viewModel
                val highlight = (item as HighlightItem).highlight
                viewModel.viewModelScope.launch {
                    viewModel.removeHighlight(highlight)
                }
            }
            else -> {
                val viewModel = fragment.viewModel
                val note = (item as NoteItem).note
                viewModel.viewModelScope.launch {
                    viewModel.removeNote(note)
                }
            }
        }
    }
}
