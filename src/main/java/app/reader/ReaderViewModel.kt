/*
 * Holds the reader screen's state as StateFlows and records reading progress for the open book.
 * Creating the view model starts a sync of pending bookmarks, highlights, notes, reviews and
 * progress logs. Each kind is in its own try, so one failure does not stop the rest. The navigator
 * reports the shown page through updateState, which stores each non-null field and then writes a
 * progress log built from those fields. Bookmark, highlight and note edits build new objects and
 * hand them to the injected repositories inside viewModelScope. getPageNumber maps a locator to a
 * page number through the shared reading-order indexer, and openResource reads one entry out of
 * the book's zip file.
 */
package app.reader

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.book.BookmarkSync
import app.book.HighlightSyncManager
import app.book.NoteSyncRepository
import app.book.ProgressSyncService
import app.book.RecordsRefresher
import app.book.ReviewSyncRepository
import app.book2.Book
import app.book2.BookSummary
import reader.toc.Chapter
import app.bookinfo.ReadingOrderIndexer
import app.books.BookAnnotationLoader
import app.books.BookImporter
import app.books.BookLoader
import app.books.PageLoader
import app.books.SettingsRepository
import app.data.realm.ObservedEntitiesFlow
import app.data.realm.ProgressLog
import app.data.realm.LocalReviewsLoader
import app.data.realm.saveLog
import app.epub.ReaderConstants
import app.notes2.ObserveNotes
import app.reader.util.ReaderHelpers.copyStream
import app.util2.CommonUtils.lastSegmentBeforeHash
import app.util2.CommonUtils
import bookmarks.sync.BookmarkColor
import bookmarks.sync.BookmarkChangesFlow
import bookmarks.sync.EpubBookmark
import org.koin.core.Koin
import org.koin.core.component.KoinComponent as ComponentAccessor
import hk.obnelor.elibraryplusreader.presentation.reader.ReaderAction
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.UUID
import java.util.zip.ZipFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import app.notes2.EpubNote
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import logging.AppLogger
import org.readium.r2.shared.publication.Locator
import reader.epub.BookType
import reader.epub.ReaderSettings
import reader.highlight.EpubHighlight
import reader.highlight.HighlightChangesFlow
import reader.highlight.HighlightColor
import reader.highlight.HighlightContent
import reader.highlight.HighlightStyle
import org.koin.core.context.GlobalContext

/**
 * Repositories arrive through the constructor, while the reading-order indexer is fetched from the
 * global Koin context through the getKoin override at the end of the class.
 */
