/*
 * Reads the glossary records stored for one book from the default Realm and returns each converted
 * with GlossaryTerm.from.
 */
package app.books

import app.glossary.GlossaryEntity
import io.realm.Realm
import vocabulary.GlossaryTerm
import timber.log.Timber

class GlossaryLoader(private val bookId: Int) {

    suspend fun load(): List<GlossaryTerm> {
        Timber.d("Getting glossaries for book: $bookId")
        return Realm.getDefaultInstance().use { realm ->
            val query = realm.where(GlossaryEntity::class.java)
            // The bookId match is exact; a book with no glossary records gives an empty list.
            query.equalTo("bookId", bookId)
            val glossaries = query.findAll()
            // The conversion happens inside use, before the instance from Realm.getDefaultInstance() closes.
            glossaries.map { GlossaryTerm.from(it) }
        }
    }
}
