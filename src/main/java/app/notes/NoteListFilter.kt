/*
 * Turns each incoming FilterState into the list the note list shows and passes it to the upstream
 * collector. Highlights and notes are first picked by the three type flags, then narrowed by
 * chapter for TEXT and IMAGE books or by page for INTERACTIVE books, then sorted. The view model
 * supplies the display mode, the context for string lookups and the reading-order helper that
 * places each item in a chapter.
 */
package app.notes

import app.annotations.HighlightItem
import app.annotations.ListItem
import app.annotations.NoteItem
import com.ralravik.eclass.R
import kotlinx.coroutines.flow.FlowCollector
import logging.AppLogger
import reader.epub.BookType
import reader.highlight.HighlightStyle

class NoteListFilter(
    private val upstream: FlowCollector<Any?>,
    private val viewModel: NoteListViewModel
) : FlowCollector<FilterState> {
    override suspend fun emit(value: FilterState) {
        var noState = value
        AppLogger.logger.log("[TOC] State before filtering: $noState")
        val showAllTypes = noState.underlineFilter
        val showNotes = noState.noteFilter
        val showBookmarks = noState.highlightFilter

        // Having no flag set and having all flags set both mean no type filtering; for example,
        // with only noteFilter true, notes are kept and every highlight is dropped.
        val showEverything = (!showAllTypes && !showNotes && !showBookmarks) ||
                (showAllTypes && showNotes && showBookmarks)

        var completeSetOfItems: List<ListItem> = buildList<ListItem> {
            if (showEverything || showAllTypes || showBookmarks) {
                val filteredHighlightItems = noState.highlights.filter { highlightItem ->
                    if (showEverything) {
                        true
                    } else {
                        // Colours 0-4 are drawn as highlights, 5-6 as underlines
                        when (when (highlightItem.color.ordinal) {
                            0, 1, 2, 3, 4 -> HighlightStyle.HIGHLIGHT
                            5, 6 -> HighlightStyle.UNDERLINE
                            else -> throw NoWhenBranchMatchedException()
                        }) {
                            HighlightStyle.HIGHLIGHT -> showBookmarks
                            HighlightStyle.UNDERLINE -> showAllTypes
                        }
                    }
                }
                addAll(
                    filteredHighlightItems.map { HighlightItem(it) }
                )
            }
            if (showEverything || showNotes) {
                addAll(
                    noState.notes.map { NoteItem(it) }
                )
            }
        }
        if (viewModel.displayModeState.value == BookType.TEXT || viewModel.displayModeState.value == BookType.IMAGE) {
            val currentState = noState.chapter
            AppLogger.logger.log(
                "[NoteList] Filtering by chapter: ${currentState?.title}, id: ${currentState?.id}"
            )
            // The localized "others" title keeps items whose href maps to that same title. Any
            // other title except "all" matches by chapter id, so a null chapter keeps only items
            // whose resolved id is null.
            if (currentState?.title == viewModel.context.getString(R.string.elpr_others)) {
                completeSetOfItems = completeSetOfItems.filter {
                    var offset = 0.5
                    // Odd page numbers use offset 0.0, and even or missing ones use 0.5: page 3
                    // gives 0.0, while page 4 or no page gives 0.5.
                    if ((it.pageNumber ?: 0) % 2 != 0) offset = 0.0

                    viewModel.dataHelper.getChapterTitleForHref(viewModel.context, it.location, offset) == viewModel.context.getString(R.string.elpr_others)
                }
            } else if (currentState?.title != viewModel.context.getString(R.string.elpr_all)) {
                completeSetOfItems = completeSetOfItems.filter {
                    var offset = 0.5;
                    if ((it.pageNumber ?: 0) % 2 != 0) offset = 0.0

                    viewModel.dataHelper.resolveChapterId(it.location, offset) == currentState?.id
                }
            }
        }
        if (viewModel.displayModeState.value == BookType.INTERACTIVE) {
            // A null page leaves the list unfiltered.
            noState.page?.let { page ->
                completeSetOfItems = completeSetOfItems.filter { it.pageNumber == page }
            }
        }
        // The comparators are nested, with the innermost built with key 0 and then wrapped with 1,
        // 3 and 2. sortedWith is stable, so ties keep their filtered order.
        completeSetOfItems = completeSetOfItems.sortedWith(
            ItemSorter(
                ItemSorter(
                    ItemSorter(
                        ItemSorter(viewModel, 0), 1
                    ), 3
                ), 2
            )
        )
        AppLogger.logger.log("[NoteList] Combined items after filter: ${completeSetOfItems.size} items")

        upstream.emit(completeSetOfItems)
    }
}
