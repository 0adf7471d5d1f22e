/*
 * Bundles bookmarks with the current page's start and end CFIs, page number and visible image
 * names; the page fields are nullable.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import bookmarks.sync.EpubBookmark

data class BookmarkUpdateData(
    val bookmarks: List<EpubBookmark>,
    val currentPageStartCfi: String?,
    val currentPageEndCfi: String?,
    val currentPageNumber: Int?,
    val currentPageVisibleImageNames: Pair<List<String>?, List<String>?>?
)
