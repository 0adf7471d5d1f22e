package hk.obnelor.elibraryplusreader.presentation.reader

import bookmarks.sync.EpubBookmark
import kotlinx.coroutines.flow.combine

/**
 * The bookmarks of the page shown: the book's bookmarks against the page's start and end CFI,
 * number and image names (FragmentStateLambda), which ReaderFlowCollector kind 11 keeps in
 * viewModel.selection.
 */
internal suspend fun ReaderFragment.collectPageBookmarks() {
    combine(
        viewModel.bookmarks,
        viewModel.pageStartCfi,
        viewModel.pageEndCfi,
        viewModel.pageNumber,
        viewModel.selectedText,
        @Suppress("UNCHECKED_CAST")
        (FragmentStateLambda(null) as suspend (List<EpubBookmark>, String?, String?, Int?, Pair<List<String>?, List<String>?>?) -> BookmarkUpdateData)
    ).collect(ReaderFlowCollector(this, 11))
}

/** The page's bookmark mark and the bookmark button's icon (kind 12), from the page's bookmarks. */
internal suspend fun ReaderFragment.collectBookmarkMark() {
    combine(
        viewModel.selection,
        viewModel.isLoading,
        @Suppress("UNCHECKED_CAST")
        (PairBuildLambda(3, null, 1) as suspend (List<EpubBookmark>, Boolean) -> Pair<List<EpubBookmark>, Boolean>)
    ).collect(ReaderFlowCollector(this, 12))
}
