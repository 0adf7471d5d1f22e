/*
 * Consumes the view model's flows for NotesFragment. Kind 0 receives the visible annotation list,
 * filters it to the searched chapter, and shows either the list or the empty view. Any other kind
 * receives a LoadState and shows or dismisses the progress dialog.
 */
package app.annotations

import android.app.Dialog
import app.notes.LoadState
import kotlinx.coroutines.flow.FlowCollector
import logging.AppLogger
import ui.ReaderControlsBinding
import app.background.ViewUtils

class AnnotationListCollector(private val fragment: NotesFragment, private val kind: Int) :
    FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val items = value as List<ListItem>
                val query = fragment.searchQuery
                // With no query every item is shown; otherwise an item stays only if its href
                // resolves to the same chapter id as the query.
                val filtered = if (query == null) {
                    items
                } else {
                    items.filter { item ->
                        when (item) {
                            is HighlightItem -> {
                                fragment.chapterResolver.resolveChapterId(item.highlight.href, null) ==
                                    fragment.chapterResolver.resolveChapterId(query, null)
                            }
                            is NoteItem -> {
                                // Notes pass a page adjustment: an odd page gives 0.0 and an even
                                // page 0.5, and a null page counts as 0, so it gets 0.5.
                                val pageAdjust = if ((item.pageNumber ?: 0) % 2 != 0) 0.0 else 0.5
                                fragment.chapterResolver.resolveChapterId(item.note.href, pageAdjust) ==
                                    fragment.chapterResolver.resolveChapterId(query, null)
                            }
                        }
                    }
                }
                fragment.noteAdapter.submitList(filtered.toList())
                val showEmpty = filtered.isEmpty()
                // The !! requires the fragment's view to exist whenever a list arrives.
                val binding = fragment.binding!!
                ViewUtils.setVisible(binding.emptyView, showEmpty)
                ViewUtils.setVisible(binding.recyclerView, !showEmpty)
            }
            else -> {
                val loadState = value as LoadState
                if (loadState.isLoading) {
                    fragment.showProgressDialog()
                } else {
                    // When loading ends, whatever dialog the activity's progress helper holds is
                    // dismissed; errors are only logged, never shown.
                    val dialog = fragment.mainActivity.progressDialogHelper.dialog as Dialog?
                    dialog?.dismiss()
                }
                val error = loadState.error
                if (error != null) {
                    AppLogger.error("[Highlight] Error: $error")
                }
            }
        }
    }
}
