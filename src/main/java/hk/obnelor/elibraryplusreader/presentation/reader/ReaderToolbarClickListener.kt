/*
 * Dispatches many reader controls through one View.OnClickListener class, choosing the behaviour
 * by an integer action code fixed at construction, so each button gets its own instance with its
 * own code. A click routes to a ReaderFragment method, a menu action id, a popup toggle, a
 * fragment transaction or a change to the view model's page index. Unknown codes fall through to
 * the settings menu action. Several branches force-unwrap the fragment's binding as ReaderBinding,
 * so they require the fragment's view to exist when the click arrives.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.view.Gravity
import android.view.View
import androidx.lifecycle.viewModelScope
import app.reader.SaveProgressAltJob
import bookmarks.sync.BookmarkColor
import com.ralravik.eclass.R
import dialog.ConfirmDialogFragment
import flags.ReaderFlags
import kotlinx.coroutines.launch
import reader.epub.EpubDisplaySettings
import reader.toc.TableOfContentsFragment
import ui.ReaderBinding

class ReaderToolbarClickListener(
    val readerFragment: ReaderFragment,
    val action: Int
) : View.OnClickListener {
    /**
     * Codes 0 to 24 have their own branches; any other value, negative ones included, opens
     * settings through the else branch.
     */
    override fun onClick(v: View) {
        when (action) {
            0 -> readerFragment.handleMenuAction(R.id.elpr_action_glossary)
            1 -> readerFragment.handleMenuAction(R.id.elpr_action_show_glossary)
            2 -> {
                // The dialog is marked not cancelable before show, and its positive button runs a
                // ReaderAction carrying code 2.
                ConfirmDialogFragment().apply {
                    titleText = readerFragment.getString(R.string.elpr_leave_reader_confirmation_title)
                    contentText = readerFragment.getString(R.string.elpr_leave_reader_confirmation_message)
                    positiveButtonText = readerFragment.getString(R.string.elpr_confirm)
                    positiveCallback = ReaderAction(readerFragment, 2)
                    cancelable = false
                }.show(readerFragment)
            }

            3 -> readerFragment.onClickedMp3(null)
            // Passes true when the top card is moved off its resting position, that is, when
            // translationY is nonzero.
            4 -> readerFragment.showAudioProgress((readerFragment.binding!! as ReaderBinding).topCard.translationY != 0f)
            5 -> {
                // When the popup is null the click does nothing; otherwise each click toggles
                // between showing and dismissing.
                readerFragment.searchPopup?.let { popup ->
                    if (popup.isShowing) {
                        popup.dismiss()
                    } else {
                        val anchorView = (readerFragment.binding!! as ReaderBinding).moreButton
                        val location = IntArray(2)
                        anchorView.getLocationOnScreen(location)
                        // Right-aligns the popup with the anchor: an anchor at x=900 with width
                        // 100 and a popup 400 wide gives x=600, so both right edges sit at 1000; y
                        // puts the popup just below the anchor.
                        val x = location[0] - popup.width + anchorView.width
                        val y = location[1] + anchorView.height
                        popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y)
                    }
                }
            }

            6 -> {
                val publication = readerFragment.publicationState?.publication
                // The table of contents opens only when a publication is loaded and has at least
                // one entry; otherwise the click does nothing.
                if (publication != null && publication.tableOfContents.isNotEmpty()) {
                    val bookType = readerFragment.getReadingMode()
                    val book = readerFragment.viewModel.uiState.value.book
                    val displaySettings = book?.displaySettings ?: EpubDisplaySettings()
                    val tableOfContentsFragment = TableOfContentsFragment().apply {
                        this.bookType = bookType
                    }
                    // The flag is set before commit, which only schedules the transaction, so it
                    // reads true before the fragment is attached.
                    ReaderFlags.isTocOpen = true
                    readerFragment.requireActivity()
                        .supportFragmentManager
                        .beginTransaction()
                        .add(R.id.elpr_fragment_container, tableOfContentsFragment)
                        .addToBackStack(ReaderFragment::class.java.simpleName)
                        .commit()
                }
            }

            7 -> {
                readerFragment.settingsPopup?.let { popup ->
                    if (popup.isShowing) {
                        popup.dismiss()
                    } else {
                        val anchorView = (readerFragment.binding!! as ReaderBinding).glossaryPopupButton
                        val location = IntArray(2)
                        anchorView.getLocationOnScreen(location)
                        val x = location[0] - popup.width + anchorView.width
                        // Unlike the search popup, this one opens above its anchor: an anchor top
                        // at y=1800 and a popup 500 high give y=1300.
                        val y = location[1] - popup.height
                        popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y)
                    }
                }
            }

            8 -> {
                readerFragment.toggleControlsVisibility(false)
            }

            9 -> {
                readerFragment.showAudioProgress(true)
            }

            10 -> {
                val isDoublePage = readerFragment.isDoublePageMode()
                var isStartAudio = true
                // In double-page mode the flag stays true. On a single page, a right-to-left book
                // inverts the start check: left-to-right at the start gives true, right-to-left at
                // the start gives false.
                if (!isDoublePage) {
                    val book = readerFragment.viewModel.uiState.value.book
                    val isRtl = book?.displaySettings?.isRightToLeft == true
                    val isAtBookStart = readerFragment.isAtBookStart()
                    isStartAudio = if (isRtl) {
                        !isAtBookStart
                    } else {
                        isAtBookStart
                    }
                }
                readerFragment.onClickedMp3(isStartAudio)
            }

            11 -> {
                readerFragment.showAudioProgress(false)
            }

            12 -> {
                val isDoublePage = readerFragment.isDoublePageMode()
                // Unlike code 10, double-page mode passes false here, and reading direction is not
                // considered.
                val isStartAudio = if (isDoublePage) {
                    false
                } else {
                    readerFragment.isAtBookStart()
                }
                readerFragment.onClickedMp3(isStartAudio)
            }

            13 -> {
                readerFragment.toggleBookmark(BookmarkColor.BOOKMARK_RED)
            }

            14 -> {
                readerFragment.toggleBookmark(BookmarkColor.BOOKMARK_YELLOW)
            }

            15 -> {
                readerFragment.toggleBookmark(BookmarkColor.BOOKMARK_BLUE)
            }

            16 -> {
                val viewModel = readerFragment.viewModel
                val selection = viewModel.selection.value
                // Only the first selected bookmark is saved. The job runs in viewModelScope, so it
                // is tied to the view model rather than the view, and the palette is hidden
                // whether or not anything was selected.
                if (selection.isNotEmpty()) {
                    val bookmark = selection.first()
                    viewModel.viewModelScope.launch {
                        SaveProgressAltJob(viewModel, bookmark)()
                    }
                }
                readerFragment.hideBookmarkPalette()
            }

            17 -> {
                readerFragment.handleMenuAction(R.id.elpr_action_search)
            }

            18 -> {
                val viewModel = readerFragment.viewModel
                // Stops at 1, so the index never falls below the first page.
                if (viewModel.pageIndex.value > 1) {
                    viewModel._pageIndex.value -= 1
                }
            }

            19 -> {
                val viewModel = readerFragment.viewModel
                // The upper bound is the chapter count: with 12 chapters, index 11 moves to 12,
                // and 12 stays where it is.
                if (viewModel.pageIndex.value < viewModel.chapters.value.size) {
                    viewModel._pageIndex.value += 1
                }
            }

            20 -> {
                readerFragment.toggleControlsVisibility(true)
            }

            21 -> {
                readerFragment.openDetailFragment(0, null)
            }

            22 -> {
                readerFragment.handleMenuAction(R.id.elpr_action_bookmark)
            }

            23 -> {
                readerFragment.handleMenuAction(R.id.elpr_action_reviews)
            }

            24 -> {
                readerFragment.handleMenuAction(R.id.elpr_action_activities)
            }

            else -> {
                readerFragment.handleMenuAction(R.id.elpr_action_settings)
            }
        }
    }
}
