package app.books

import app.glossary.GlossaryEntity
import io.realm.s
import timber.log.Timber

class GlossaryLoader(private val bookId: Int) {

    suspend fun load(): List<Any?> {
        Timber.d("Getting glossaries for book: $bookId")
        return s.L().use { realm ->
            val query = realm.P(GlossaryEntity::class.java)
            query.b(bookId, "bookId")
            val glossaries = query.d()
            // The conversion happens inside use, before the instance from s.L() closes.
            glossaries.map { ba.p_2.C(it) }
        }
    }
}
