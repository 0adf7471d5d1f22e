/*
 * Adds the one bookmark it holds to the view model's bookmark repository as a one-item list.
 */
package app.reader

import bookmarks.sync.EpubBookmark

class ListSubmitJob(
    private val viewModel: ReaderViewModel,
    private val item: EpubBookmark,
) {
    suspend fun execute() { viewModel.bookmarkRepository.addBookmarks(listOf(item)) }
}
