package app.books

import app.pages.PageEntity
import app.util5.ReaderUtils
import io.realm.s
import timber.log.Timber

class PageLoader(private val bookId: Int) {

    suspend fun load(): List<Any?> {
        Timber.d("Getting pages for book: $bookId")
        return s.L().use { realm ->
            val query = realm.P(PageEntity::class.java)
            query.b(bookId, "bookId")
            val pages = query.d()
            // Pages are logged and converted while the instance from s.L() is still open.
            Timber.d("Found ${pages.size} pages in Realm")
            pages.map { ReaderUtils.toBookSummary(it) }
        }
    }
}
