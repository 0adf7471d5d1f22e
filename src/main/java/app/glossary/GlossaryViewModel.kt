package app.glossary

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.books.BookAnnotationLoader
import app.books.BookImporter
import app.epub.ReaderConstants
import app.books.GlossaryLoader
import H9.HrefNames
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import reader.toc.Chapter

/**
 * The reader's glossary page: the book's glossary terms as kept in the local store (GlossaryLoader),
 * the chapters the page filters by and the chapter chosen. uiState tells loading and errors; events
 * hands the chosen chapter's terms on to the list.
 */
class GlossaryViewModel(val bookRepository: BookImporter) : ViewModel() {

    private val _uiState = MutableStateFlow(GlossaryUiState())
    val uiState: StateFlow<GlossaryUiState> = _uiState.asStateFlow()

    /** The book's chapters, set by bind. */
    var chapters: List<Chapter> = emptyList()

    val selectedChapter = MutableStateFlow<Chapter?>(null)
    val currentChapter: StateFlow<Chapter?> = selectedChapter.asStateFlow()

    /** The terms listed in the chosen chapter's file (all of them while none is chosen). */
    val events: Flow<List<Any?>> = combine(uiState, selectedChapter) { state, chapter ->
        state.glossaries.filter { chapter == null || it.chapterId == HrefNames.fileName(chapter.href) }
    }

    /** Loads the glossary of the book (the open book when none is given) and its chapters when none are given. */
    fun bind(bookId: Int = ReaderConstants.bookId, chapters: List<Chapter> = emptyList()) {
        this.chapters = chapters
        _uiState.value = GlossaryUiState(isLoading = true)
        viewModelScope.launch {
            _uiState.value = try {
                if (this@GlossaryViewModel.chapters.isEmpty()) this@GlossaryViewModel.chapters = BookAnnotationLoader(bookId).load()
                GlossaryUiState(glossaries = GlossaryLoader(bookId).load())
            } catch (e: Exception) {
                GlossaryUiState(error = e.message ?: e.toString())
            }
        }
    }
}
