/*
 * Deletes the given EpubBookmark by passing it as a one-item list to the bookmark repository.
 */
package app.reader

import bookmarks.sync.EpubBookmark

/**
 * Job to delete a bookmark
 */
class SaveProgressAltJob(
    private val viewModel: ReaderViewModel,
    private val progress: EpubBookmark
) {
    suspend operator fun invoke() {
        viewModel.bookmarkRepository.deleteBookmarks(listOf(progress))
    }
}
