package app.books

import reader.toc.Chapter
import app.chapters.ChapterEntity
import io.realm.Realm

class BookAnnotationLoader(private val bookId: Int) {

    suspend fun load(): List<Chapter> {
        return Realm.getDefaultInstance().use { realm ->
            val query = realm.where(ChapterEntity::class.java)
            query.equalTo("bookId", bookId)
            val result = query.findAll()
            // The mapping runs inside use, so the returned Chapter values don't depend on the
            // instance from Realm.getDefaultInstance() staying open.
            result.map {
                Chapter(
                    it.id,
                    it.bookId,
                    it.title,
                    it.href,
                    it.position,
                    it.level
                )
            }
        }
    }
}
