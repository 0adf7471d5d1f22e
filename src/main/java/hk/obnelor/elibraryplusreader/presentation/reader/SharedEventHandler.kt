package hk.obnelor.elibraryplusreader.presentation.reader

import app.book2.Book
import app.reader.ReaderUiState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/**
 * Applies the reader's theme to its bars once a book is loaded. [lastBook] is shared across
 * emissions, so a state of the same book does not apply it again.
 */
class SharedEventHandler(
    private val fragment: ReaderFragment,
    private val lastBook: Ref.ObjectRef<Any?>
) : FlowCollector<ReaderUiState> {
    override suspend fun emit(value: ReaderUiState) {
        val book: Book = value.book ?: return
        if (lastBook.element === book) return
        lastBook.element = book
        fragment.applyTheme()
    }
}
