package app.books

import app.epub.ReaderConstants
import app.pages.PageEntity
import app.util5.ReaderUtils
import io.realm.Realm

class ChapterPageLoader(private val url: String) {

    suspend fun load(): List<Any?> {
        return Realm.getDefaultInstance().use { realm ->
            val query = realm.where(PageEntity::class.java)
            // The book comes from the global ReaderConstants.currentBookId at call time, not from
            // a constructor argument.
            query.equalTo("bookId", ReaderConstants.currentBookId)
            // Pages are stored by chapter id, so the chapter's pages are picked by their href's file.
            val pages = query.findAll().filter { H9.HrefNames.fileName(it.href) == H9.HrefNames.chapterKey(url) }
            pages.map { it.toBookSummary() }
        }
    }
}
