/*
 * Adds the given EpubBookmark by passing it as a one-item list to the bookmark repository.
 */
package app.reader

import bookmarks.sync.EpubBookmark

/**
 * Job to save a bookmark
 */
class SaveProgressJob(
    private val viewModel: ReaderViewModel,
    private val progress: EpubBookmark
) {
    suspend operator fun invoke() {
        viewModel.bookmarkRepository.addBookmarks(listOf(progress))
    }
}
