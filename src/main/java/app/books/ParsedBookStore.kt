package app.books

import app.book2.Book
import app.book2.BookSummary
import app.chapters.ChapterEntity
import app.pages.PageEntity
import com.google.gson.Gson
import io.realm.Realm
import reader.toc.Chapter
import vocabulary.GlossaryTerm

/**
 * Stores an imported book and what the parser found in it: its chapters, pages and glossary terms, in one
 * Realm transaction. Rows of an earlier import of the same book are replaced, so
 * BookAnnotationLoader, PageLoader and GlossaryLoader read back just this import.
 */
fun saveParsedBook(book: Book, chapters: List<Chapter>, pages: List<BookSummary>, glossaries: List<GlossaryTerm>) {
    Realm.getDefaultInstance().use { realm ->
        realm.executeTransaction { r ->
            r.insertOrUpdate(StoredBook().also {
                it.id = book.id
                it.json = Gson().toJson(book)
            })
            r.where(ChapterEntity::class.java).equalTo("bookId", book.id).findAll().deleteAllFromRealm()
            r.where(PageEntity::class.java).equalTo("bookId", book.id).findAll().deleteAllFromRealm()
            r.where(app.glossary.GlossaryEntity::class.java).equalTo("bookId", book.id).findAll().deleteAllFromRealm()
            chapters.forEach { chapter ->
                r.insertOrUpdate(ChapterEntity().also {
                    it.id = chapter.id
                    it.bookId = chapter.bookId
                    it.title = chapter.title
                    it.href = chapter.href
                    it.position = chapter.progression
                    it.level = chapter.depth
                })
            }
            pages.forEach { page ->
                r.insertOrUpdate(PageEntity().also {
                    it.id = page.id
                    it.bookId = page.bookId
                    it.chapterId = page.chapterId
                    it.pageNumber = page.pageNumber
                    it.href = page.href
                    it.headContent = page.headContent
                    it.bodyContent = page.bodyContent
                    it.pageType = page.pageType
                })
            }
            glossaries.forEach { r.insertOrUpdate(it.toEntity()) }
        }
    }
}

/** The page kept in this row. */
fun PageEntity.toBookSummary(): BookSummary = BookSummary(
    id = id,
    bookId = bookId,
    chapterId = chapterId,
    pageNumber = pageNumber,
    href = href,
    headContent = headContent,
    bodyContent = bodyContent,
    pageType = pageType,
)
