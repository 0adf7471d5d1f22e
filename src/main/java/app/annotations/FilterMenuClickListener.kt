/*
 * Handles clicks on the notes panel's filter controls, chosen by filter type: 0 opens the add-note
 * dialog, 1 to 3 toggle the clicked view's selected state and push it into the bookmark, note or
 * highlight filter of the fragment's view model, and any other value opens a chapter picker. The
 * picker list always starts with an "all" entry, followed by the chapters or pages that hold
 * annotations for the current book type. The same list is given to both the dialog and the
 * GlossaryDelegate that receives the selection.
 */
package app.annotations

import android.view.View
import app.epub.ReaderConstants
import app.glossary.GlossaryDelegate
import app.notes.ItemSorter
import com.ralravik.eclass.R
import dialog.ChapterDropdownFragment
import reader.epub.BookType
import reader.toc.Chapter

class FilterMenuClickListener(
    private val fragment: NotesFragment,
    private val filterType: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (filterType) {
            0 -> fragment.showAddNoteDialog.invoke()
            1 -> {
                // The new selected state is both the visual toggle and the filter value, so the
                // two stay in step; a second click clears the filter again.
                view.isSelected = !view.isSelected
                fragment.viewModel.bookmarkFilter.value = view.isSelected
            }
            2 -> {
                view.isSelected = !view.isSelected
                fragment.viewModel.noteFilter.value = view.isSelected
            }
            3 -> {
                view.isSelected = !view.isSelected
                fragment.viewModel.highlightFilter.value = view.isSelected
            }
            else -> {
                // This entry is added before any branch runs, so it is always first in the picker.
                val chapters = ArrayList<Chapter>().apply {
                    add(
                        Chapter(
                            id = "all",
                            bookId = ReaderConstants.DEFAULT_BOOK_ID,
                            title = fragment.getString(R.string.elpr_all),
                            href = "",
                            progression = 0.0,
                            depth = 0
                        )
                    )
                }

                // Book types other than the three named here add nothing, leaving only the "all"
                // entry.
                when (fragment.bookType) {
                    BookType.EPUB, BookType.NORMAL_EPUB -> {
                        val viewModel = fragment.viewModel
                        val indexer = viewModel.dataHelper

                        val highlightIds = ArrayList<String>()
                        val highlights = viewModel.highlightItems.value
                        for (highlight in highlights) {
                            // Highlights are resolved with a null offset, and hrefs that map to no
                            // chapter are dropped.
                            val id = indexer.resolveChapterId(highlight.href, null)
                            if (id != null) highlightIds.add(id)
                        }

                        val noteIds = ArrayList<String>()
                        val notes = viewModel.noteItems.value
                        for (note in notes) {
                            // Odd page numbers give 0.0 and even or missing ones 0.5, so page 5
                            // gives 0.0 while page 4 or null gives 0.5.
                            val offset = if (((note.pageNum ?: 0) % 2) != 0) 0.0 else 0.5
                            val id = indexer.resolveChapterId(note.href, offset)
                            if (id != null) noteIds.add(id)
                        }

                        // The set keeps first-seen order, highlight chapters before note chapters,
                        // and holds an id found in both only once.
                        val combinedIds = buildSet {
                            addAll(highlightIds)
                            addAll(noteIds)
                        }.toList()

                        val distinctIds = combinedIds.distinct()
                        // Only ids present in the deduplicated table of contents survive; after
                        // sorting, each is mapped back to its table-of-contents entry.
                        val validIds = distinctIds.filter { id ->
                            indexer.dedupedTocEntries().any { it.id == id }
                        }

                        val sortedIds = validIds.sortedWith(ItemSorter(indexer, 4))

                        val filteredChapters = sortedIds.mapNotNull { id ->
                            indexer.dedupedTocEntries().firstOrNull { it.id == id }
                        }

                        chapters.addAll(filteredChapters)
                    }
                    BookType.PDF -> {
                        val validIds = fragment.viewModel.getCombinedPageNumbers()
                        for (id in validIds) {
                            // Page ids are shifted by two: id 1 becomes the cover, id 2 the book
                            // info and id 3 "page 1". The title doubles as the chapter id.
                            val pageNum = id - 2
                            val title = when (pageNum) {
                                -1 -> fragment.getString(R.string.elpr_book_cover)
                                0 -> fragment.getString(R.string.elpr_book_info)
                                else -> fragment.getString(R.string.elpr_page_format, pageNum)
                            }
                            chapters.add(
                                Chapter(
                                    id = title,
                                    bookId = ReaderConstants.DEFAULT_BOOK_ID,
                                    title = title,
                                    href = "",
                                    progression = 0.0,
                                    depth = 0
                                )
                            )
                        }
                    }
                    else -> Unit
                }

                val listener = GlossaryDelegate(1, chapters, fragment)
                val dialog = ChapterDropdownFragment()
                dialog.chapters = chapters
                dialog.onChapterSelected = listener
                dialog.showInFragment(fragment)
            }
        }
    }
}
