package app.notes

import app.annotations.ListItem
import app.bookinfo.ReadingOrderIndexer

/**
 * Orders the notes list and the chapter dropdown. Kind 0 (arg: the view model) sorts items by the
 * position of their chapter in the table of contents; kinds 1, 3 and 2 (arg: the comparator to
 * refine) break its ties by page number, then location, then time; kind 4 (arg: the indexer) sorts
 * chapter ids by their position in the table of contents.
 */
class ItemSorter(private val arg: Any?, private val kind: Int) : Comparator<Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun compare(a: Any?, b: Any?): Int {
        return when (kind) {
            0 -> {
                val viewModel = arg as NoteListViewModel
                chapterIndex(viewModel, a as ListItem).compareTo(chapterIndex(viewModel, b as ListItem))
            }
            4 -> {
                val entries = (arg as ReadingOrderIndexer).dedupedTocEntries()
                entries.indexOfFirst { it.id == a }.compareTo(entries.indexOfFirst { it.id == b })
            }
            else -> {
                val first = (arg as Comparator<Any?>).compare(a, b)
                if (first != 0) return first
                val x = a as ListItem
                val y = b as ListItem
                when (kind) {
                    // Items without a page come last.
                    1 -> (x.pageNumber ?: Int.MAX_VALUE).compareTo(y.pageNumber ?: Int.MAX_VALUE)
                    3 -> x.location.compareTo(y.location)
                    else -> x.timestamp.compareTo(y.timestamp)
                }
            }
        }
    }

    /** Position of the item's chapter in the table of contents; unknown chapters come last. */
    private fun chapterIndex(viewModel: NoteListViewModel, item: ListItem): Int {
        val offset = if ((item.pageNumber ?: 0) % 2 != 0) 0.0 else 0.5
        val id = viewModel.dataHelper.resolveChapterId(item.location, offset)
        val index = viewModel.dataHelper.dedupedTocEntries().indexOfFirst { it.id == id }
        return if (index < 0) Int.MAX_VALUE else index
    }
}
