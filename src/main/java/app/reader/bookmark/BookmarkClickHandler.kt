/*
 * Reacts to a tap on a bookmark row in one of two ways, chosen by kind. Kind 0 turns the bookmark
 * into a reading position for the parent AddNoteFragment. It builds a Locator or page number
 * suited to the book's type and posts it as a fragment result under "locator_selected" or
 * "page_selected". For text, image and fixed books it then pops the activity's back stack. Any
 * other kind opens a confirmation dialog whose positive button runs BookmarkTaskRunner kind 0 to
 * delete the bookmark.
 */
package app.reader.bookmark

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.addnote.AddNoteFragment
import app.util2.CommonUtils
import app.util2.CommonUtils.firstPathSegment
import app.util2.CommonUtils.secondPathSegment
import bookmarks.sync.EpubBookmark
import com.ralravik.eclass.R
import dialog.ConfirmDialogFragment
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.mediatype.MediaType
import reader.epub.BookType

class BookmarkClickHandler(val fragment: BookmarkFragment, val kind: Int) : (EpubBookmark) -> Unit {

    override fun invoke(bookmark: EpubBookmark) {
        when (kind) {
            0 -> {
                // The result is delivered through the parent's own fragment manager, so a missing
                // or differently typed parent ends the handler without doing anything.
                val parentFragment = fragment.parentFragment as? AddNoteFragment ?: return
                // The target path is rebuilt under "OEBPS/" from the first path segment of the
                // stored href; Url returns null when the string can't form a URL, which the null
                // checks below catch.
                val href = Url("OEBPS/" + bookmark.href.firstPathSegment())
                val bookType = parentFragment.bookType
                val pageNum = bookmark.pageNum
                // Book types other than TEXT, IMAGE and FIXED fall to an empty branch: no result
                // is posted and the screen stays open.
                when (bookType) {
                    BookType.TEXT -> {
                        if (href == null) return
                        val highlightText = bookmark.content
                        // Empty content marks an image note; for that case the image name comes
                        // from the second path segment of the stored href.
                        if (highlightText.isEmpty()) {
                            // Adding the notes with image
                            val locator = Locator(
                                href = href,
                                mediaType = MediaType.XHTML,
                            )
                            val imageName = bookmark.href.secondPathSegment()
                            val result = bundleOf(
                                "locator" to locator,
                                "image_name" to imageName
                            )
                            parentFragment.parentFragmentManager.setFragmentResult(
                                "locator_selected",
                                result
                            )
                        } else {
                            // Cutting happens before collapseWhitespace runs, so a 40-character
                            // highlight is reduced to its first 25 characters before any
                            // whitespace change.
                            val highlightTextWithNoNewLine =
                                CommonUtils.collapseWhitespace(highlightText.take(25))
                            val locator = Locator(
                                href = href,
                                mediaType = MediaType.XHTML,
                                text = Locator.Text(
                                    highlight = highlightTextWithNoNewLine
                                )
                            )
                            // The same shortened text goes both into the locator's highlight and
                            // under "text", so the receiver sees matching values.
                            val result = bundleOf(
                                "locator" to locator,
                                "text" to highlightTextWithNoNewLine
                            )
                            parentFragment.parentFragmentManager.setFragmentResult(
                                "locator_selected",
                                result
                            )
                        }
                        // The result is posted before the pop, so it is already stored when the
                        // screen is removed.
                        popBackStack(parentFragment)
                    }

                    BookType.IMAGE -> {
                        if (href == null) return
                        val locator = Locator(
                            href = href,
                            mediaType = MediaType.XHTML,
                            locations = Locator.Locations(
                                progression = if (pageNum != null) {
                                    // Even pages map to progression 0.5 and odd pages to 0.0: page
                                    // 4 gives 0.5, page 7 gives 0.0, and a missing page number
                                    // also gives 0.0.
                                    if (pageNum % 2 == 0) 0.5 else 0.0
                                } else {
                                    0.0
                                }
                            )
                        )
                        // page_num may be null here, so the receiver must accept a missing page.
                        val result = bundleOf(
                            "locator" to locator,
                            "page_num" to pageNum
                        )
                        parentFragment.parentFragmentManager.setFragmentResult(
                            "locator_selected",
                            result
                        )
                        popBackStack(parentFragment)
                    }

                    // Fixed-layout books need no href, so this branch runs even when the URL
                    // couldn't be built, sending only the page number, which may be null.
                    BookType.FIXED -> {
                        val result = bundleOf(
                            "page_number" to pageNum
                        )
                        parentFragment.parentFragmentManager.setFragmentResult(
                            "page_selected",
                            result
                        )
                        popBackStack(parentFragment)
                    }
                    else -> {}
                }
            }

            else -> {
                val title = fragment.getString(R.string.elpr_delete_confirmation)
                val message = fragment.getString(R.string.elpr_delete_bookmark_confirmation_message)
                val positiveButtonTitle = fragment.getString(R.string.elpr_delete)
                // The deletion is wrapped here but not run; it runs only when the dialog's
                // positive button calls it.
                val block = BookmarkTaskRunner(0, fragment, bookmark)
                val dialog = ConfirmDialogFragment()
                dialog.titleText = title
                dialog.contentText = message
                dialog.positiveButtonText = positiveButtonTitle
                dialog.positiveCallback = block
                dialog.showCancelButton = true
                dialog.show(fragment)
            }
        }
    }

    // Closes the current screen of the hosting activity when there is one to go back to
    private fun popBackStack(fragment: Fragment) {
        // The activity's fragment manager is popped, not the parent fragment manager that received
        // the result.
        val fragmentManager = fragment.requireActivity().supportFragmentManager
        if (fragmentManager.backStackEntryCount > 0) {
            fragmentManager.popBackStack()
        }
    }

}
