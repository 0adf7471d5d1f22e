/*
 * Adds the single highlight it holds to the view model's highlight repository, wrapped in a
 * one-item list.
 */
package app.reader

import reader.highlight.EpubHighlight

class ReviewListSaveJob(
    private val viewModel: ReaderViewModel,
    private val reviews: EpubHighlight,
) {
    suspend fun execute() { viewModel.highlightRepository.addHighlights(listOf(reviews)) }
}
