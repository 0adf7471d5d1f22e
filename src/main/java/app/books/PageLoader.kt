package app.books

import app.pages.PageEntity
import app.util5.ReaderUtils
import io.realm.s
import zb.d_2

class PageLoader(private val bookId: Int) {

    suspend fun load(): List<Any?> {
        d_2.a.a("Getting pages for book: $bookId")
        return s.L().use { realm ->
            val query = realm.P(PageEntity::class.java)
            query.b(bookId, "bookId")
            val pages = query.d()
            // Pages are logged and converted while the instance from s.L() is still open.
            d_2.a.a("Found ${pages.size} pages in Realm")
            pages.map { ReaderUtils.toBookSummary(it) }
        }
    }
}
