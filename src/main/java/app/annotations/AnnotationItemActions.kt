/*
 * Turns a tap on an annotation list entry into one of three actions chosen by kind: jump the
 * reader to the annotation, open an edit dialog, or confirm deletion. For a jump it builds a
 * Readium Locator or a page number. It posts that as a fragment result on the AddNoteFragment's
 * parent fragment manager, then pops the activity's back stack. Edits open NoteDialogFragment with
 * a GlossaryDelegate as the save callback. Deletions open ConfirmDialogFragment, whose positive
 * button runs DeleteAnnotationAction.
 */
package app.annotations

import app.addnote.AddNoteFragment
import reader.epub.BookType
import androidx.core.os.bundleOf
import app.glossary.GlossaryDelegate
import app.util2.CommonUtils
import app.util2.CommonUtils.firstPathSegment
import com.ralravik.eclass.R
import dialog.AlertType
import dialog.ConfirmDialogFragment
import dialog.NoteDialogFragment
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.mediatype.MediaType

// kind 0 opens the item in the reader, 1 edits it, anything else asks to delete it
class AnnotationItemActions(private val fragment: NotesFragment, private val kind: Int) :
    (ListItem) -> Unit {
    /**
     * Each branch matches only HighlightItem or NoteItem; the inner when statements have no else,
     * so any other ListItem subtype does nothing.
     */
    override fun invoke(item: ListItem) {
        when (kind) {
            0 -> {
                // A jump needs the enclosing AddNoteFragment for its bookType and fragment
                // managers; under any other parent the tap is ignored.
                val parent = fragment.parentFragment as? AddNoteFragment ?: return
                when (item) {
                    is HighlightItem -> {
                        val annotation = item.highlight
                        // The target path is OEBPS/ plus the first path segment of the
                        // annotation's href. Readium's Url factory returns null for a string it
                        // can't parse, and the jump below is skipped then.
                        val href = Url("OEBPS/" + annotation.href.firstPathSegment())
                        when (parent.bookType) {
                            BookType.EPUB, BookType.TEXT -> if (href != null) {
                                // The locator carries the highlight with its stored left and right
                                // context as Locator.Text rather than a numeric position; the
                                // highlight alone is also sent under the text key.
                                val snippet = annotation.content.highlight
                                val link = Locator(
                                    href,
                                    MediaType.XHTML,
                                    text = Locator.Text(
                                        before = annotation.content.leftContext,
                                        highlight = snippet,
                                        after = annotation.content.rightContext
                                    )
                                )
                                // Posted on the parent's parentFragmentManager under
                                // locator_selected, so only a listener registered there for that
                                // key receives it.
                                parent.parentFragmentManager.setFragmentResult(
                                    "locator_selected",
                                    bundleOf(
                                        Pair("locator", link),
                                        Pair("text", snippet)
                                    )
                                )
                                // After posting, the newest entry of the activity-level back stack
                                // is popped; the count check skips the pop when the stack is
                                // empty.
                                val stack = parent.requireActivity().supportFragmentManager
                                if (stack.backStackEntryCount > 0) {
                                    stack.popBackStack()
                                }
                            }
                            // Highlights have no jump for PDF or EBOOK books, so the tap does
                            // nothing there.
                            BookType.PDF -> Unit
                            BookType.EBOOK -> Unit
                            else -> Unit
                        }
                    }
                    is NoteItem -> {
                        val annotation = item.note
                        val href = Url("OEBPS/" + annotation.href.firstPathSegment())
                        when (parent.bookType) {
                            BookType.EPUB, BookType.TEXT -> if (href != null) {
                                // Notes keep no surrounding context, so the first 25 characters of
                                // the note text, passed through CommonUtils.collapseWhitespace,
                                // serve as both the locator highlight and the text result.
                                val snippet = CommonUtils.collapseWhitespace(
                                    annotation.content.take(25)
                                )
                                val link = Locator(
                                    href,
                                    MediaType.XHTML,
                                    text = Locator.Text(highlight = snippet)
                                )
                                parent.parentFragmentManager.setFragmentResult(
                                    "locator_selected",
                                    bundleOf(
                                        Pair("locator", link),
                                        Pair("text", snippet)
                                    )
                                )
                                val stack = parent.requireActivity().supportFragmentManager
                                if (stack.backStackEntryCount > 0) {
                                    stack.popBackStack()
                                }
                            }
                            BookType.PDF -> if (href != null) {
                                // The page number picks a progression: an odd page gives 0.0, an
                                // even page 0.5, and a null page 0.0; e.g. page 7 gives 0.0 and
                                // page 8 gives 0.5. The raw page number, possibly null, goes out
                                // under page_num.
                                val pageNumber = annotation.pageNum
                                val ratio = pageNumber?.let {
                                    if (it % 2 != 0) return@let 0.0
                                    0.5
                                } ?: 0.0
                                val link = Locator(
                                    href,
                                    MediaType.XHTML,
                                    locations = Locator.Locations(progression = ratio)
                                )
                                parent.parentFragmentManager.setFragmentResult(
                                    "locator_selected",
                                    bundleOf(
                                        Pair("locator", link),
                                        Pair("page_num", pageNumber)
                                    )
                                )
                                val stack = parent.requireActivity().supportFragmentManager
                                if (stack.backStackEntryCount > 0) {
                                    stack.popBackStack()
                                }
                            }
                            // EBOOK notes ignore the Url and post only the page number under
                            // page_selected, so this branch runs even when href is null.
                            BookType.EBOOK -> {
                                val pageNumber = annotation.pageNum
                                parent.parentFragmentManager.setFragmentResult(
                                    "page_selected",
                                    bundleOf(Pair("page_number", pageNumber))
                                )
                                val stack = parent.requireActivity().supportFragmentManager
                                if (stack.backStackEntryCount > 0) {
                                    stack.popBackStack()
                                }
                            }
                            else -> Unit
                        }
                    }
                }
            }
            // Edit mode opens a NoteDialogFragment prefilled with the annotation's existing note,
            // with a GlossaryDelegate as onSave; the values 2 and 3 are passed to it unchanged.
            1 -> {
                when (item) {
                    is HighlightItem -> {
                        val annotation = item.highlight
                        val noteText = annotation.note
                        val mode = AlertType.EDIT_HIGHLIGHT
                        val highlighted = annotation.content.highlight
                        val callback = GlossaryDelegate(2, fragment, annotation)
                        NoteDialogFragment()
                            .apply {
                                this.mode = mode
                                // Escaped quotes are turned back into plain ones for display, so a
                                // backslash followed by a quote becomes a lone quote; a null
                                // highlight becomes an empty string.
                                this.content = highlighted?.replace("\\\"", "\"").orEmpty()
                                this.initialText = noteText
                                onSave = callback
                            }
                            .showInFragment(fragment)
                    }
                    is NoteItem -> {
                        val annotation = item.note
                        // The dialog header is the chapter title, and unlike the jump branch it
                        // reads bookType from the NotesFragment itself. EPUB and PDF resolve the
                        // title from the href; every other type gets null, which shows as an empty
                        // header.
                        val chapterName = when (fragment.bookType) {
                            BookType.EPUB, BookType.PDF -> fragment.chapterResolver.getChapterTitleForHref(
                                fragment.requireContext(),
                                annotation.href,
                                null
                            )
                            // EBOOK labels come from pageNum minus 2: page 1 gives -1 and the
                            // cover label, page 2 gives 0 and the book info label, and page 5
                            // gives 3 in the page format. A null pageNum leaves the label null.
                            BookType.EBOOK -> annotation.pageNum?.let { p ->
                                when (val index = p - 2) {
                                    -1 -> fragment.getString(R.string.elpr_book_cover)
                                    0 -> fragment.getString(R.string.elpr_book_info)
                                    else -> fragment.getString(R.string.elpr_page_format, index)
                                }
                            }
                            else -> null
                        }
                        val noteText = annotation.note
                        val mode = AlertType.EDIT_NOTE
                        val callback = GlossaryDelegate(3, fragment, annotation)
                        NoteDialogFragment()
                            .apply {
                                this.mode = mode
                                this.content = chapterName?.replace("\\\"", "\"").orEmpty()
                                this.initialText = noteText
                                onSave = callback
                            }
                            .showInFragment(fragment)
                    }
                }
            }
            else -> {
                // Delete mode only asks for confirmation. The removal happens in
                // DeleteAnnotationAction when the positive button is pressed, with 0 for
                // highlights and 1 for notes; cancelable lets the user close the dialog without
                // deleting.
                when (item) {
                    is HighlightItem -> {
                        ConfirmDialogFragment()
                            .apply {
                                titleText = fragment.getString(R.string.elpr_delete_confirmation)
                                contentText = fragment.getString(
                                    R.string.elpr_delete_highlight_confirmation_message
                                )
                                positiveButtonText = fragment.getString(R.string.elpr_delete)
                                positiveCallback = DeleteAnnotationAction(fragment, item, 0)
                                cancelable = true
                            }
                            .showInFragment(fragment)
                    }
                    is NoteItem -> {
                        ConfirmDialogFragment()
                            .apply {
                                titleText = fragment.getString(R.string.elpr_delete_confirmation)
                                contentText = fragment.getString(
                                    R.string.elpr_delete_note_confirmation_message
                                )
                                positiveButtonText = fragment.getString(R.string.elpr_delete)
                                positiveCallback = DeleteAnnotationAction(fragment, item, 1)
                                cancelable = true
                            }
                            .showInFragment(fragment)
                    }
                }
            }
        }
    }
}
