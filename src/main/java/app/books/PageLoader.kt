/*
 * Reads the page records stored for one book from the default Realm, logs how many were found and
 * returns each converted through toBookSummary.
 */
package app.books

import app.book2.BookSummary
import app.pages.PageEntity
import app.util5.ReaderUtils
import io.realm.Realm
import timber.log.Timber

class PageLoader(private val bookId: Int) {

    suspend fun load(): List<BookSummary> {
        Timber.d("Getting pages for book: $bookId")
        return Realm.getDefaultInstance().use { realm ->
            val query = realm.where(PageEntity::class.java)
            // The bookId match is exact, so a book with no stored pages gives an empty list.
            query.equalTo("bookId", bookId)
            val pages = query.findAll()
            // Pages are logged and converted while the instance from Realm.getDefaultInstance() is still open.
            Timber.d("Found ${pages.size} pages in Realm")
            pages.map { it.toBookSummary() }
        }
    }
}
