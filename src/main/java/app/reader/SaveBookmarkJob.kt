/*
 * Adds the given EpubHighlight by passing it as a one-item list to the highlight repository.
 */
package app.reader

import reader.highlight.EpubHighlight

/**
 * Job to save a highlight/annotation
 */
class SaveBookmarkJob(
    private val viewModel: ReaderViewModel,
    private val bookmark: EpubHighlight
) {
    suspend operator fun invoke() {
        viewModel.highlightRepository.addHighlights(listOf(bookmark))
    }
}
