package app.books

import app.epub.ReaderConstants
import app.pages.PageEntity
import app.util5.ReaderUtils
import io.realm.s

class ChapterPageLoader(private val chapterId: String) {

    suspend fun load(): List<Any?> {
        return s.L().use { realm ->
            val query = realm.P(PageEntity::class.java)
            // The book comes from the global ReaderConstants.currentBookId at call time, not from
            // a constructor argument.
            query.b(ReaderConstants.currentBookId, "bookId")
            query.c("chapterId", H9.s.q(chapterId))
            val pages = query.d()
            pages.map { ReaderUtils.toBookSummary(it) }
        }
    }
}