class ReaderViewModel(
    val bookRepository: BookImporter,
    val settingsRepository: SettingsRepository,
    val bookmarkRepository: BookmarkSync,
    val noteRepository: NoteSyncRepository,
    val highlightRepository: HighlightSyncManager,
    val reviewRepository: ReviewSyncRepository,
    val recordRepository: RecordsRefresher,
    val activityRepository: ProgressSyncService
) : ViewModel(), ComponentAccessor {

    //region Core State & Init
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    var isInitialized = false
    //endregion

    //region Observables
    val _uiState = MutableStateFlow(
        ReaderUiState(null, null, null, emptyList(), emptyList(), 0, 0, emptyList(), null)
    )
    /**
     * Starts with no book, empty lists and zero page counts; saveProgress and openResource read
     * its book field, so both behave as if nothing is open until a state with a book is set.
     */
    val uiState = _uiState.asStateFlow()

    /** Pages of the open book, 0 until one is loaded. */
    val pageCount = _uiState.map { it.totalPages }.stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    private val _isLoading = MutableStateFlow(false)
    val isLoading = _isLoading.asStateFlow()

    /**
     * This is the only writer of _isLoading shown here.
     */
    fun setLoading(loading: Boolean) {
        _isLoading.value = loading
    }

    /**
     * WhileSubscribed(5000) keeps the repository flow collected for five seconds after the last
     * collector leaves, and a default ReaderSettings stands in until it first emits.
     */
    val settings = settingsRepository.settingsFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), ReaderSettings())

    /**
     * Lazily starts collecting on the first subscriber and then never stops; until then value is
     * an empty list.
     */
    @Suppress("UNCHECKED_CAST")
    val bookmarks = (BookmarkChangesFlow() as Flow<List<EpubBookmark>>).stateIn(viewModelScope, SharingStarted.Lazily, emptyList())
    /**
     * updateHighlight looks highlights up in this flow's current value, so it sees nothing before
     * the flow has been collected.
     */
    @Suppress("UNCHECKED_CAST")
    val highlights = (HighlightChangesFlow() as Flow<List<EpubHighlight>>).stateIn(viewModelScope, SharingStarted.Lazily, emptyList())
    val _selection = MutableStateFlow<List<EpubBookmark>>(emptyList())
    val selection = _selection.asStateFlow()

    /**
     * Null emissions from ObserveNotes are dropped, so the list only ever moves from one non-null
     * value to the next.
     */
    val notes = flow<List<EpubNote>?> { ObserveNotes(this).observe() }.filterNotNull().stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    // Read at once, before the open's sync (init, below) sends and deletes the stored logs, and
    // kept when they are deleted: the restore reads the latest log whichever finishes first.
    val progressLogs = flow<Any?> { ObservedEntitiesFlow.collect(this) }.filterNotNull()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** The open book's publication, once the navigator is set up (NavigatorSetupCoroutine). */
    val _searchQuery = MutableStateFlow<org.readium.r2.shared.publication.Publication?>(null)
    val searchQuery = _searchQuery.asStateFlow()

    /**
     * Its size sets the upper bound that setPageIndex accepts.
     */
    val _chapters = MutableStateFlow<List<BookSummary>>(emptyList())
    val chapters = _chapters.asStateFlow()

    /**
     * One-based: setPageIndex rejects 0 and negative values.
     */
    val _pageIndex = MutableStateFlow(1)
    val pageIndex = _pageIndex.asStateFlow()

    private val _bookTitle = MutableStateFlow<String?>(null)
    val bookTitle = _bookTitle.asStateFlow()

    /**
     * getPageNumber takes the file name from this value, not from the locator it is given.
     */
    private val _href = MutableStateFlow<String?>(null)
    val href = _href.asStateFlow()

    /**
     * updateState stores its pageTexts here; saveProgress uses the first element as the text
     * snippet.
     */
    val _locatorPair = MutableStateFlow<Pair<String?, String?>?>(null)
    val locatorPair = _locatorPair.asStateFlow()

    /**
     * Holds updateState's imageNames; the first list is the snippet fallback for text books.
     */
    private val _selectedText = MutableStateFlow<Pair<List<String>?, List<String>?>?>(null)
    val selectedText = _selectedText.asStateFlow()

    /**
     * Holds updateState's audioSrcs as given.
     */
    private val _noteText = MutableStateFlow<Pair<String?, String?>?>(null)
    val noteText = _noteText.asStateFlow()

    /** Start and end CFI of the page shown. */
    private val _pageStartCfi = MutableStateFlow<String?>(null)
    val pageStartCfi = _pageStartCfi.asStateFlow()

    private val _pageEndCfi = MutableStateFlow<String?>(null)
    val pageEndCfi = _pageEndCfi.asStateFlow()

    /** The page number shown. */
    private val _pageNumber = MutableStateFlow<Int?>(null)
    val pageNumber = _pageNumber.asStateFlow()

    /** Reading progress of the page shown, in percent. */
    private val _progress = MutableStateFlow<Int>(0)
    val progress = _progress.asStateFlow()

    /** Reader events: each state that the reader's collectors set the book up from. */
    val events: Flow<ReaderUiState> get() = uiState

    /** Whether text-to-speech reads aloud, and whether it is paused. */
    val _isSpeaking = MutableStateFlow(false)
    val isSpeaking = _isSpeaking.asStateFlow()
    val _isPaused = MutableStateFlow(false)
    val isPaused = _isPaused.asStateFlow()


    /**
     * Null until the first save, so that save gets a fresh UUID and start time; later saves reuse
     * both and only move endTimestamp forward.
     */
    var lastProgressLog: ProgressLog? = null
    // Saves are written one at a time, in the order they were made, so an older state never
    // overwrites a newer one under the same log id.
    private val progressWrites = Mutex()
    // updateState saves run one after another, so each reads the log the previous one stored.
    private val progressSaves = Mutex()

    /**
     * Read once when the view model is built, while saveProgress reads
     * ReaderConstants.currentBookId again at every save.
     */
    val currentBookId = ReaderConstants.currentBookId
    //endregion

    private val spineIndexMap = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // The reading-order indexer the navigator setup fills (one for the app), looked up on the
        // first getPageNumber call that reaches the lookup.
        getKoin().get<ReadingOrderIndexer>()
    }

    /**
     * Launched in viewModelScope, so the sync is cancelled with the view model. It runs alongside
     * the eager progressLogs collection.
     */
    init {
        viewModelScope.launch { syncAll() }
    }

    /**
     * A null result from BookLoader becomes an IllegalStateException naming the id, so callers
     * must handle a thrown error rather than a null.
     */
    suspend fun loadBook(bookId: Int): Book =
        (withContext(Dispatchers.IO) { BookLoader(bookId).load() }
            ?: error("Book not found: $bookId"))
            .also { AppLogger.logger.info("Book loaded: ${it.title}") }

    suspend fun loadChapters(bookId: Int): List<Chapter> =
        withContext(Dispatchers.IO) { BookAnnotationLoader(bookId).load() }
            .also { AppLogger.logger.info("Chapters loaded: ${it.size}") }

    /**
     * Items that are not BookSummary are dropped silently, so the returned size can be smaller
     * than what PageLoader returns.
     */
    suspend fun loadPages(bookId: Int): List<BookSummary> =
        withContext(Dispatchers.IO) { PageLoader(bookId).load().filterIsInstance<BookSummary>() }
            .also { AppLogger.logger.info("Pages loaded: ${it.size}") }

    /**
     * The five syncs run in sequence in a fixed order; each inner catch logs and moves on, so the
     * final completion message is logged even when every step failed.
     */
    suspend fun syncAll() {
        try {
            try {
                bookmarkRepository.syncPendingBookmarks()
                AppLogger.logger.info("[SYNC] Bookmarks sync completed")
            } catch (e: Exception) {
                AppLogger.logger.error(e, "[SYNC] Error syncing bookmarks")
            }

            try {
                highlightRepository.syncPendingHighlights()
                AppLogger.logger.info("[SYNC] Highlights sync completed")
            } catch (e: Exception) {
                AppLogger.logger.error(e, "[SYNC] Error syncing highlights")
            }

            try {
                noteRepository.syncPendingNotes()
                AppLogger.logger.info("[SYNC] Notes sync completed")
            } catch (e: Exception) {
                AppLogger.logger.error(e, "[SYNC] Error syncing notes")
            }

            try {
                reviewRepository.syncPendingReviews()
                AppLogger.logger.info("[Review UI] Reviews sync completed")
            } catch (e: Exception) {
                AppLogger.logger.error(e, "[Review UI] Error syncing reviews")
            }

            try {
                activityRepository.syncPendingLogs()
                AppLogger.logger.info("[SYNC] Progress logs sync completed")
            } catch (e: Exception) {
                AppLogger.logger.error(e, "[SYNC] Error syncing progress logs")
            }

            AppLogger.logger.info("[SYNC] Pending records sync completed")
        } catch (e: Exception) {
            AppLogger.logger.error(e, "[SYNC] Error syncing pending records")
        }
    }

    //region Reader Public API (State)
    fun updateState(
        href: String? = null,
        chapterTitle: String? = null,
        pageTexts: Pair<String?, String?>? = null,
        imageNames: Pair<List<String>?, List<String>?>? = null,
        audioSrcs: Pair<String?, String?>? = null,
        firstLocator: String? = null,
        secondLocator: String? = null,
        pageNumber: Int? = null,
        progress: Int? = null,
        audioState: (() -> Any?)? = null,
    ) {
        // A null argument means leave the field unchanged, so updateState can never clear one of
        // these fields back to null.
        href?.let { _href.value = it }
        chapterTitle?.let { _bookTitle.value = it }
        pageTexts?.let { _locatorPair.value = it }
        imageNames?.let { _selectedText.value = it }
        audioSrcs?.let { _noteText.value = it }
        firstLocator?.let { _pageStartCfi.value = it }
        secondLocator?.let { _pageEndCfi.value = it }
        pageNumber?.let { _pageNumber.value = it }
        progress?.let { _progress.value = it }
        // Progress is saved on every call, even when no field changed, and audioState runs only
        // after that save finishes.
        viewModelScope.launch {
            // The lock makes each save wait for the previous one, so lastProgressLog read here is
            // the log that save just stored. For example, two quick calls both keep the first
            // log's id.
            progressSaves.withLock { saveProgress(lastProgressLog) }
            audioState?.invoke()
        }

    }
    //endregion

    //region Feature Functions
    fun updateHighlight(
        highlightId: String,
        type: HighlightStyle? = null,
        color: HighlightColor? = null,
        note: String? = null
    ) {
        // Reads the cached list only; an id not in it, or a flow not yet collected, makes the
        // whole call do nothing.
        val currentHighlight = highlights.value
            .find { it.highlightId == highlightId }
        
        // Each argument left null keeps the old value, so a note can be replaced but not removed
        // this way.
        currentHighlight?.let { highlight ->
            val updated = EpubHighlight(
                highlightId = highlightId,
                href = highlight.href,
                cfiRange = highlight.cfiRange,
                content = highlight.content,
                type = type ?: highlight.type,
                color = color ?: highlight.color,
                note = note ?: highlight.note
            )
            viewModelScope.launch { highlightRepository.updateHighlights(listOf(updated)) }
        }
    }

    fun addNote(
        cfiRange: String?,
        pageNum: Int?,
        content: String,
        href: String,
        color: BookmarkColor
    ) {
        val bookmark = EpubBookmark(
            href = href,
            cfiRange = cfiRange,
            pageNum = pageNum,
            content = content,
            color = color
        )
        // The bookmark is handed to SaveProgressJob, invoked as a function inside viewModelScope.
        viewModelScope.launch { SaveProgressJob(this@ReaderViewModel, bookmark)() }
    }

    fun addHighlight(
        href: String,
        cfiRange: String,
        content: HighlightContent,
        type: HighlightStyle,
        color: HighlightColor,
        note: String
    ) {
        val highlight = EpubHighlight(
            href = href,
            cfiRange = cfiRange,
            content = content,
            type = type,
            color = color,
            note = note
        )
        // The whole highlight, content included, goes into the log through its string form.
        AppLogger.logger.info("[HIGHLIGHT] Adding highlight: $highlight")
        viewModelScope.launch { SaveBookmarkJob(this@ReaderViewModel, highlight)() }
    }

    /** Deletes [highlight] from the repository (see SaveBookmarkAltJob). */
    suspend fun saveBookmarkAlt(highlight: EpubHighlight) = SaveBookmarkAltJob(this, highlight)()

    /**
     * The parameter is the previous log, not an id: its id and startTimestamp are carried over so
     * repeated saves update one record.
     */
    suspend fun saveProgress(bookId: ProgressLog?) {
        val currentTimestamp = System.currentTimeMillis()
        // The page text is cut by CommonUtils.takeWords with a limit of 50; a missing page text
        // gives null.
        val locator = _locatorPair.value?.first?.let { CommonUtils.takeWords(50, it) }
        // The selected-text fallback applies only to a TEXT book whose page text is null or empty
        // and whose first selected list is non-empty. It then uses that list's last string, so
        // ["a","b"] gives "b".
        val bookSnippet =
            if (_uiState.value.book?.bookType != BookType.TEXT ||
                !locator.isNullOrEmpty() ||
                _selectedText.value?.first.isNullOrEmpty()
            ) locator else _selectedText.value?.first.orEmpty().lastOrNull()
        val readerLog = ProgressLog(
            id = bookId?.id ?: UUID.randomUUID().toString(),
            ReaderConstants.currentBookId,
            ReaderConstants.currentUserId,
            progress = _progress.value,
            cfiRange = _pageStartCfi.value,
            pageNum = _pageNumber.value,
            content = bookSnippet,
            startTimestamp = bookId?.startTimestamp ?: currentTimestamp,
            endTimestamp = currentTimestamp
        )
        // Writes go to the IO dispatcher while the write lock is held, so two saves never write
        // the same log at once.
        progressWrites.withLock { withContext(Dispatchers.IO) { LocalReviewsLoader.saveLog(readerLog) } }
        // Set only after the write finishes, so a failed write leaves the previous log in place
        // for the next save.
        lastProgressLog = readerLog
    }
    //endregion

    //region Reader Helper Functions
    // Cover is page 1 and info page 2; every later spine item spans two pages
    fun getPageNumber(locator: Locator): Int? {
        // Uses the last path segment before any '#', so "text/ch3.xhtml#p2" and "ch3.xhtml" give
        // the same name.
        val fileName = href.value?.let { it.lastSegmentBeforeHash() }
        val progression = locator.locations.progression
        if (fileName != null && progression != null) {
            if (fileName == "book_cover.xhtml") {
                return 1
            }
            if (fileName == "book_info.xhtml") {
                return 2
            }
            // The indexer is resolved from Koin on first use here, and indexOfHref returns null
            // for a file outside the reading order.
            val index = spineIndexMap.value.indexOfHref(fileName)
            if (index != null) {
                // Index 5 gives (5-2)*2 = 6, so page 9 at progression 0.0 and page 10 anywhere
                // later in that item; index 2 gives 3 or 4, right after the info page.
                val page = (index - 2) * 2
                return if (progression != 0.0) page + 4 else page + 3
            }
        }
        // Reached when no href is stored, the locator has no progression, or the file is not
        // indexed.
        return null
    }

    /**
     * Reads the whole entry into memory. It returns null for a null path, no open book, a missing
     * file or entry, or any exception, which is logged.
     */
    fun openResource(path: String?): ByteArrayInputStream? {
        if (path == null) return null
        return try {
            val book = _uiState.value.book ?: return null
            val file = File(book.filePath)
            if (!file.exists()) return null
            // use closes the zip even on the early return for a missing entry.
            ZipFile(file).use { zip ->
                val entry = zip.getEntry(path) ?: return null
                val output = ByteArrayOutputStream()
                zip.getInputStream(entry).use { input ->
                    input.copyStream(output)
                }
                // The copy is made before the zip closes, so the returned stream stays readable
                // afterwards.
                ByteArrayInputStream(output.toByteArray())
            }
        } catch (e: Exception) {
            AppLogger.logger.error(e, "Error getting resource: $path")
            null
        }
    }

    /**
     * Same bounds as setPageIndex; an out-of-range page is ignored without notice.
     */
    fun goToPage(page: Int) = setPageIndex(page)

    fun setPageIndex(i: Int) {
        // Accepts 1 through the chapter count; with 10 chapters, 10 is kept and 11 is ignored, and
        // with no chapters every value is ignored.
        if (i > 0 && i < _chapters.value.size + 1) {
            _pageIndex.value = i
        }
    }

    fun updateBookmarkColor(
        bookmark: EpubBookmark,
        newColor: BookmarkColor
    ) {
        // The id is copied so the repository update targets the existing bookmark rather than a
        // new one.
        val updated = EpubBookmark(
            id = bookmark.id,
            href = bookmark.href,
            cfiRange = bookmark.cfiRange,
            pageNum = bookmark.pageNum,
            content = bookmark.content,
            color = newColor
        )
        viewModelScope.launch { bookmarkRepository.updateBookmarks(listOf(updated)) }
    }

    /** Saves the font size ratio chosen in the settings sheet. */
    suspend fun updateTextSize(fontSizeRatio: Float) {
        RatingUpdateJob(this, fontSizeRatio).execute()
    }

    override fun onCleared() {
        super.onCleared()
        // scope is separate from viewModelScope, which the framework cancels, so this is its only
        // cancellation.
        scope.cancel()
    }

    /**
     * Uses the app-wide Koin instance, which must be started before spineIndexMap is first read.
     */
    override fun getKoin(): Koin = GlobalContext.get()
    //endregion
}
