package app.books

import reader.toc.Chapter
import app.chapters.ChapterEntity
import io.realm.s

class BookAnnotationLoader(private val bookId: Int) {

    suspend fun load(): List<Chapter> {
        return s.L().use { realm ->
            val query = realm.P(ChapterEntity::class.java)
            query.b(bookId, "bookId")
            val result = query.d()
            // The mapping runs inside use, so the returned Chapter values don't depend on the
            // instance from s.L() staying open.
            result.map {
                Chapter(
                    it.id,
                    it.bookId,
                    it.title,
                    it.href,
                    it.level,
                    it.position
                )
            }
        }
    }
}
