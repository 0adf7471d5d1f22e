/*
 * Builds the notes list screen once its view exists: a NoteAdapter for the book type, a search
 * field feeding SearchTextWatcher, and buttons whose visibility depends on the query, book type
 * and display settings. bookType and bookDisplaySettings are lateinit and read in onViewCreated,
 * so the host must assign them before the view is created. viewModel must be assigned before
 * typing, because the watcher writes into its searchQuery. Every click handler receives this
 * fragment plus a numeric code that tells the actions apart.
 */
package app.annotations

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import app.bookinfo.ReadingOrderIndexer
import app.notes.NoteListViewModel
import app.notes.ui.NoteAdapter
import app.reader.ui.BaseBindingFragment
import app.util2.ActivityCallback
import com.google.android.material.textfield.TextInputEditText
import org.koin.core.component.KoinComponent as ComponentAccessor
import app.ui.divider.MaterialDividerDecoration
import kotlinx.coroutines.launch
import reader.epub.BookType
import reader.epub.EpubDisplaySettings
import ui.ReaderControlsBinding
import app.background.ViewUtils

class NotesFragment : BaseBindingFragment<ReaderControlsBinding>(NoteBindingInflater), ComponentAccessor {

    lateinit var noteAdapter: NoteAdapter
    lateinit var viewModel: NoteListViewModel

    var searchQuery: String? = null
    lateinit var bookType: BookType
    var filterState: ActivityCallback? = null
    lateinit var bookDisplaySettings: EpubDisplaySettings
    /** Opens the add-note dialog of the hosting screen; set by AddNotePagerAdapter. */
    var showAddNoteDialog: () -> Unit = {}

    /**
     * Fetched once from the Koin container on first use.
     */
    val chapterResolver: ReadingOrderIndexer by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<ReadingOrderIndexer>()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The three AnnotationItemActions differ only by their code, 0 to 2, so the adapter can
        // route each kind of item action back to this fragment.
        noteAdapter = NoteAdapter(
            bookType,
            AnnotationItemActions(this, 0),
            AnnotationItemActions(this, 1),
            AnnotationItemActions(this, 2),
        )
        // The binding is non-null from onViewCreated until the view is destroyed, so the assertion
        // holds here.
        with(binding!!) {
            recyclerView.adapter = noteAdapter
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            // Index -1 appends the divider after any decorations already added.
            recyclerView.addItemDecoration(MaterialDividerDecoration(recyclerView.context), -1)
            viewLifecycleOwner.lifecycleScope.launch {
                // The observer coroutine starts each time the view reaches STARTED and is
                // cancelled when it drops below, so no updates arrive while stopped.
                viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    launchObservers(this@NotesFragment)
                }
            }
            // The cast requires the search bar's edit text to be a TextInputEditText and throws
            // otherwise.
            with(searchBar.editText as TextInputEditText) {
                setOnEditorActionListener(SearchEditorActionListener(this@NotesFragment, 0))
                addTextChangedListener(SearchTextWatcher(this@NotesFragment))
            }
            // With an empty query and enableToc true the dropdown shows; with query "abc" on a
            // TEXT book it hides; INTERACTIVE books always show it.
            ViewUtils.setVisible(
                dropdownButton,
                (searchQuery.isNullOrEmpty() && bookDisplaySettings.enableToc)
                        || bookType == BookType.INTERACTIVE
            )
            dropdownButton.setOnClickListener(FilterMenuClickListener(this@NotesFragment, 4))
            ViewUtils.setVisible(filterButtonsLayout, bookType == BookType.TEXT)
            // The selection is cleared on every view creation, so all three filters start off
            // after the view is recreated.
            filterUnderlineButton.isSelected = false
            filterNoteButton.isSelected = false
            filterHighlightButton.isSelected = false
            filterUnderlineButton.setOnClickListener(
                FilterMenuClickListener(this@NotesFragment, 1)
            )
            filterNoteButton.setOnClickListener(
                FilterMenuClickListener(this@NotesFragment, 2)
            )
            filterHighlightButton.setOnClickListener(
                FilterMenuClickListener(this@NotesFragment, 3)
            )
            // Adding a note is offered only while no search query is set.
            ViewUtils.setVisible(addNoteButton, searchQuery.isNullOrEmpty())
            addNoteButton.setOnClickListener(FilterMenuClickListener(this@NotesFragment, 0))
        }
    }
}
