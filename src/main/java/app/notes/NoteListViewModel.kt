/*
 * Holds the state behind a note list: live bookmarks, notes and highlights, the chapter,
 * selection, type and search filters, and the load state. Highlights and notes are combined with
 * each filter in turn into a FilterState, handed to ItemsFlow along with this view model, and
 * shared as items, which visibleItems then combines with the search query. Context and
 * ReadingOrderIndexer are fetched lazily from the global Koin context, and edits go straight to
 * the injected repositories.
 */
package app.notes

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.annotations.ListItem
import app.book.BookmarkSync
import app.book.HighlightSyncManager
import app.book.NoteSyncRepository
import app.book.RecordsRefresher
import app.bookinfo.ReadingOrderIndexer
import app.epub.ReaderConstants
import app.glossary.CombineTransform
import app.notes2.EpubNote
import app.notes2.ObserveNotes
import bookmarks.sync.BookmarkChangesFlow
import com.ralravik.eclass.R
import org.koin.core.component.KoinComponent as ComponentAccessor
import org.koin.core.context.GlobalContext
import org.koin.core.Koin
import org.koin.core.component.get
import bookmarks.sync.EpubBookmark
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.*
import reader.epub.BookType
import reader.highlight.EpubHighlight
import reader.highlight.HighlightChangesFlow
import reader.toc.Chapter

class NoteListViewModel(
    val bookmarkRepository: BookmarkSync,
    val noteRepository: NoteSyncRepository,
    val highlightRepository: HighlightSyncManager,
    val recordRepository: RecordsRefresher,
) : ViewModel(), ComponentAccessor {
    /**
     * Resolved from Koin on first use. This delegate must stay declared above chapterFilter, whose
     * initializer reads context while the object is being constructed.
     */
    val context: Context by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get()
    }

    val dataHelper: ReadingOrderIndexer by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get()
    }

    private val mutableState = MutableStateFlow(LoadState())
    val state: StateFlow<LoadState> = mutableState.asStateFlow()

    /**
     * Starts on the first collector and then stays active for the life of the view model, showing
     * an empty list until the first emission.
     */
    val bookmarkItems =
        (BookmarkChangesFlow() as Flow<List<EpubBookmark>>)
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.Lazily,
                initialValue = listOf(),
            )

    val noteItems: StateFlow<List<EpubNote>> =
        flow<List<EpubNote>?> { ObserveNotes(this).observe() }.filterNotNull()
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.Lazily,
                initialValue = listOf(),
            )

    val highlightItems: StateFlow<List<EpubHighlight>> =
        (HighlightChangesFlow() as Flow<List<EpubHighlight>>)
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.Lazily,
                initialValue = listOf(),
            )

    val chapterFilter =
        MutableStateFlow<Chapter?>(
            Chapter(
                "all",
                ReaderConstants.DEFAULT_BOOK_ID,
                context.getString(R.string.elpr_all),
                "",
                0.0,
                0,
            ),
        )

    val selectedId: MutableStateFlow<Int?> = MutableStateFlow(null)

    fun resetChapterFilter(chapter: Chapter? = null, selectedId: Int? = null) {
        // Calling this with no arguments sets both values to null, which differs from the initial
        // "all" chapter.
        this.chapterFilter.value = chapter
        this.selectedId.value = selectedId
    }

    val bookmarkFilter = MutableStateFlow(false)
    val noteFilter = MutableStateFlow(false)
    val highlightFilter = MutableStateFlow(false)

    val searchQuery = MutableStateFlow("")
    val searchQueryState = searchQuery.asStateFlow()

    val displayMode = MutableStateFlow(BookType.TEXT)
    val displayModeState = displayMode.asStateFlow()

    fun getCombinedPageNumbers(): List<Int> =
        noteItems.value.mapNotNull { it.pageNum }.distinct().sorted()

    /**
     * Every flow combined here must be declared above this line, because property initializers run
     * in order. The shared result stops five seconds after the last subscriber leaves.
     */
    val items: StateFlow<List<ListItem>> =
        // Combine highlights and notes with the chapter, page and type filters
        ItemsFlow(
            combine(
                combine(
                    combine(
                        combine(
                            combine(
                                combine(highlightItems, noteItems, ItemsCombiner()),
                                chapterFilter, CombineTransform<FilterState, Chapter?, FilterState>(1)
                            ),
                            selectedId, SelectedIdCombiner()
                        ),
                        bookmarkFilter, FlagCombiner(0)
                    ),
                    noteFilter, FlagCombiner(1)
                ),
                highlightFilter, FlagCombiner(2)
            ),
            this,
        )
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(5000),
                initialValue = listOf<ListItem>(),
            )

    val visibleItems: StateFlow<List<ListItem>> =
        combine(items, searchQueryState, CombineTransform<List<ListItem>, String, List<ListItem>>(2))
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(5000),
                initialValue = listOf(),
            )

    /** Fetches the book's records from the server; state tells loading and the error. */
    suspend fun loadNotes() {
        // The state is set to loading before the refresh starts. The next assignment replaces it
        // with either a clean state or the error, and an exception without a message falls back to
        // its toString.
        mutableState.value = LoadState(isLoading = true)
        mutableState.value = try {
            recordRepository.refreshFromServer()
            LoadState()
        } catch (e: Exception) {
            LoadState(error = e.message ?: e.toString())
        }
    }

    /** Adds a note with [text] on the passage [content] at [href] (page [page] in page books). */
    fun addNote(text: String, page: Int?, href: String, content: String) {
        // The timestamp is taken when the note is built, and cfiRange stays null for notes created
        // here.
        val note = EpubNote(
            bookId = ReaderConstants.bookId,
            userId = ReaderConstants.userId,
            href = href,
            cfiRange = null,
            pageNum = page,
            content = content,
            date = System.currentTimeMillis(),
            note = text,
        )
        // The save runs in viewModelScope, so this call returns at once and the save is cancelled
        // along with that scope.
        viewModelScope.launch { noteRepository.addNotes(listOf(note)) }
    }

    /**
     * Both edit paths suspend until the repository call returns, and saveNote stores a copy of the
     * note with its text replaced.
     */
    suspend fun saveHighlight(highlight: EpubHighlight) = updateHighlight(this, highlight)

    suspend fun saveNote(note: EpubNote, text: String) = updateNote(this, note, text)

    suspend fun removeHighlight(highlight: EpubHighlight) =
        highlightRepository.deleteHighlights(listOf(highlight))

    suspend fun removeNote(note: EpubNote) = noteRepository.deleteNotes(listOf(note))

    /**
     * Koin lookups, including the lazy get() calls above, use the global context, so Koin must be
     * started before those properties are first read.
     */
    override fun getKoin(): Koin = GlobalContext.get()
}
