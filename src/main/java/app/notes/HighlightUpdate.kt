/*
 * Saves one edited highlight through the view model's highlight repository.
 */
package app.notes

import reader.highlight.EpubHighlight

suspend fun updateHighlight(viewModel: NoteListViewModel, item: EpubHighlight) {
    viewModel.highlightRepository.updateHighlights(listOf(item))
}
