package app.addnote

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.annotations.NotesFragment
import app.reader.bookmark.BookmarkFragment
import reader.epub.EpubDisplaySettings

/**
 * The two tabs of [owner]: 0 its bookmarks, 1 its highlights and notes. Both pages share the
 * owner's view model and book type; the owner's file (addNoteFile) narrows them to one chapter.
 */
class AddNotePagerAdapter(fragment: Fragment, private val owner: AddNoteFragment) :
    FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> BookmarkFragment().apply {
            viewModel = owner.viewModel
            bookType = owner.bookType
            owner.addNoteFile?.let { selectedText = it }
        }
        else -> NotesFragment().apply {
            viewModel = owner.viewModel
            bookType = owner.bookType
            bookDisplaySettings = owner.bookData ?: EpubDisplaySettings()
            searchQuery = owner.addNoteFile
            showAddNoteDialog = { owner.addNote() }
        }
    }
}
