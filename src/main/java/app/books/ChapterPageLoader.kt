package app.books

import app.epub.ReaderConstants
import app.pages.PageEntity
import app.util5.ReaderUtils
import io.realm.Realm

class ChapterPageLoader(private val chapterId: String) {

    suspend fun load(): List<Any?> {
        return Realm.getDefaultInstance().use { realm ->
            val query = realm.where(PageEntity::class.java)
            // The book comes from the global ReaderConstants.currentBookId at call time, not from
            // a constructor argument.
            query.equalTo("bookId", ReaderConstants.currentBookId)
            query.equalTo("chapterId", H9.s.q(chapterId))
            val pages = query.findAll()
            pages.map { it.toBookSummary() }
        }
    }
}
