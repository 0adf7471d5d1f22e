/*
 * Saves a copy of a note with its text replaced.
 */
package app.notes

import app.notes2.EpubNote

suspend fun updateNote(viewModel: NoteListViewModel, item: EpubNote, note: String) {
    viewModel.noteRepository.updateNotes(listOf(item.copy(note = note)))
}
