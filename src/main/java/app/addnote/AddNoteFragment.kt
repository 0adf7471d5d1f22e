/*
 * Shows the open book's bookmarks and notes in two tabs, with an add button that opens a note
 * dialog for the current selection. The caller assigns bookType, startPage, pageNumber and the
 * addNote fields before the view is created. On view creation the fragment passes bookType to the
 * shared view model, starts loading notes, and links the tabs to the pager. A tap resolves a
 * chapter title by book type and opens a NoteDialogFragment. Its save callback forwards the text,
 * page, href and content to viewModel.addNote.
 */
package app.addnote

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.viewpager2.widget.ViewPager2
import app.bookinfo.ReadingOrderIndexer
import app.notes.NoteListViewModel
import app.reader.ui.BaseBindingFragment
import com.ralravik.eclass.R
import com.google.android.material.tabs.TabLayoutMediator
import org.koin.core.component.KoinComponent as ComponentAccessor
import dialog.AlertType
import dialog.NoteDialogFragment
import kotlinx.coroutines.launch
import logging.AppLogger
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import reader.epub.BookType
import reader.epub.EpubDisplaySettings
import ui.AddNoteBinding
import extensions.setVisible

class AddNoteFragment : BaseBindingFragment<AddNoteBinding>(AddNoteBinding::inflate), ComponentAccessor {

    /**
     * This is read in onViewCreated and on every tap, so it must be assigned before the view is
     * created or lateinit access throws.
     */
    lateinit var bookType: BookType
    var bookData: EpubDisplaySettings? = null
    var noteText: String? = null
    var pageNumber: Int? = null
    /**
     * This and addNoteHref must both be non-null for a tap to open the dialog; otherwise the tap
     * only logs.
     */
    var addNoteContent: String? = null
    var addNoteHref: String? = null
    /**
     * This is the pager index shown first, without animation; the add button starts visible only
     * when it is 0.
     */
    var startPage: Int = 0
    /**
     * When this is non-null, the add button is hidden and never gets a click listener.
     */
    var addNoteFile: String? = null

    lateinit var pagerAdapter: AddNotePagerAdapter
    val viewModel: NoteListViewModel by viewModel()

    private val textFormatter: ReadingOrderIndexer by inject()


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.displayMode.value = bookType

        // loadNotes runs in the view model's scope, so it is not cancelled when this fragment's
        // view goes away.
        viewModel.viewModelScope.launch {
            viewModel.loadNotes()
        }

        pagerAdapter = AddNotePagerAdapter(this, this)

        with(binding!!) {

            viewPager.adapter = pagerAdapter
            viewPager.setCurrentItem(startPage, false)
            // Positions 0 and 1 get the bookmark and note titles as both label and content
            // description; any other position stays unlabelled.
            TabLayoutMediator(tabLayout, viewPager) { tab, i ->
                when (i) {
                    0 -> {
                        tab.text = getString(R.string.modal_bookmark_title)
                        tab.view.contentDescription = getString(R.string.modal_bookmark_title)
                    }

                    1 -> {
                        tab.text = getString(R.string.modal_note_title)
                        tab.view.contentDescription = getString(R.string.modal_note_title)
                    }
                }
            }.also {
                it.attach()
            }

            if (addNoteFile == null) {
                addNoteButton.setOnClickListener {
                    if (addNoteContent == null || addNoteHref == null) {
                        AppLogger.log("[Add Note] addNoteContent / addNoteHref is null")
                    } else {
                        // A null title, from FIXED without a page or from any other book type,
                        // becomes an empty dialog content.
                        val chapterTitle = when (bookType) {
                            BookType.IMAGE -> {
                                if (addNoteFile != null) {
                                    textFormatter.getChapterTitleForHref(
                                        requireContext(),
                                        addNoteFile!!,
                                        null
                                    )
                                } else {
                                    // The last argument depends on page parity, and a null page
                                    // counts as 0. For example, page 4 or null gives 0.5, and page
                                    // 3 gives 0.0.
                                    textFormatter.getChapterTitleForHref(
                                        requireContext(), addNoteHref!!,
                                        if ((pageNumber ?: 0) % 2 == 0) 0.5 else 0.0
                                    )
                                }
                            }

                            BookType.TEXT -> {
                                if (addNoteFile != null) {
                                    textFormatter.getChapterTitleForHref(
                                        requireContext(),
                                        addNoteFile!!,
                                        null
                                    )
                                } else {
                                    textFormatter.getChapterTitleForHref(
                                        requireContext(),
                                        addNoteHref!!,
                                        null
                                    )
                                }
                            }

                            BookType.FIXED -> {
                                // FIXED pages are shifted down by two. Page 2 maps to book info, 1
                                // maps to the cover, and 7 is formatted as page 5. Page 0 falls to
                                // the format branch with -2.
                                when (val value = pageNumber?.minus(2)) {
                                    null -> null
                                    0 -> getString(R.string.elpr_book_info)
                                    -1 -> getString(R.string.elpr_book_cover)
                                    else -> getString(R.string.elpr_page_format, value)
                                }
                            }

                            else -> null
                        }

                        val dialog = NoteDialogFragment()
                        dialog.mode = AlertType.ADD
                        // Escaped quotes (\") in the title are turned into plain quotes.
                        dialog.content = chapterTitle?.replace("\\\"", "\"") ?: ""
                        dialog.initialText = null
                        // pageNumber, addNoteHref and addNoteContent are read when the dialog
                        // saves, not when the button was tapped, so later changes to these fields
                        // reach the saved note.
                        dialog.onSave = { text ->
                            viewModel.addNote(
                                text = text,
                                page = pageNumber,
                                href = addNoteHref!!,
                                content = addNoteContent!!
                            )
                        }
                        dialog.showInFragment(this@AddNoteFragment)
                    }
                }

                // This keeps the add button visible only while the first (bookmark) tab is shown.
                viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    @SuppressLint("MissingSuperCall")
                    override fun onPageSelected(position: Int) {
                        binding!!.addNoteButton.setVisible(position == 0)
                    }
                })

                // The callback was registered after setCurrentItem, so it may not report the
                // starting page; this line sets the button's first state.
                addNoteButton.setVisible(startPage == 0)
            } else {
                addNoteButton.setVisible(false)
            }
        }

    }

    /** Adds a note for the selected text, as a tap on the add button does (ClickDispatcher branch 9). */
    fun addNote() {
        // This runs the button's listener. When addNoteFile is set, no listener exists and nothing
        // happens.
        binding!!.addNoteButton.performClick()
    }

    override fun getDefaultViewModelCreationExtras(): CreationExtras {
        return super.getDefaultViewModelCreationExtras()
    }
}
