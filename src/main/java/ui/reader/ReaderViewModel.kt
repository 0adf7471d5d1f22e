/*
 * Holds the reader's table-of-contents list for the UI. It resolves the reading-order indexer
 * through Koin's global container and filters that indexer's entries once, at construction. items
 * exposes the list read-only, and the bookmark, highlight and note flows start lazily in
 * viewModelScope with an empty list. recordRepository stays public so that the syncRecords
 * extension can refresh records through it.
 */
package ui.reader

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.book.BookmarkSync
import app.book.HighlightSyncManager
import app.book.NoteSyncRepository
import app.book.RecordsRefresher
import app.bookinfo.ReadingOrderIndexer
import org.koin.core.component.KoinComponent as ComponentAccessor
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import org.koin.core.context.GlobalContext
import org.koin.core.component.get
import reader.toc.Chapter

class ReaderViewModel(
    bookmarkRepository: BookmarkSync,
    noteRepository: NoteSyncRepository,
    highlightRepository: HighlightSyncManager,
    val recordRepository: RecordsRefresher,
) : ViewModel(), ComponentAccessor {

    /**
     * Resolved on first access through getKoin(), which here is the global Koin context, so Koin
     * must already be started when the view model is built.
     */
    private val readerRequest: ReadingOrderIndexer by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        get()
    }

    val bookmarks: StateFlow<List<Chapter>> =
        flow<List<Chapter>> {
        }
            .stateIn(scope = viewModelScope, started = SharingStarted.Lazily, initialValue = emptyList())

    val highlights: StateFlow<List<Chapter>> =
        flow<List<Chapter>> {
        }
            .stateIn(scope = viewModelScope, started = SharingStarted.Lazily, initialValue = emptyList())

    val notes: StateFlow<List<Chapter>> =
        flow<List<Chapter>> {
        }
            .stateIn(scope = viewModelScope, started = SharingStarted.Lazily, initialValue = emptyList())

    /**
     * Only init writes this list. Consumers see it through items.
     */
    private val _items = MutableStateFlow<List<Chapter>>(emptyList())
    val items: StateFlow<List<Chapter>> = _items.asStateFlow()

    /**
     * Reading readerRequest here forces the lazy lookup to run during construction.
     */
    init {
        val tocEntries = readerRequest.tocEntries
        // Cover, info page and the catch-all chapter are not listed
        _items.value =
            tocEntries.filter {
                // Ids must match exactly. The remaining entries keep their original order.
                it.id != "book_cover.xhtml" && it.id != "book_info.xhtml" && it.id != "others_chapter_id"
            }
    }

    override fun getKoin() = GlobalContext.get()
}
